/*
 * Checks the ID-card photo screen's camera-then-crop path, feeding CropHelper's request codes in
 * by hand. The commit button starts disabled. The camera result makes the screen ask for a crop of
 * the same uri, and only the crop result enables commit.
 */
package com.torvotra.broker.ui.login.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;

import com.obdatro.kingbroker.R;

import java.io.FileOutputStream;

import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropTest {

    @Test
    public void aCameraPhotoIsCroppedAndReachesTheScreen() throws Exception {
        TakeIdCardUploadActivity activity = Robolectric.setupActivity(TakeIdCardUploadActivity.class);
        Button commit = (Button) activity.findViewById(R.id.btn_commit);
        activity.openDialog();
        // The crop params are read after openDialog; their uri is where the camera's file is
        // expected.
        CropParams params = activity.getCropParams();
        assertFalse(commit.isEnabled());

        // 相机把照片写到 params.uri, 随后要求裁剪
        FileOutputStream out = new FileOutputStream(params.uri.getPath());
        // A 40x30 JPEG is written to that uri's path so the camera result finds a file.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The camera result carries no intent, so the screen has only the file at params.uri to go
        // by.
        activity.onActivityResult(CropHelper.REQUEST_CAMERA, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(params.uri, crop.getData());

        // The crop result's intent is empty; it is RESULT_OK for REQUEST_CROP alone that enables
        // commit.
        activity.onActivityResult(CropHelper.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        assertTrue(commit.isEnabled());
    }
}
