/*
 * Checks the mine tab's personal info screens, with BrokerStubServer listening on port 80 for the
 * upload and image hosts. The e-mail test checks the format rule and then delivers the edit
 * screen's result to the info screen by hand. The second test saves the introduction and reads it
 * back in a fresh screen, then takes an avatar through the camera and crop results and waits for
 * the saved user info to carry the new avatar URL. The third checks the avatar preview, the QR
 * card and the show page for another account. shownWidth polls for a loaded picture, and text is
 * also used by the other me tests.
 */
package com.torvotra.broker.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.stub.server.BrokerStubServer;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.app.UserInfoHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/** Personal info from the mine tab; the e-mail changed through UpdatePersonalInfo (changeinfo) and shown again. */
public class PersonalInfoJobTest extends JobHost {

    @BeforeClass
    public static void listenOnUploadAndImageHosts() throws Exception {
        // Started once for the class; the avatar and image checks rely on it.
        BrokerStubServer.listen(80, false);
    }

    @Test
    public void theEmailIsChangedAndShownAgain() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_personal);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        assertEquals("王经理", text(info, R.id.tv_personal_info_nickname));
        assertEquals("wangming@example.com", text(info, R.id.tv_personal_info_email));

        click(info, R.id.personal_info_items_email);
        // The started intent is kept so the edit screen is built with its extras and its result
        // can be matched back to it.
        Intent update = awaitStarted(UpdatePersonalInfo.class);
        UpdatePersonalInfo edit = Robolectric.buildActivity(UpdatePersonalInfo.class, update).setup().get();
        type(edit, R.id.et_update_personal_info, "wangming@");
        click(edit, R.id.right_button);
        // An address with nothing after @ is refused.
        assertEquals("邮箱格式不正确", toastDialogText());

        type(edit, R.id.et_update_personal_info, "wm@broker.example");
        click(edit, R.id.right_button);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result is delivered to the info screen by hand; only then does it show the new
        // e-mail.
        shadowOf(info).receiveResult(update, Activity.RESULT_OK, new Intent());
        assertEquals("wm@broker.example", text(info, R.id.tv_personal_info_email));
    }

    @Test
    public void theIntroductionAndTheAvatarAreSavedOnTheServer() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_personal);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);

        click(info, R.id.personal_info_items_introduction);
        MyIntroductionActivity intro = open(MyIntroductionActivity.class);
        settle();
        // The introduction field opens filled with the text already on record.
        assertEquals("十年证券从业经验，擅长资产配置。", ((EditText) intro.findViewById(R.id.et_introduction_content)).getText().toString());
        type(intro, R.id.et_introduction_content, "专注服务中小投资者，提供资产配置建议。");
        click(intro, R.id.right_button);
        settle();
        // A freshly built screen shows the new text, so it was saved and not just left in the old
        // field.
        MyIntroductionActivity reopened = Robolectric.buildActivity(MyIntroductionActivity.class).setup().get();
        settle();
        assertEquals("专注服务中小投资者，提供资产配置建议。", ((EditText) reopened.findViewById(R.id.et_introduction_content)).getText().toString());

        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(info, R.id.personal_info_items_head);
        View takePhoto = null;
        // Every shown dialog is searched, and the first view reading 拍照上传 is kept; it is the
        // view's parent that gets clicked.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            takePhoto = takePhoto != null ? takePhoto : withText(d.getWindow().getDecorView(), "拍照上传");
        }
        ((View) takePhoto.getParent()).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        // The camera intent's EXTRA_OUTPUT uri gives the path where the photo file is written, as
        // a camera app would write it.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera result is delivered first; the screen then starts a crop, and that crop
        // result is delivered next.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // The saved avatar is polled for, with up to 100 settle rounds, until avater is no longer
        // empty.
        for (int i = 0; i < 100 && UserInfoHelper.getUserInfo().optString("avater").isEmpty(); i++) {
            settle();
        }
        // The saved avatar must be a URL on the avatar bucket.
        assertTrue(UserInfoHelper.getUserInfo().optString("avater").startsWith("http://avatar-bucket.example/"));
    }

    @Test
    public void theAvatarIsPreviewedAndTheQrCardAndShowPageShowTheAccount() throws Exception {
        MainActivity main = login("13800000016", "kb2016l");
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_personal);
        click(open(PersonalInfoActivity.class), R.id.img_personal_info_head_icon);
        ImagePreviewActivity preview = open(ImagePreviewActivity.class);
        assertEquals(74, shownWidth(preview, R.id.img_preview_image)); // stubs/server/files/qrcode.png
        click(preview, R.id.img_preview_root);
        assertTrue(preview.isFinishing());

        MySQcodeActivity card = Robolectric.buildActivity(MySQcodeActivity.class).setup().get();
        assertEquals("卫华", text(card, R.id.tv_sqcode_nickname));
        assertEquals("示例证券示例路营业部", text(card, R.id.tv_sqcode_company));
        assertEquals(74, shownWidth(card, R.id.img_sqcode_mysqcode));

        ShowActivity show = Robolectric.buildActivity(ShowActivity.class,
                new Intent().putExtra(ShowActivity.SHOW_STATE_EXAMINE, true)).setup().get();
        assertEquals("示例证券示例路营业部", text(show, R.id.mine_show_item_text_02));
        assertEquals(View.VISIBLE, show.findViewById(R.id.examine_state_true).getVisibility());
    }

    /** The width of the picture the image loader put in the view, once it has fetched it. */
    private static int shownWidth(Activity a, int id) throws InterruptedException {
        ImageView v = (ImageView) a.findViewById(id);
        int width = 0;
        // Up to 20 settle rounds, stopping early once the width is 74, which is the width both
        // callers expect; a drawable that is not a BitmapDrawable counts as 0, so a picture that
        // never loads returns 0.
        for (int i = 0; i < 20 && width != 74; i++) {
            settle();
            width = v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
        }
        return width;
    }

    static String text(Activity a, int id) {
        // Reads a TextView's text as a String; LogoutJobTest, AboutJobTest and
        // ResetPasswordJobTest call it too.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
