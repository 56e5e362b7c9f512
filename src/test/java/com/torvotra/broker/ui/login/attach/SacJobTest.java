/*
 * Covers the SAC registration step with two accounts. For the first account, the step opens the
 * guide, whose send-to-me screen checks the e-mail before mailing and then returns to the hub. For
 * the second, the certificate is picked from the gallery and uploaded. Confirm is enabled only
 * while an uploaded image is present, and once confirmed the step opens the result screen and
 * lists a record dated today.
 */
package com.torvotra.broker.ui.login.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.obdatro.kingbroker.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The SAC registration guide mailed, the practice certificate uploaded and its receipt confirmed. */
public class SacJobTest extends AttachJobHost {

    @BeforeClass
    public static void uploads() throws Exception {
        // Started once for the class, because both tests upload a certificate.
        listenOnUploadHost();
    }

    @Test
    public void theGuideIsMailedAndTheCertificateConfirmed() throws Exception {
        tapStep(hub("13800000002", "kb2016b"), R.id.attach_item_broker_register);
        click(open(AttachGuideActivity.class), R.id.contract_send_to_me);
        SendToMeActivity send = open(SendToMeActivity.class);
        type(send, R.id.contract_send_email, "lihua@");
        click(send, R.id.info_confirm);
        // An address that ends at @ is refused before anything is sent.
        assertEquals("邮箱格式错误", toastDialogText());
        type(send, R.id.contract_send_email, "lihua@example.com");
        click(send, R.id.info_confirm);
        settle();
        assertTrue(ShadowToast.showedToast("发送成功"));
        // For this step a successful send returns to the hub, not to the interview-way screen.
        awaitStarted(BrokerAttachActivity2.class);

        BrokerAttachActivity2 hub = hub("13800000003", "kb2016c");
        tapStep(hub, R.id.attach_item_broker_register);
        VerifyCertificateActivity certificate = open(VerifyCertificateActivity.class);
        // Confirm stays disabled until a certificate has been uploaded.
        assertFalse(certificate.uploadConfirm.isEnabled());
        // Tapping the upload item inside the certificate view opens the gallery pick.
        tap(certificate.uploadCertificate, R.id.uploadItem);
        pickFromGallery(certificate, jpeg(600, 400, Color.LTGRAY));
        untilUploaded(911);
        click(certificate, R.id.upload_confirm);
        settle();
        open(VerifyCertificateResultActivity.class);
        backTo(hub);
        tapStep(hub, R.id.attach_item_broker_register);
        // Once the certificate is confirmed, the step goes straight to the result screen.
        awaitStarted(VerifyCertificateResultActivity.class);
        tap(hub.findViewById(R.id.attach_item_broker_register), R.id.tv_item_view_record);
        assertEquals(submittedToday(), lastRecord());
    }

    @Test
    public void aDeletedCertificateCannotBeConfirmed() throws Exception {
        VerifyCertificateActivity.startMe(login("13800000003", "kb2016c"));
        VerifyCertificateActivity certificate = open(VerifyCertificateActivity.class);
        tap(certificate.uploadCertificate, R.id.uploadItem);
        pickFromGallery(certificate, jpeg(600, 400, Color.LTGRAY));
        untilUploaded(911);
        assertTrue(certificate.uploadConfirm.isEnabled());
        // Deleting the only image disables confirm again.
        tap(certificate.uploadCertificate, R.id.deleteImage);
        settle();
        assertFalse(certificate.uploadConfirm.isEnabled());
    }
}
