package com.torvotra.broker.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.stub.server.BrokerStubServer;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.app.UserInfoHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** J36: personal info from the mine tab; the e-mail changed through UpdatePersonalInfo (changeinfo) and shown again. */
public class PersonalInfoJobTest extends JobHost {

    @Test
    public void theEmailIsChangedAndShownAgain() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_personal);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        assertEquals("王经理", text(info, R.id.tv_personal_info_nickname));
        assertEquals("wangming@example.com", text(info, R.id.tv_personal_info_email));

        click(info, R.id.personal_info_items_email);
        Intent update = awaitStarted(UpdatePersonalInfo.class);
        UpdatePersonalInfo edit = Robolectric.buildActivity(UpdatePersonalInfo.class, update).setup().get();
        type(edit, R.id.et_update_personal_info, "wangming@");
        click(edit, R.id.right_button);
        assertEquals("邮箱格式不正确", toastDialogText());

        type(edit, R.id.et_update_personal_info, "wm@broker.example");
        click(edit, R.id.right_button);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(info).receiveResult(update, Activity.RESULT_OK, new Intent());
        assertEquals("wm@broker.example", text(info, R.id.tv_personal_info_email));
    }

    @Test
    public void theIntroductionAndTheAvatarAreSavedOnTheServer() throws Exception {
        BrokerStubServer.listen(80, false);
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_personal);
        PersonalInfoActivity info = open(PersonalInfoActivity.class);

        click(info, R.id.personal_info_items_introduction);
        MyIntroductionActivity intro = open(MyIntroductionActivity.class);
        settle();
        assertEquals("十年证券从业经验，擅长资产配置。", ((EditText) intro.findViewById(R.id.et_introduction_content)).getText().toString());
        type(intro, R.id.et_introduction_content, "专注服务中小投资者，提供资产配置建议。");
        click(intro, R.id.right_button);
        settle();
        MyIntroductionActivity reopened = Robolectric.buildActivity(MyIntroductionActivity.class).setup().get();
        settle();
        assertEquals("专注服务中小投资者，提供资产配置建议。", ((EditText) reopened.findViewById(R.id.et_introduction_content)).getText().toString());

        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(info, R.id.personal_info_items_head);
        View takePhoto = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            takePhoto = takePhoto != null ? takePhoto : withText(d.getWindow().getDecorView(), "拍照上传");
        }
        ((View) takePhoto.getParent()).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(photo.getPath())) {
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        for (int i = 0; i < 100 && UserInfoHelper.getUserInfo().optString("avater").isEmpty(); i++) {
            settle();
        }
        assertTrue(UserInfoHelper.getUserInfo().optString("avater").startsWith("http://avatar-bucket.example/"));
    }

    /** The device's media scanner, which the platform asks when a camera intent carries a file to write. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
