/*
 * Encodes a text as a QR code into a synthetic NV21 preview frame and hands it to PreviewCallback.
 * The callback passes the frame to CaptureHandler, whose decode callback must receive the same
 * text. One CameraManager is shared by the preview view, the handler and the callback. The view's
 * surfaceCreated is called by hand before any frame is fed. ScanJobTest also builds its frames
 * with frameWithQrCode.
 */
package com.torvotra.broker.ui.me.zxing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torvotra.broker.ui.me.zxing.view.CameraPreviewView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    /** 预览帧(NV21): 亮度平面上画出text的二维码 */
    static byte[] frameWithQrCode(String text, int width, int height) throws Exception {
        // The code is square, sized to the shorter side and drawn from the top-left corner; for a
        // 640x480 preview it fills 480x480 and columns 480 to 639 stay white.
        int side = Math.min(width, height);
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size luminance plane followed by interleaved chroma at quarter
        // resolution, hence width*height*3/2 bytes; 640x480 gives 460800.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma; the loop below overwrites the first width*height bytes, so only
        // the chroma part keeps this value.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                boolean dark = x < side && y < side && qr.get(x, y);
                // Dark modules become 0 and all other luminance 255, giving the decoder full
                // contrast; bytes past the code area are white.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aQrCodeInThePreviewReachesTheScreenAsItsText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraManager cameraManager = new CameraManager();
        CameraPreviewView preview = new CameraPreviewView(context, null);
        preview.setCameraManager(cameraManager);
        preview.surfaceCreated(preview.getHolder());

        final List<String> decoded = new ArrayList<>();
        CaptureHandler handler = new CaptureHandler(cameraManager, context, new CaptureHandler.OnDecodedCallback() {
            @Override
            public void onDecoded(String decodedData) {
                decoded.add(decodedData);
            }
        });
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        new PreviewCallback(handler, cameraManager)
                .onPreviewFrame(frameWithQrCode("kingbroker://card/b0001", size.width, size.height), camera);
        // The decoded text is awaited by alternating 10 ms sleeps with idling the main looper, at
        // most 200 rounds, about two seconds, stopping as soon as anything arrives.
        for (int i = 0; i < 200 && decoded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("kingbroker://card/b0001"), decoded);
    }
}
