/*
 * Walks the compliance interview through its three ways, each test with an account whose interview
 * status decides what opens. The remote way goes through a confirm page, the camera's face check
 * and a password. A black photo fails the face check, and the failure leads on to the ID-in-hand
 * photo. An account whose interview has passed goes on to the courier screen. An on-site choice,
 * once made, is answered with a notice and is not made again.
 */
package com.torvotra.broker.ui.login.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.common.webview.BrokerWebView;

import org.junit.BeforeClass;
import org.junit.Test;

/** The compliance interview in each way the status allows: remote (face photo and password), ID-in-hand photo, on-site; passed. */
public class InterviewJobTest extends AttachJobHost {

    @BeforeClass
    public static void uploads() throws Exception {
        // Started once for the class, because the camera and photo screens upload.
        listenOnUploadHost();
    }

    @Test
    public void theRemoteInterviewPassesTheFaceCheckAndThePassword() throws Exception {
        BrokerAttachActivity2 hub = hub("13800000003", "kb2016c");
        tapStep(hub, R.id.attach_item_make_contract);
        SelectInterviewWayActivity ways = open(SelectInterviewWayActivity.class);
        settle();
        click(ways, R.id.tv_remote_interview);
        BrokerWebView page = (BrokerWebView) open(ConfirmRemoteContentActivity.class).findViewById(R.id.web_view);
        // The page's consent is simulated by passing the web view client the js-call URL the
        // page's script would load.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "js-call://{\"code\":0,\"action\":333}");
        // A light-grey 480x640 JPEG gets past the face check and leads to the password screen,
        // whereas the black one in the next test does not.
        shoot(open(RemoteInterviewCameraActivity.class), jpeg(480, 640, Color.LTGRAY));
        settle();

        VerifyPasswordActivity password = open(VerifyPasswordActivity.class);
        type(password, R.id.et_passwd, "123456");
        click(password, R.id.btn_confirm);
        settle();
        // A wrong password is answered with an alert, and the password screen stays open for
        // another try.
        assertEquals("面谈密码错误", alert(true));
        type(password, R.id.et_passwd, "686868");
        click(password, R.id.btn_confirm);
        settle();
        assertEquals("身份验证成功,\n请耐心等待相关人员联系!", alert(true));
        // After the password is accepted, the interview-way screen comes up again; choosing remote
        // a second time only shows a notice.
        SelectInterviewWayActivity again = open(SelectInterviewWayActivity.class);
        settle();
        click(again, R.id.tv_remote_interview);
        assertEquals("已选择远程面谈, 请耐心等待分公司负责人联系!", alert(false));
        tap(hub.findViewById(R.id.attach_item_make_contract), R.id.tv_item_view_record);
        assertEquals(submittedToday(), lastRecord());
    }

    @Test
    public void aFaceNotFoundLeadsToTheIdInHandPhoto() throws Exception {
        RemoteInterviewCameraActivity.openTypeRemoteInterview(login("13800000003", "kb2016c"));

        RemoteInterviewCameraActivity camera = open(RemoteInterviewCameraActivity.class);
        shoot(camera, jpeg(480, 640, Color.BLACK));
        // The face check result is not there right away, so the test waits until the fail link is
        // visible.
        until(() -> camera.findViewById(R.id.tv_face_identity_fail).getVisibility() == View.VISIBLE);
        assertEquals("未检测到人脸，请重新拍摄", text(camera.getWindow().getDecorView(), R.id.error_message_tv));
        click(camera, R.id.tv_face_identity_fail);
        click(open(InterviewOtherWayActivity.class), R.id.tv_take_identity_card_image);
        TakeIdCardUploadActivity photo = open(TakeIdCardUploadActivity.class);
        click(photo, R.id.img_take_idcard);
        pickFromGallery(photo, jpeg(400, 300, Color.LTGRAY));
        click(photo, R.id.btn_commit);
        untilShown(R.id.dialog_content);
        assertEquals("照片上传成功,\n请耐心等待相关人员联系!", alert(true));
    }

    @Test
    public void anOnSiteChoiceIsNotMadeTwiceAndAPassedInterviewLeadsToTheCourier() throws Exception {
        BrokerAttachActivity2 hub = hub("13800000021", "kb2016e");
        tapStep(hub, R.id.attach_item_make_contract);
        // This account's interview has passed, so the contract step opens the success screen, and
        // its button leads to the courier screen.
        click(open(InterviewSuccessActivity.class), R.id.btn_set_send_contract);
        open(SendExpressInfoActivity.class);

        SelectInterviewWayActivity.startMe(hub);
        SelectInterviewWayActivity ways = open(SelectInterviewWayActivity.class);
        settle();
        click(ways, R.id.tv_local_interview);
        settle();
        assertEquals("已选择现场面谈, 请耐心等待分公司负责人联系!", alert(true));
        settle();
        // The on-site choice is kept in the shared interview status, so the second tap shows the
        // notice again instead of choosing anew.
        assertTrue(InterviewInterface.getInterviewStatus().isSelectedLocal());
        click(ways, R.id.tv_local_interview);
        assertEquals("已选择现场面谈, 请耐心等待分公司负责人联系!", alert(false));
    }
}
