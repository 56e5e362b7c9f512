package com.torvotra.broker.ui.login.attach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.stub.server.BrokerStubServer;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * The attach jobs' host: JobHost with the upload host (bucket.ufile.ucloud.cn, through the hosts setting) answering
 * on 80 and 443 where a job uploads, the phone's back and front cameras (Robolectric's camera shadow, taking {@link PhotoCamera#picture}),
 * and photos made for the gallery. Without Robolectric's Conscrypt provider: the JDK's TLS (the stand-in's listener and
 * httpclient's SSLSocketFactory) can't set up its EC groups through it.
 */
@RunWith(AttachJobHost.Runner.class)
@Config(shadows = AttachJobHost.PhotoCamera.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AttachJobHost extends JobHost {

    /** Takes org.apache.http from httpclient: android-all's partial old copy has a SSLSocketFactory DefaultHttpClient can't use. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Keeps httpclient's org.apache.http on the test classpath instead of android-all's
            // copy.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("org.apache.http.")
                    .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build(); // a class too: Robolectric's sandbox cache tells configurations apart by classes, not packages
        }
    }

    /** Robolectric's camera, with a JPEG to hand to the picture callback instead of no bytes. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Static, so it is shared by all tests. shoot() sets it before every shutter press.
         */
        static byte[] picture;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called. The shutter and raw callbacks are not, and the
            // camera argument is null.
            jpeg.onPictureTaken(picture, null);
        }
    }

    /** For the jobs that upload: the stand-in also answers as the upload host (its @BeforeClass calls this). */
    protected static void listenOnUploadHost() throws Exception {
        for (int port : new int[]{80, 443}) {
            // Up to 300 one-second waits per port, about five minutes. The BindException is
            // rethrown after that.
            for (int wait = 0; ; wait++) { // another test run on this machine may hold the port for a while
                try {
                    // Only port 443 gets true for the second argument.
                    BrokerStubServer.listen(port, port == 443);
                    break;
                } catch (BindException e) {
                    if (wait == 300) throw e;
                    Thread.sleep(1000);
                }
            }
        }
    }

    @Before
    public void addCameras() {
        // Facing 0 is Camera.CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT. This runs before
        // each test, so both cameras are always there.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
    }

    /** A w x h JPEG photo in one colour. */
    protected static byte[] jpeg(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90. Any fixed quality gives a valid JPEG for the upload.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The photo as a file, as the gallery hands it over. */
    private static Uri galleryPhoto(byte[] jpeg) throws Exception {
        File file = File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        }
        return Uri.fromFile(file);
    }

    /** The camera screen shows its preview and the shutter is pressed with the photo in front of the lens. */
    protected static void shoot(Activity camera, byte[] photo) throws InterruptedException {
        // The preview needs its surface created and sized before the shutter will work.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.camera_surfaceview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
        // Set before the click, because takePicture hands over whatever picture holds.
        PhotoCamera.picture = photo;
        click(camera, R.id.btn_shutter);
    }

    /** In the photo dialog "从相册选取": the gallery hands over the photo, and the crop, if one is asked for, keeps it whole. */
    protected static void pickFromGallery(Activity screen, byte[] jpeg) throws Exception {
        choose("从相册选取");
        // The first started activity is the gallery pick. Taking it removes it, so the next one is
        // the crop, if any.
        Intent pick = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryPhoto(jpeg)));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        if (crop != null) {
            // An empty result keeps the whole photo.
            shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        }
        settle();
    }

    /** The requests and uploads in flight answer until the condition holds (at most 20 s). */
    protected static void until(Callable<Boolean> condition) throws Exception {
        // At most 800 x 25 ms = 20 s. On timeout it returns quietly, and the caller's next assert
        // reports the failure.
        for (int i = 0; i < 800 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Until the photo of the type is uploaded and kept in the user's cerInfo. */
    protected static void untilUploaded(int cerType) throws Exception {
        // "[,}]" makes cerType 1 match only 1, not 10 or 11.
        until(() -> UserInfoHelper.getUploadInfo().matches(".*\"cerType\":" + cerType + "[,}].*"));
    }

    /** Until a dialog with the view is shown. */
    protected static void untilShown(int view) throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(view) != null);
    }

    protected static void tap(View parent, int id) throws InterruptedException {
        parent.findViewById(id).performClick();
        // Runs the work the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The attach hub opened from the mine tab of the user logged in. */
    protected static BrokerAttachActivity2 hub(String mobile, String password) throws InterruptedException {
        MainActivity main = login(mobile, password);
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_broker_affiliated);
        BrokerAttachActivity2 hub = open(BrokerAttachActivity2.class);
        settle();
        return hub;
    }

    /** Taps an attach step (AttachItemView) of a hub. */
    protected static void tapStep(Activity hub, int item) throws InterruptedException {
        tap(hub.findViewById(item), R.id.attach_item);
    }

    /** Taps the option of the choice dialog (DialogBuilder) shown last. */
    protected static void choose(String option) {
        ViewGroup options = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_select_options_container);
        for (int i = 0; i < options.getChildCount(); i++) {
            View o = options.getChildAt(i);
            if (option.equals(text(o, R.id.item_dialog_single_select_title_textView))) {
                o.performClick();
                return;
            }
        }
        throw new AssertionError(option);
    }

    /** The message of the alert (CustomAlertDialog) shown last; its right button is pressed if asked. */
    protected static String alert(boolean confirm) {
        // A dialog must have been shown before this is called.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d.findViewById(R.id.dialog_content) == null) {
            // A plain message dialog has no dialog_content, so its dialog_msg text is reported
            // instead.
            throw new AssertionError("no alert but " + text(d.findViewById(android.R.id.content), R.id.dialog_msg));
        }
        String msg = text(d.findViewById(android.R.id.content), R.id.dialog_content);
        if (confirm) {
            d.findViewById(R.id.btn_dialog_right).performClick();
        }
        return msg;
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Back on the hub: it loads the attach state again. */
    protected static void backTo(BrokerAttachActivity2 hub) throws InterruptedException {
        // The hub reloads the attach state in onResume, so calling it stands for returning to the
        // screen.
        hub.onResume();
        settle();
    }

    /** The step records screen (VerifyRecordsActivity) the app opened: its last record's type and day. */
    protected static String lastRecord() throws InterruptedException {
        VerifyRecordsActivity records = open(VerifyRecordsActivity.class);
        settle();
        ListView list = (ListView) records.findViewById(android.R.id.list);
        // The wrapped adapter leaves out header views, so count - 1 is the last record.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        View last = rows.getView(rows.getCount() - 1, null, list);
        // The first 10 characters of the time, the length of yyyy-MM-dd, so this compares only the
        // day.
        return text(last, R.id.tv_verify_record_type) + " " + text(last, R.id.tv_verify_record_time).substring(0, 10);
    }

    /** A record of a step submitted today, as {@link #lastRecord} reads it. */
    protected static String submittedToday() {
        return "提交审核 " + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** The state an attach step (AttachItemView) shows. */
    protected static String step(Activity hub, int item) {
        return text(hub.findViewById(item), R.id.tv_item_view_status);
    }
}
