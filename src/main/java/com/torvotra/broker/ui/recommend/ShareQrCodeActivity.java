/*
 * Shows a QR image downloaded from the URL passed in EXTRA_QRCODE_URL, and lets the user save it
 * to the gallery once. The download starts in onCreate with a loading dialog, and both the success
 * and error callbacks dismiss that dialog. Only a successful load sets bmp. The download button
 * can only save after that, and a successful save makes later taps only show a toast. The bitmap
 * is recycled when the activity is destroyed.
 */
package com.torvotra.broker.ui.recommend;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.AppUtil;
import com.torvotra.broker.util.UIUtil;

public class ShareQrCodeActivity extends BaseTitleActivity implements View.OnClickListener {

    public static final String EXTRA_QRCODE_URL = "qrcode_url";

    private ImageView qrCodeIv;
    private Button download;
    private String qrCodeUrl;
    private Bitmap bmp;
    /**
     * Guards the null, recycled and saved checks together with the save, so they act as one step.
     */
    private Object syncObj = new Object();
    private boolean saved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate. The request starts last, after the views exist, because its
        // callbacks write into qrCodeIv.
        qrCodeUrl = this.getIntent().getStringExtra(EXTRA_QRCODE_URL);
        super.onCreate(savedInstanceState);
        setupQrcodeView();
    }

    @Override
    public void initViews() {
        this.setContentView(R.layout.act_share_qrcode);
        qrCodeIv = (ImageView) findViewById(R.id.share_qrcode_img);
        download = (Button) findViewById(R.id.share_qrcode_download);
        download.setOnClickListener(this);
    }

    @Override
    public void initTitle() {
        setTitleContent("推荐有礼");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_qrcode_download:
                synchronized (syncObj) {
                    // If loading failed or is still running, bmp is null and the tap is only
                    // logged.
                    if (bmp == null) {
                        Log.e("ShareQrCodeActivity", "Image is null");
                        return;
                    }

                    if (bmp.isRecycled() || saved) {
                        Log.e("ShareQrCodeActivity", "Image is saved");
                        UIUtil.toastShort(this, "图片已经保存");
                        return;
                    }

                    // A failed save leaves saved false, so the user can tap again. After success,
                    // every later tap hits the branch above.
                    saved = AppUtil.saveImageToGallery(this, bmp);

                    if (saved) {
                        showImageSavedSuccessful();
                    } else {
                        UIUtil.toastShort(this, "图片保存失败");
                    }
                }

                break;
        }
    }

    private void showImageSavedSuccessful() {
        // Neither button callback does anything further.
        CustomAlertDialog.buildBy(this, "图片保存成功，请到图库查看", new CustomAlertDialog.CustomAlertDialogCallback() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }
        }).show();
    }

    private void setupQrcodeView() {
        // A max width and height of 0 tell Volley not to downscale the image. RGB_565 stores 2
        // bytes per pixel with no alpha, half the size of ARGB_8888.
        ImageRequest imageRequest = new ImageRequest(qrCodeUrl, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                UIUtil.dismissLoadingDialog();
                bmp = response;
                qrCodeIv.setImageBitmap(response);
            }
        }, 0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                // On error bmp stays null, so the fallback icon is shown but cannot be saved.
                qrCodeIv.setImageResource(R.drawable.icon);
            }
        });

        UIUtil.showLoadingDialog(this, "加载中...");
        App.getVolleyRequestQueue().add(imageRequest);
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the pixel memory right away. The isRecycled check avoids recycling the
        // same bitmap twice.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }

        super.onDestroy();
    }
}
