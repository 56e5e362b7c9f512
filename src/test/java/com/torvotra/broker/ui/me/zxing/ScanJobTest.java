/*
 * Builds ScanActivity after a login and fires surfaceCreated on every callback registered with the
 * preview's fake surface holder. It reads the camera out of the activity's private cameraManager
 * by reflection and feeds frames through the camera shadow. A frame of zero bytes must leave no
 * toast. A frame from QrScanTest.frameWithQrCode must toast the encoded text.
 */
package com.torvotra.broker.ui.me.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.me.ScanActivity;
import com.torvotra.broker.ui.me.zxing.view.CameraPreviewView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** ScanActivity, opened by its own intent; preview frames come through the camera shadow. */
public class ScanJobTest extends JobHost {

    @Test
    public void aFrameWithoutCodeIsSkippedAndAQrCodeIsShownAsItsText() throws Exception {
        login("13800000001", "kb2016a");
        // Clears toasts so one left over from login cannot break the null check after the empty
        // frame.
        ShadowToast.reset();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        CameraPreviewView preview = (CameraPreviewView) scan.findViewById(R.id.camera_preview);
        // No real surface is created under Robolectric, so each registered callback is told by
        // hand that the surface exists.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        // Two reflective reads: the names cameraManager and camera must match the declared private
        // fields, or getDeclaredField throws NoSuchFieldException.
        Camera camera = (Camera) field(field(scan, "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();

        // This frame carries no code, so no toast is expected and waitForToast runs its full wait
        // before the null check.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        waitForToast();
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(camera).invokePreviewCallback(QrScanTest.frameWithQrCode("kingbroker://card/b0001", size.width, size.height));
        waitForToast();
        assertEquals("kingbroker://card/b0001", ShadowToast.getTextOfLatestToast());
    }

    private static void waitForToast() throws InterruptedException {
        // Up to 100 rounds of a 10 ms sleep plus a main-looper idle, ending early once any toast
        // exists.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so a field declared in a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
