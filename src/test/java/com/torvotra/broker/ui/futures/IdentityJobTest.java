/*
 * Drives the identity-card step of the attach flow through the real screens, with the
 * BrokerStubServer listener also answering the upload host. The first test starts from the attach
 * hub. It photographs the front with the camera screen and picks the back and the head photo from
 * the gallery, waiting for each upload to reach the user's upload info. It then chooses a
 * department, confirms the card, and accepts the info screen after ticking the agreement, and
 * finally checks that the hub shows the step under review with today's record. The second test
 * opens the upload screen directly as a futures broker, where the department row is hidden. It
 * checks that a photo of the wrong side is refused and that deleting a photo disables confirming
 * again.
 */
package com.torvotra.broker.ui.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.login.attach.AttachJobHost;
import com.torvotra.broker.ui.login.attach.BrokerAttachActivity2;
import com.torvotra.broker.ui.login.attach.ChooseAttachDepartmentActivity;
import com.torvotra.broker.ui.login.attach.IDInfoActivity;
import com.torvotra.broker.ui.login.attach.IDSuccessfulActivity;

import org.junit.BeforeClass;
import org.junit.Test;

/** The ID card photographed (front) and picked (back), read by the OCR stand-in, uploaded; the mugshot, the department, the ID info confirmed. */
public class IdentityJobTest extends AttachJobHost {

    /**
     * Runs once for the class, before any test uploads: ports 80 and 443 are bound and kept, each
     * retried up to 300 times one second apart while another process holds it.
     */
    @BeforeClass
    public static void uploads() throws Exception {
        listenOnUploadHost();
    }

    @Test
    public void theIdCardIsReadUploadedAndConfirmed() throws Exception {
        // Logs in and opens the hub from the mine tab, settled so the attach state is loaded
        // before a step is tapped.
        BrokerAttachActivity2 hub = hub("13800000002", "kb2016b");
        tapStep(hub, R.id.attach_item_upload_identity_card);
        UploadIdentityCardActivity upload = open(UploadIdentityCardActivity.class);
        // The front is taken with the camera: the photo dialog's camera option opens the camera
        // screen, the shutter hands it a white 640x400 JPEG, and the confirmation screen keeps it.
        tap(upload.cardFrontView, R.id.uploadItem);
        choose("拍照");
        shoot(open(IDCardCameraActivity.class), jpeg(640, 400, Color.WHITE));
        click(open(PhotoConfirmActivity.class), R.id.tv_use_pic);
        // Polls for up to 20 s (800 rounds of 25 ms) until the upload info holds "cerType":1
        // followed by a comma or brace, so a type such as 12 would not count as 1.
        untilUploaded(1);
        tap(upload.cardReverseView, R.id.uploadItem);
        pickFromGallery(upload, jpeg(640, 400, Color.DKGRAY));
        untilUploaded(2); // each photo shown before the next is taken: the upload is saved under the item tapped last
        tap(upload.cardHeadIcon, R.id.uploadItem);
        pickFromGallery(upload, jpeg(300, 400, Color.LTGRAY));
        // The head photo is awaited as type 901.
        untilUploaded(901);
        // With all three photos uploaded, confirming stays off here, while the second test's
        // futures-broker entry, which has no department row, enables it after the same three
        // uploads.
        assertFalse(upload.confirm.isEnabled());

        click(upload, R.id.tv_select_company);
        ChooseAttachDepartmentActivity departments = open(ChooseAttachDepartmentActivity.class);
        settle();
        ListView list = (ListView) departments.findViewById(R.id.act_register_choice_role_lv);
        // Clicks the row at position 1, the list's second row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Robolectric doesn't pass results between activities, so the department screen's result
        // intent is handed to the upload screen by hand.
        shadowOf(upload).receiveResult(new Intent(upload, ChooseAttachDepartmentActivity.class), Activity.RESULT_OK,
                shadowOf(departments).getResultIntent());
        assertEquals("示例证券滨江营业部", upload.tvSelectCompany.getText().toString());
        click(upload, R.id.upload_card_confirm);
        settle();

        IDInfoActivity info = open(IDInfoActivity.class);
        // The info screen shows the name and validity end date from the server's reading of the
        // card.
        assertEquals("李华", text(info.getWindow().getDecorView(), R.id.info_card_name));
        assertEquals("2032.03.01", text(info.getWindow().getDecorView(), R.id.info_end_time));
        // Confirming before the agreement box is ticked only shows a dialog message, leaving the
        // screen open.
        click(info, R.id.info_confirm);
        assertEquals("请阅读并同意相关协议", toastDialogText());
        click(info, R.id.upload_step_read);
        click(info, R.id.info_confirm);
        settle();
        open(IDSuccessfulActivity.class);
        backTo(hub); // the ID waits for its check, with today's submission in its records
        assertEquals("审核中", text(hub.findViewById(R.id.attach_item_upload_identity_card), R.id.tv_progress_end));
        tap(hub.findViewById(R.id.attach_item_upload_identity_card), R.id.tv_item_view_record);
        // Compares the last record's type and the first 10 characters of its time with today's
        // date as yyyy-MM-dd.
        assertEquals(submittedToday(), lastRecord());
    }

    @Test
    public void aCardSideMustBeTheOneAskedForAndADeletedPhotoIsMissingAgain() throws Exception {
        // Starts the upload screen with the futures-broker origin, using the MainActivity the
        // login returns as the context.
        UploadIdentityCardActivity.startMe(login("13800000002", "kb2016b"), UploadIdentityCardActivity.UPLOAD_FROM_FUTURES_BROKER);
        UploadIdentityCardActivity upload = open(UploadIdentityCardActivity.class);
        assertEquals(View.GONE, upload.selectCompanyLayout.getVisibility());
        tap(upload.cardFrontView, R.id.uploadItem);
        // A dark grey photo picked for the front is refused: the test waits for a dialog holding
        // the message view and reads the message that asks for the front.
        pickFromGallery(upload, jpeg(640, 400, Color.DKGRAY));
        untilShown(R.id.dialog_msg);
        assertEquals("请上传身份证正面", toastDialogText());

        tap(upload.cardFrontView, R.id.uploadItem);
        // The same item then accepts the white photo as the front, and the upload goes through.
        pickFromGallery(upload, jpeg(640, 400, Color.WHITE));
        untilUploaded(1);
        tap(upload.cardReverseView, R.id.uploadItem);
        pickFromGallery(upload, jpeg(640, 400, Color.BLACK));
        untilUploaded(2);
        tap(upload.cardHeadIcon, R.id.uploadItem);
        pickFromGallery(upload, jpeg(300, 400, Color.LTGRAY));
        untilUploaded(901);
        // Three uploads alone enable confirming from this entry.
        assertTrue(upload.confirm.isEnabled());
        // Deleting the back photo makes it missing again, so confirming is disabled.
        tap(upload.cardReverseView, R.id.deleteImage);
        settle();
        assertFalse(upload.confirm.isEnabled());
    }
}
