/*
 * Full-screen camera for ID-card photos. onCreate registers with EventBus, sizes the preview to
 * the screen minus a 120dp bottom toolbar and computes a centred target frame in dp. When the
 * camera reports it has opened, that frame is drawn on the mask. The shutter converts the frame to
 * picture-pixel size and asks FocusCameraInterface to shoot, tagged with the type extra. Save
 * events then open PhotoConfirmActivity, and use events posted from there close this screen.
 */
package com.torvotra.broker.ui.futures;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.avoscloud.leanchatlib.event.CameraOpenFailEvent;
import com.avoscloud.leanchatlib.event.HandheldPhotoSaveEvent;
import com.avoscloud.leanchatlib.event.HandheldPhotoUseEvent;
import com.avoscloud.leanchatlib.event.OppositePhotoUseEvent;
import com.avoscloud.leanchatlib.event.PhotoSaveEvent;
import com.avoscloud.leanchatlib.event.PositivePhotoUseEvent;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.auth.camera.preview.FocusCameraInterface;
import com.torvotra.broker.ui.auth.camera.preview.FocusCameraSurfaceView;
import com.torvotra.broker.ui.auth.camera.preview.VerticalTextView;
import com.torvotra.broker.ui.base.BaseActivity;
import com.torvotra.broker.ui.common.MaskView;
import com.torvotra.broker.util.DisplayUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import de.greenrobot.event.EventBus;

public class IDCardCameraActivity extends BaseActivity implements FocusCameraInterface.CamOpenOverCallback, View.OnClickListener
{
    /**
     * PhotoConfirmActivity reads TEMP_POSITIVE_IDENTITY_CARD, TEMP_OPPOSITE_IDENTITY_CARD and
     * HANDHELD_IDENTITY_CARD from under FileUtil.initPath(), so these names must match what the
     * capture code writes.
     */
    public static final String OPPOSITE_IDENTITY_CARD = "opposite_identity_card" + ".jpg";
    public static final String POSITIVE_IDENTITY_CARD = "positive_identity_card" + ".jpg";
    public static final String HANDHELD_IDENTITY_CARD = "temp_handheld_identity_card" + ".jpg";
    private static final String TAG = "IDCardCameraActivity";
    public static final String TEMP_OPPOSITE_IDENTITY_CARD = "temp_opposite_identity_card" + ".jpg";
    public static final String TEMP_POSITIVE_IDENTITY_CARD = "temp_positive_identity_card" + ".jpg";
    private TextView cancelTv;
    private ImageButton shutterBtn;
    /**
     * The "type" extra, passed unchanged to doTakePicture and PhotoConfirmActivity.open.
     */
    private String typeNow;
    private VerticalTextView verticalTv;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
     */
    public static void open(Context accountDetailFragment, String type)
    {
        Intent i = new Intent(accountDetailFragment, IDCardCameraActivity.class);
        i.putExtra("type", type);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        accountDetailFragment.startActivity(i);
    }

    private FocusCameraSurfaceView surfaceView = null;
    private MaskView maskView = null;//蒙版

    private float previewRate = -1f;

    /**
     * Set false by CameraOpenFailEvent and back to true in cameraHasOpened. While it is false, the
     * shutter is ignored.
     */
    private Boolean cameraOK = true;
    /**
     * Ensures the camera-failure dialog is shown at most once per activity instance.
     */
    private Boolean hasFailDialogOpen = false;

    /**
     * Frame size in dp. The 300 defaults are replaced in initViewParams.
     */
    private  int DST_CENTER_RECT_WIDTH = 300;
    private  int DST_CENTER_RECT_HEIGHT = 300;
    /**
     * Picture-space size of the frame, computed on the first successful shutter press and then
     * reused.
     */
    private Point rectPictureSize = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Registering before any camera callback lets the onEvent methods receive them. onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_id_card_camera);

        initUI();
        initViewParams();

        // A missing or empty type calls finish, but onCreate still runs to its end with typeNow
        // left null.
        Intent i = getIntent();
        if (i != null)
        {
            String type = i.getStringExtra("type");
            if (!StringUtil.isEmpty(type))
            {
                typeNow = type;
            } else
            {
                finish();
            }
        } else
        {
            finish();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews()
    {

    }

    private void initUI()
    {
        surfaceView = (FocusCameraSurfaceView) findViewById(R.id.camera_surfaceview);
        shutterBtn = (ImageButton) findViewById(R.id.btn_shutter);
        maskView = (MaskView) findViewById(R.id.view_mask);
        cancelTv = (TextView) findViewById(R.id.tv_cancel);
        verticalTv = (VerticalTextView) findViewById(R.id.vertical_tip_tv);

        cancelTv.setOnClickListener(this);
        shutterBtn.setOnClickListener(this);
        maskView.setOnClickListener(this);
    }


    /**
     * Example on a 1080x1920 px screen at density 3: the preview height is 1920-360=1560 px. The
     * frame width is px2dip(1080-180), about 300dp, and its height is px2dip(1920-540), about
     * 460dp. That gives a 30dp margin on each side and 90dp combined above and below inside the
     * preview.
     */
    private void initViewParams()
    {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point p = DisplayUtil.getScreenMetrics(this);
        params.width = p.x;
        params.height = p.y - DisplayUtil.dip2px(this, 120);
        Log.i(TAG, "screen: w = " + p.x + " y = " + p.y);
        previewRate = DisplayUtil.getScreenRate(this); //预览比例
        surfaceView.setLayoutParams(params);

        Point dp = DisplayUtil.getScreenMetrics(this);
        DST_CENTER_RECT_WIDTH = DisplayUtil.px2dip(this, dp.x - DisplayUtil.dip2px(this, 60));
        DST_CENTER_RECT_HEIGHT = DisplayUtil.px2dip(this, dp.y - DisplayUtil.dip2px(this, 180));
    }

    public void onEvent(CameraOpenFailEvent event)
    {
        Log.d(TAG, "CameraOpenFailEvent");
        cameraOK = false;
        if (!hasFailDialogOpen)
        {
            UIUtil.showToastDialog(IDCardCameraActivity.this, "摄像头访问失败，请授权应用使用你的摄像头");
        }
        hasFailDialogOpen = true;
    }

    /**
     * A null or unsuccessful event shows a failure dialog and the user stays on the camera.
     */
    public void onEvent(PhotoSaveEvent event)
    {
        if (event != null && event.success)
        {
            PhotoConfirmActivity.open(this, typeNow);
        } else
        {
            UIUtil.showToastDialog(this, "头像拍照失败");
        }
    }

    public void onEvent(HandheldPhotoSaveEvent event)
    {
        if (event != null && event.success)
        {
            PhotoConfirmActivity.open(this, typeNow);
        } else
        {
            UIUtil.showToastDialog(this, "头像拍照失败");
        }
    }

    /**
     * Each use event is also handled by PhotoConfirmActivity's caller chain: accepting the photo
     * there closes this camera too.
     */
    public void onEvent(PositivePhotoUseEvent event)
    {
        finish();
    }

    public void onEvent(OppositePhotoUseEvent event)
    {
        finish();
    }

    public void onEvent(HandheldPhotoUseEvent event)
    {
        finish();
    }

    /**
     * Converts the dp frame back to pixels and centres it on the mask.
     */
    @Override
    public void cameraHasOpened()
    {
        Log.d(TAG, "cameraHasOpened");
        cameraOK = true;

        if (maskView != null)
        {
            Rect rect = createCenterScreenRect(DisplayUtil.dip2px(this, DST_CENTER_RECT_WIDTH), DisplayUtil.dip2px(this, DST_CENTER_RECT_HEIGHT));
            maskView.setCenterRect(rect);
        }
    }


    /**
     * Maps an on-screen frame size to saved-picture pixels. The picture width is scaled against
     * the preview height and the picture height against the screen width, as if axes are swapped.
     * Example: a 1920x1080 picture on a 1080x1560 preview gives wRate≈1.2308 and hRate=1. A
     * 900x1380 px frame then becomes (900, 1698). The method returns null after showing a dialog
     * when no picture size is available.
     */
    private Point createCenterPictureRect(int w, int h)
    {
        int wSreen = DisplayUtil.getScreenMetrics(this).x;
        int hSreen = DisplayUtil.getScreenMetrics(this).y - DisplayUtil.dip2px(this, 120);
        Point point = FocusCameraInterface.getInstance().doGetPrictureSize();

        if (point == null)
        {
            UIUtil.showToastDialog(IDCardCameraActivity.this, "摄像头访问失败，请授权应用使用你的摄像头");
            return null;
        } else
        {
            int wSavePicture = (int) point.x;
            int hSavePicture = (int) point.y;
            float wRate = (float) (wSavePicture) / (hSreen);
            float hRate = (float) (hSavePicture) / (wSreen);

            int Wf = (int) (w * hRate);
            int Hf = (int) (h * wRate);
            Point p = new Point(Wf, Hf);
            return p;
        }

    }

    /**
     * Example: a 1080 px wide screen with a 1560 px preview and a 900x1380 frame gives
     * x1=540-450=90 and y1=780-690=90. The result is Rect(90, 90, 990, 1470).
     */
    private Rect createCenterScreenRect(int w, int h)
    {
        //拍照区域下方底部工具栏的高度
        int heightPadding = DisplayUtil.dip2px(this, 120);
        int x1 = DisplayUtil.getScreenMetrics(this).x / 2 - (w / 2);
        int y1 = (DisplayUtil.getScreenMetrics(this).y - heightPadding) / 2 - (h / 2);

        int x2 = x1 + w;
        int y2 = h + y1;
        Rect rect = new Rect(x1, y1, x2, y2);
        return rect;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.view_mask:
                // Tapping anywhere on the mask asks the camera to refocus.
                FocusCameraInterface.getInstance().onTouchFocus();
                break;
            case R.id.btn_shutter:
                if (cameraOK)
                {
                    // If the conversion returned null, the field stays null, so the next press
                    // tries again.
                    if (rectPictureSize == null)
                    {
                        rectPictureSize = createCenterPictureRect(DisplayUtil.dip2px(this, DST_CENTER_RECT_WIDTH), DisplayUtil.dip2px(this, DST_CENTER_RECT_HEIGHT));
                    }
                    if (rectPictureSize != null)
                    {
                        FocusCameraInterface.getInstance().doTakePicture(rectPictureSize.x, rectPictureSize.y, typeNow);
                    } else
                    {
                        UIUtil.showToastDialog(this, "摄像头异常，无法进行拍照");
                    }
                }
                break;
        }
    }

}
