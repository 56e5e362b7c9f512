/*
 * Each test logs in an account from the example data whose pending checks lead to one gate. It
 * runs the services started at login, then works the gate's screens through clicks, dialogs and
 * camera results, calling settle() while server answers arrive. The upload host is started once
 * for the class, before any test runs. The retry test swaps App.BASE_URL to force a failure and
 * puts the kept value back before going on.
 */
package com.torvotra.broker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.CheckErrorActivity;
import com.torvotra.broker.ui.ExamActivity;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.auth.activity.CameraActivity;
import com.torvotra.broker.ui.auth.activity.IdentityAuthenticationActivity;
import com.torvotra.broker.ui.auth.activity.PhoneAuthenticationActivity;
import com.torvotra.broker.ui.common.webview.WebPagesJobTest;
import com.torvotra.broker.ui.home.ComplaintRewordNoticeActivity;
import com.torvotra.broker.ui.login.attach.AttachJobHost;
import com.torvotra.broker.ui.login.attach.BrokerAttachActivity2;
import com.torvotra.broker.ui.login.attach.CheckMugshotActivity;
import com.torvotra.broker.ui.login.attach.HeadIconVerifyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start-up checks run one gate after another: the mugshot asked for and uploaded, the daily face sign-in (or
 * its phone-code fallback), the exam, then the routine notices one by one; a failed check is retried, and the checks
 * run again when the app comes back from the background. The upload host and the cameras come from AttachJobHost.
 */
public class StartupChecksJobTest extends AttachJobHost {

    @BeforeClass
    public static void uploads() throws Exception {
        // Starts listening on the upload host once, ahead of every test in the class.
        listenOnUploadHost();
    }

    @Test
    public void theMugshotGateIsPassedByUploadingAPhotoThenTheFaceGateOpens() throws Exception {
        // Registers MediaScanner as the content provider for MediaStore's authority.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        login("13800000008", "kb2016g");
        runStartedServices();

        open(CheckMugshotActivity.class);
        // The mugshot gate opens with a dialog asking for a clear photo of the broker; its right
        // button leads to HeadIconVerifyActivity.
        assertEquals("请上传本人清晰的头像照片", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        HeadIconVerifyActivity verify = open(HeadIconVerifyActivity.class);
        // Committing before any photo is chosen starts no activity.
        verify.findViewById(R.id.btn_commit_headicon).performClick();
        assertEquals(null, shadowOf(verify).getNextStartedActivity());

        // Tapping the head icon opens a dialog, and clicking the parent of its 拍照 label starts the
        // camera for a result.
        click(verify, R.id.img_head_icon);
        ((View) withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").getParent()).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(verify).getNextStartedActivityForResult();
        // The camera intent names its output file, and the test writes a 60x60 JPEG there as the
        // photo taken.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The first result returns the photo, which starts a second activity for a result; that
        // one is answered OK with an empty intent.
        shadowOf(verify).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(verify).receiveResult(shadowOf(verify).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        click(verify, R.id.btn_commit_headicon);
        Dialog done = null;
        // Polls for up to 40 settle rounds until the dialog saying the photo was submitted
        // appears; if it never does, done stays null and the click below throws.
        for (int i = 0; i < 40 && done == null; i++) {
            settle();
            Dialog d = ShadowDialog.getLatestDialog();
            done = d != null && withText(d.getWindow().getDecorView(), "照片已成功提交, 稍后请关注验证结果消息") != null ? d : null;
        }
        done.findViewById(R.id.btn_dialog_right).performClick();

        // Closing that dialog opens the face gate, CameraActivity with the sign-in tip, and
        // finishes the mugshot screen.
        Intent face = awaitStarted(CameraActivity.class);
        assertEquals("请完成今日人脸签到", face.getStringExtra("auth_tips"));
        assertTrue(verify.isFinishing());
    }

    @Test
    public void theFaceSignInPassesOnTheSecondPhotoThenTheExamGateOpens() throws Exception {
        login("13800000012", "kb2016h");
        runStartedServices();
        CameraActivity camera = open(CameraActivity.class);
        // An all-black 480x640 JPEG is answered as no face found, with both the error and the
        // failed-sign-in title shown.
        shoot(camera, jpeg(480, 640, Color.BLACK));
        awaitShown(camera, R.id.error_message_tv);
        assertEquals("未检测到人脸，请正对摄像头重新拍摄", text(camera.getWindow().getDecorView(), R.id.error_message_tv));
        assertEquals("人脸签到未通过", text(camera.getWindow().getDecorView(), R.id.top_message_tv));
        click(camera, R.id.btn_shutter); // the shutter first clears the failed attempt
        assertEquals(View.GONE, camera.findViewById(R.id.error_message_tv).getVisibility());

        // A light grey photo passes, which opens the exam gate and finishes the camera.
        shoot(camera, jpeg(480, 640, Color.LTGRAY));
        awaitStarted(ExamActivity.class);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void afterTwoFailedPhotosThePhoneCodeSignsInInstead() throws Exception {
        login("13800000013", "kb2016i");
        runStartedServices();
        CameraActivity camera = open(CameraActivity.class);
        // The phone-code fallback link stays hidden until two photos have failed.
        View fallback = camera.findViewById(R.id.tv_face_identity_fail);
        // Each round checks that the link is still hidden, fails a photo, then clears the error
        // with the shutter.
        for (int i = 0; i < 2; i++) {
            assertEquals(View.GONE, fallback.getVisibility());
            shoot(camera, jpeg(480, 640, Color.BLACK));
            awaitShown(camera, R.id.error_message_tv);
            click(camera, R.id.btn_shutter);
        }
        fallback.performClick();
        IdentityAuthenticationActivity identity = open(IdentityAuthenticationActivity.class);
        click(identity, R.id.phone_identity);
        PhoneAuthenticationActivity phone = open(PhoneAuthenticationActivity.class);
        settle();
        // The code is sent to the account's phone number with its middle four digits masked:
        // 13800000013 is shown as 138****0013.
        assertEquals("验证码将发送至手机138****0013", text(phone.getWindow().getDecorView(), R.id.tv_send_phone));
        // A wrong code is answered with 验证码错误, and the second attempt with 123456 is the one that
        // passes.
        type(phone, R.id.et_identify_code, "654321");
        click(phone, R.id.btn_phone_confirm);
        settle();
        assertEquals("验证码错误", toastDialogText());
        type(phone, R.id.et_identify_code, "123456");
        click(phone, R.id.btn_phone_confirm);
        settle();
        assertTrue(ShadowToast.showedToast("验证通过"));
        // Passing finishes the whole chain at once: the phone screen, the identity choice and the
        // camera.
        assertTrue(phone.isFinishing() && identity.isFinishing() && camera.isFinishing());
    }

    /**
     * Runs with WebPagesJobTest.PostingWebView as the WebView shadow, whose last loaded data is
     * read below.
     */
    @Test
    @Config(shadows = WebPagesJobTest.PostingWebView.class)
    public void theRoutineNoticesComeOneByOne() throws Exception {
        MainActivity main = login("13800000014", "kb2016j");
        runStartedServices();
        ComplaintRewordNoticeActivity complaint = open(ComplaintRewordNoticeActivity.class);
        assertEquals("投诉奖励通知", text(complaint.getWindow().getDecorView(), com.torvotra.commonlib.R.id.title));
        WebView page = (WebView) complaint.findViewById(R.id.webview);
        // The notice page is loaded into the WebView as data, and its text carries the complaint
        // reward.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("您上月无客户投诉，获得服务奖励。"));
        // Going back brings up the next notice, the expired ID card dialog.
        click(complaint, R.id.back);

        Dialog expired = ShadowDialog.getLatestDialog();
        assertEquals("身份证已过期", text(expired.getWindow().getDecorView(), R.id.dialog_title));
        // Closing it with the X shows the next notice, a team invitation whose right button reads
        // 接受.
        expired.findViewById(R.id.iv_dialog_close).performClick();

        assertEquals("接受", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_dialog_right));
        assertEquals("李经理邀请您加入示例团队", alert(true));
        // Accepting the invitation starts BrokerAttachActivity2, which is built, allowed to settle
        // and destroyed so the remaining notices can follow.
        ActivityController<BrokerAttachActivity2> hub = Robolectric.buildActivity(BrokerAttachActivity2.class,
                awaitStarted(BrokerAttachActivity2.class)).setup();
        settle();
        hub.pause().stop().destroy();

        assertEquals("您的团队分成比例已调整", alert(true));
        // Once the last notice is answered, MainActivity has its follow tab checked.
        assertTrue(((RadioButton) main.findViewById(R.id.tab_follow)).isChecked());
    }

    @Test
    public void aFailedCheckIsRetriedAndTheChecksRunAgainWhenTheAppComesBack() throws Exception {
        MainActivity main = login("13800000015", "kb2016k");
        // Keeps the base URL so it can be restored once the failure has been seen.
        String server = App.BASE_URL;
        App.BASE_URL = "http://127.0.0.1:1/broker/"; // the server can't be reached
        runStartedServices();
        // With the server out of reach, the checks start CheckErrorActivity.
        ActivityController<CheckErrorActivity> error = Robolectric.buildActivity(CheckErrorActivity.class,
                awaitStarted(CheckErrorActivity.class)).setup();
        // A retry while the server is still unreachable keeps the error screen and shows the
        // network failure text.
        click(error.get(), R.id.btn_check_error_retry);
        settle();
        assertEquals("网络异常，加载失败，请检查网络后重试", text(error.get().getWindow().getDecorView(), R.id.tv_check_error));
        App.BASE_URL = server;
        // With the URL restored, a retry goes on to the exam and finishes the error screen.
        click(error.get(), R.id.btn_check_error_retry);
        ExamActivity exam = open(ExamActivity.class);
        assertTrue(error.get().isFinishing());
        error.pause().stop().destroy();

        // The page's submit arrives as a js-call URL carrying the percent-encoded JSON
        // {"code":99}, and handling it finishes the exam.
        WebView web = (WebView) exam.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://%7B%22code%22%3A99%7D"); // the page's "交卷"
        assertTrue(exam.isFinishing());
        settle();

        // A home-key close-system-dialogs broadcast, then stop, restart and start, act out leaving
        // for the background and coming back, after which the checks start the exam again.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnStop(main);
        system.callActivityOnRestart(main);
        system.callActivityOnStart(main);
        awaitStarted(ExamActivity.class);
    }

    /** Waits until the view is shown, as after the face sign-in's answer. */
    private static void awaitShown(Activity a, int id) throws InterruptedException {
        // Settles for at most 20 rounds and then asserts, so a view that is never shown fails the
        // test instead of waiting without end.
        for (int i = 0; i < 20 && a.findViewById(id).getVisibility() != View.VISIBLE; i++) {
            settle();
        }
        assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }
}
