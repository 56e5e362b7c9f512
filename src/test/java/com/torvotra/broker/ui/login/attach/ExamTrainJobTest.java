/*
 * Covers the securities exam step and the online training step from the hub. For an account whose
 * exam failed, the screen shows a details box. The test checks the length rule on that box, the
 * submit, and that after it the box is hidden and a record dated today is listed. For an account
 * whose exam has not failed, the box is hidden and an empty submit is refused.
 */
package com.torvotra.broker.ui.login.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.common.PostWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The failed securities exam reported with the exam's details, and the online training page. */
public class ExamTrainJobTest extends AttachJobHost {

    @Test
    public void theExamDetailsAreSentAndTheTrainingOpens() throws Exception {
        BrokerAttachActivity2 hub = hub("13800000003", "kb2016c");
        tapStep(hub, R.id.attach_item_security_exam);
        SecurityExamStatusActivity exam = open(SecurityExamStatusActivity.class);
        // This account's exam state shows the details box.
        assertEquals(View.VISIBLE, exam.findViewById(R.id.security_exam_info_layout).getVisibility());
        type(exam, R.id.et_security_exam_info, "已经考过");
        click(exam, R.id.btn_submit_security_exam_info);
        // A text this short is refused; the rule asks for 10 to 100 characters.
        assertEquals("请输入10-100字的内容", toastDialogText());
        type(exam, R.id.et_security_exam_info, "2016年3月参加证券从业资格考试，两科成绩合格");
        click(exam, R.id.btn_submit_security_exam_info);
        settle();
        assertEquals("提交成功, 工作人员正在审核中...", ShadowToast.getTextOfLatestToast());
        // A successful submit closes the exam screen.
        assertTrue(exam.isFinishing());
        backTo(hub); // the exam now waits for its check
        tapStep(hub, R.id.attach_item_security_exam);
        // The reopened screen hides the details box.
        assertEquals(View.GONE, open(SecurityExamStatusActivity.class).findViewById(R.id.security_exam_info_layout).getVisibility());
        // The record list is opened directly with the exam type, not through the hub item.
        VerifyRecordsActivity.startMe(hub, VerifyRecordsActivity.BROKER_ATTACH_SECURITY_EXAM);
        assertEquals(submittedToday(), lastRecord());

        tapStep(hub, R.id.attach_item_train_online);
        Intent training = awaitStarted(PostWebViewActivity.class);
        // The training step starts a web view whose url is jointtrain/train under App.BASE_URL.
        assertEquals(App.BASE_URL + "jointtrain/train", training.getStringExtra("url"));
    }

    @Test
    public void anExamNotFailedAsksForNothingAndEmptyDetailsAreRefused() throws Exception {
        tapStep(hub("13800000002", "kb2016b"), R.id.attach_item_security_exam);
        SecurityExamStatusActivity waiting = open(SecurityExamStatusActivity.class);
        assertEquals(View.GONE, waiting.findViewById(R.id.security_exam_info_layout).getVisibility());
        // The submit still runs its check while the box is hidden, and the empty field is refused.
        click(waiting, R.id.btn_submit_security_exam_info);
        assertEquals("请填写您的考试信息.", ShadowToast.getTextOfLatestToast());
    }
}
