/*
 * Shows the photo just saved for the type given to open, and lets the user retake it or use it.
 * onCreate decodes the file that matches the type from FileUtil.initPath() and fits the image view
 * to the screen. "Again" only finishes, returning to the camera screen underneath. "Use" posts the
 * matching photo-use event on EventBus, which closes the camera screen too, then finishes.
 */
package com.torvotra.broker.ui.futures;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avoscloud.leanchatlib.event.HandheldPhotoUseEvent;
import com.avoscloud.leanchatlib.event.OppositePhotoUseEvent;
import com.avoscloud.leanchatlib.event.PositivePhotoUseEvent;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseActivity;
import com.torvotra.broker.util.DisplayUtil;
import com.torvotra.broker.util.FileUtil;
import com.torvotra.broker.util.StringUtil;

import de.greenrobot.event.EventBus;

public class PhotoConfirmActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "PhotoConfirmActivity";
    /**
     * These values must equal the type string passed to IDCardCameraActivity.open, because it is
     * forwarded here unchanged.
     */
    public static final String TYPE_HANDHELD = "type_handheld";
    public static final String TYPE_OPPOSITE = "type_opposite";
    public static final String TYPE_POSITIVE = "type_positive";
    private TextView againTv;
    private ImageView img;
    private String typeNow;

    private TextView usePicTv;

    public static void open(Context context, String type) {
        Intent i = new Intent(context, PhotoConfirmActivity.class);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_confirm);

        img = (ImageView) findViewById(R.id.photo_iv);
        againTv = (TextView) findViewById(R.id.tv_take_pic_again);
        usePicTv = (TextView) findViewById(R.id.tv_use_pic);

        Intent i = getIntent();
        if (i != null) {
            String type = i.getStringExtra("type");
            if (!StringUtil.isEmpty(type)) {
                typeNow = type;
            } else {
                finish();
            }
        } else {
            finish();
        }

        // An unrecognised type shows no image, and the use button then does nothing.
        if (TYPE_POSITIVE.equals(typeNow)) {
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.initPath() + IDCardCameraActivity.TEMP_POSITIVE_IDENTITY_CARD);
            img.setImageBitmap(bitmap);

            resetImgHeight(bitmap);
        } else if (TYPE_OPPOSITE.equals(typeNow)) {
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.initPath() + IDCardCameraActivity.TEMP_OPPOSITE_IDENTITY_CARD);
            img.setImageBitmap(bitmap);
            resetImgHeight(bitmap);
        } else if (TYPE_HANDHELD.equals(typeNow)) {
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.initPath() + IDCardCameraActivity.HANDHELD_IDENTITY_CARD);
            img.setImageBitmap(bitmap);
            resetImgHeight(bitmap);
        }

        againTv.setOnClickListener(this);
        usePicTv.setOnClickListener(this);
    }

    @Override
    protected void initViews() {

    }

    /**
     * Scales the height to full screen width, keeping the aspect ratio, capped at the screen
     * height minus 120dp. bit must be non-null. Example on a 1080x1920 screen at density 3: a
     * 1920x1080 bitmap gives 1080/1920*1080=607 px, which is under 1560 and kept. A 1080x2400
     * bitmap gives 2400, which is capped to 1560.
     */
    private void resetImgHeight(Bitmap bit) {
        Point point = DisplayUtil.getScreenMetrics(this);
        int maxHeight = point.y - DisplayUtil.dip2px(this, 120);
        int height = (int) (point.x / (float) (bit.getWidth()) * (bit.getHeight()));
        if (height > maxHeight) {
            height = maxHeight;
        }
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        img.setLayoutParams(rl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_take_pic_again:
                finish();
                break;
            case R.id.tv_use_pic:

                // The positive and opposite events carry the photo's file path, while the handheld
                // event carries none.
                if (TYPE_POSITIVE.equals(typeNow)) {
                    EventBus.getDefault().post(new PositivePhotoUseEvent(FileUtil.initPath() + IDCardCameraActivity.TEMP_POSITIVE_IDENTITY_CARD));
                    finish();
                } else if (TYPE_OPPOSITE.equals(typeNow)) {
                    EventBus.getDefault().post(new OppositePhotoUseEvent(FileUtil.initPath() + IDCardCameraActivity.TEMP_OPPOSITE_IDENTITY_CARD));
                    finish();
                } else if (TYPE_HANDHELD.equals(typeNow)) {
                    EventBus.getDefault().post(new HandheldPhotoUseEvent());
                    finish();
                }
                break;
        }
    }

}
