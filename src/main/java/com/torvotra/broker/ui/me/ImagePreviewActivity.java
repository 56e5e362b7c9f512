/*
 * Full-screen preview of one image, opened through startMe with a URL or a local file path; any
 * tap on the root view closes it. The optional from extra chooses between the normal and avatar
 * display options of PhotoUtils.
 */
package com.torvotra.broker.ui.me;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_PARAM_IMG_URL = "extra_param_img_url";
    private static final String EXTRA_PARAM_FROM = "extra_param_from";
    public static final int FROM_NORMAL = 0;
    public static final int FROM_AVATAR = 1;
    ImageView imgBigAvatar;


    /**
     * Leaves out the from extra, so the screen falls back to FROM_NORMAL.
     */
    public static void startMe(Context context, String imgUrl, boolean local) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_PARAM_IMG_URL, imgUrl);
        // Stored under the literal key "local"; true means imgUrl is a file path on the device.
        intent.putExtra("local", local);
        context.startActivity(intent);
    }

    public static void startMe(Context context, String imgUrl, boolean local, int from) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_PARAM_IMG_URL, imgUrl);
        intent.putExtra("local", local);
        intent.putExtra(EXTRA_PARAM_FROM, from);
        context.startActivity(intent);
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_img_preview);
        imgBigAvatar = findView(R.id.img_preview_image);
        findView(R.id.img_preview_root).setOnClickListener(this);

        // Without the URL extra nothing is loaded, and the screen shows only the layout.
        if (getIntent().hasExtra(EXTRA_PARAM_IMG_URL)) {
            String imgUrl = getIntent().getStringExtra(EXTRA_PARAM_IMG_URL);
            int from = getIntent().getIntExtra(EXTRA_PARAM_FROM, FROM_NORMAL);
            DisplayImageOptions imageOptions;
            switch (from) {
                // default sits above FROM_NORMAL, so any unknown from value, for example 5, falls
                // through to the normal options.
                default:
                case FROM_NORMAL:
                    imageOptions = PhotoUtils.normalImageOptions;
                    break;
                case FROM_AVATAR:
                    imageOptions = PhotoUtils.avatarImageOptions;
                    break;
            }
            if (getIntent().getBooleanExtra("local", false)) {
                ImageLoader.getInstance().displayImage("file://" + imgUrl, imgBigAvatar, imageOptions);
            } else {
                ImageLoader.getInstance().displayImage(imgUrl, imgBigAvatar, imageOptions);
            }
        }

    }


    @Override
    public void onClick(View view) {
        finish();
    }
}
