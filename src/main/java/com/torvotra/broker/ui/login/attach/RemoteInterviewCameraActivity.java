/*
 * Runs a face-photo check before a remote interview: a camera preview fills the screen except a
 * 120dp strip at the bottom, with a centered capture frame drawn by the mask view. A shutter tap
 * starts a capture. When a successful FaceAuthSaveEvent arrives, three server requests run in
 * order: fetch an upload token, upload the local photo and register it, then ask the server to
 * validate the face. Any failing step resets the button and mask and posts FaceAuthCheckFailEvent,
 * which reveals the alternative-verification link. statusNow keeps the last validation status, so
 * the next shutter tap either resets for a retry, does nothing after success, or starts a new
 * capture.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.event.CameraOpenFailEvent;
import com.avoscloud.leanchatlib.event.FaceAuthCheckFailEvent;
import com.avoscloud.leanchatlib.event.FaceAuthRawSaveEvent;
import com.avoscloud.leanchatlib.event.FaceAuthResetViewEvent;
import com.avoscloud.leanchatlib.event.FaceAuthSaveEvent;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.auth.camera.CameraInterface;
import com.torvotra.broker.ui.auth.camera.preview.CameraSurfaceView;
import com.torvotra.broker.ui.base.BaseActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.common.MaskView;
import com.torvotra.broker.util.DisplayUtil;
import com.torvotra.broker.util.FileUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.ufile.UploadUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * interview视频面试前导页，摄像头预览
 */
public class RemoteInterviewCameraActivity extends BaseActivity implements CameraInterface.CamOpenOverCallback, View.OnClickListener {
    private static final String TAG = "RemoteInterCamera";
    /**
     * Intent extra key for the hint shown in the top message; initUI reads it, and the hint is
     * left unchanged when the extra is absent.
     */
    public static final String AUTH_TIPS = "auth_tips";
    /**
     * File name appended to FileUtil.initPath() to form the local path that uploadImage hands to
     * the uploader.
     */
    public static final String FACE_PIC_NAME = "broker_face_auth_daily.jpg";
    private CameraSurfaceView surfaceView = null;
    private ImageButton shutterBtn;
    private MaskView maskView = null;
    private TextView topMessageTv;
    private TextView identityFailTv;
    private ImageView loadingIv;
    private Animation animation;
    private ImageView errorFaceIv;
    private TextView errorTipTv;


    /**
     * Starts at -1 as "not yet computed"; initViewParams replaces it with the screen rate.
     */
    private float previewRate = -1f;
    /**
     * Cleared by CameraOpenFailEvent and set again by cameraHasOpened; onShutterClick ignores taps
     * while it is false.
     */
    private Boolean cameraOK = true;
    /**
     * Set after the first camera failure and never cleared, so the permission dialog appears at
     * most once per activity instance.
     */
    private Boolean hasFailDialogOpen = false;
    /**
     * Capture frame size in dp; converted with dip2px both for the on-screen mask rect and for the
     * picture-space crop size.
     */
    private int DST_CENTER_RECT_WIDTH = 300;
    private int DST_CENTER_RECT_HEIGHT = 300;
    /**
     * Frame size in picture pixels, computed lazily on the first capture and reused afterwards; it
     * stays null while the camera reports no picture size, so the next tap tries again.
     */
    private Point rectPictureSize = null;
    /**
     * "0" means idle; after validation it holds the server's status string, and the reset event or
     * a retry tap puts it back to "0".
     */
    private String statusNow = "0";//状态码

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context; the default hint is
     * passed as the AUTH_TIPS extra.
     */
    public static void openTypeRemoteInterview(Context context) {
        Intent intent = new Intent(context, RemoteInterviewCameraActivity.class);
        intent.putExtra(AUTH_TIPS, "请拍摄您的正面照验证您的身份");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before any view work means events posted during setup are delivered;
        // onDestroy unregisters to balance this.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_remote_interview_camera);
        // initUI must run before initViewParams, which reads the layout params of the surface view
        // that initUI looks up.
        initUI();
        initViewParams();
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        XLog.d("http onDestroy");
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide-bottom pair replaces the default exit transition.
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    private void initUI() {
        surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceview);

        shutterBtn = (ImageButton) findViewById(R.id.btn_shutter);
        maskView = (MaskView) findViewById(R.id.view_mask);
        topMessageTv = (TextView) findViewById(R.id.top_message_tv);
        identityFailTv = (TextView) findViewById(R.id.tv_face_identity_fail);//验证失败时的
        loadingIv = (ImageView) findViewById(R.id.iv_loading);//拍照之后的加载状态
        errorFaceIv = (ImageView) findViewById(R.id.error_face_iv);//错误后的显示图片
        errorTipTv = (TextView) findViewById(R.id.error_message_tv);//错误后的提示语

        identityFailTv.setOnClickListener(this);
        shutterBtn.setOnClickListener(this);

        // The rotating loading animation is prepared once here; onShutterClick reloads it only if
        // it is null.
        animation = AnimationUtils.loadAnimation(this, R.anim.roatate_button);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);

        Intent intent = getIntent();
        if (intent != null) {
            String tips = intent.getStringExtra(AUTH_TIPS);
            if (tips != null) {
                topMessageTv.setText(tips);
            }
        }

        initTopMessageMargin();
    }

    private void initViewParams() {
        // The preview height is the screen height minus 120dp. createCenterScreenRect,
        // createCenterPictureRect and initTopMessageMargin subtract the same 120dp so that the
        // mask frame, the crop size and the hint line up with this preview area.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point p = DisplayUtil.getScreenMetrics(this);
        params.width = p.x;
        params.height = p.y - DisplayUtil.dip2px(this, 120.0F);
        Log.i(TAG, "screen: w = " + p.x + " y = " + p.y);
        previewRate = DisplayUtil.getScreenRate(this); //默认全屏的比例预览
        surfaceView.setLayoutParams(params);
    }

    private void initTopMessageMargin() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The gap above the frame is half the preview height minus half the frame height. For
        // example, a 1800px preview and a 900px frame (300dp at density 3) give 900 - 450 = 450;
        // then 450 / 5 * 2 = 180px top margin. The integer division by 5 runs before the
        // multiplication by 2.
        int marginTop = (DisplayUtil.getScreenMetrics(this).y - DisplayUtil.dip2px(this, 120.0F)) / 2 - DisplayUtil.dip2px(this, DST_CENTER_RECT_HEIGHT) / 2;
        params.setMargins(DisplayUtil.dip2px(this, 10), marginTop / 5 * 2, DisplayUtil.dip2px(this, 10), 0);
        topMessageTv.setLayoutParams(params);
    }

    /**
     * Returns the UI to the idle capture state: stops and hides the spinner, hides the error image
     * and text, and shows the top hint again. Each view is null-checked before use.
     */
    private void resetButton() {
        if (shutterBtn != null) {
            shutterBtn.setImageResource(R.drawable.authentication_loading_bg);
        }
        if (loadingIv != null) {
            loadingIv.clearAnimation();
            loadingIv.setVisibility(View.GONE);
        }
        if (errorFaceIv != null) {
            errorFaceIv.setVisibility(View.GONE);
        }
        if (errorTipTv != null) {
            errorTipTv.setVisibility(View.GONE);
            errorTipTv.setText("");
        }
        if (topMessageTv != null) {
            topMessageTv.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Blocks further shutter taps and shows the camera permission dialog only the first time a
     * failure arrives.
     */
    public void onEvent(final CameraOpenFailEvent event) {
        XLog.d("CameraOpenFailEvent");
        cameraOK = false;
        if (!hasFailDialogOpen) {
            UIUtil.showToastDialog(this, "摄像头访问失败，请授权应用使用你的摄像头");
        }
        hasFailDialogOpen = true;
    }

    /**
     * 头像保存,进行上传流程
     *
     * @param event
     */
    public void onEvent(final FaceAuthSaveEvent event) {
        // A successful save starts the upload chain. Otherwise the UI is restored and the fail
        // event shows the alternative-verification link.
        if (event != null && event.success) {
            requestUploadKey();
        } else {
            UIUtil.showToastDialog(this, "头像拍照失败");
            resetButton();
            if (maskView != null) {
                maskView.resetView();
            }
            EventBus.getDefault().post(new FaceAuthCheckFailEvent());
        }
    }


    /**
     * Mask status 1 marks a successfully saved raw frame; any failure or null event sets status 0.
     */
    public void onEvent(final FaceAuthRawSaveEvent event) {
        if (event != null && event.success) {
            maskView.setStatus(1);
        } else {
            maskView.setStatus(0);
        }
    }

    public void onEvent(final FaceAuthResetViewEvent event) {
        if (maskView != null) {
            maskView.resetView();
        }
        resetButton();
        // Clearing the status here means the next shutter tap takes the normal capture branch.
        statusNow = "0";

    }

    public void onEvent(final FaceAuthCheckFailEvent event) {
        // Only makes the link visible; no code in this activity hides it again.
        identityFailTv.setVisibility(View.VISIBLE);//验证失败时的“其他方式验证”
    }

    /**
     * 请求上传key
     */
    private void requestUploadKey() {
        // The first step of the chain: a token-only request whose "data" object holds at least the
        // bucket and key used by the later steps.
        String uploadUrl = App.BASE_URL + "sysattachment/ucloudtoken";
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        App.doVolleyRequest(uploadUrl, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String desc, JSONObject resultJObj) {
                try {
                    if (code == 0) {
                        // getJSONObject throws when "data" is missing, which lands in the catch
                        // below and is handled like a non-zero code.
                        JSONObject object = resultJObj.getJSONObject("data");
                        uploadImage(object.toString());
                    } else {
                        resetButton();
                        maskView.resetView();
                        EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                        UIUtil.toastShort(RemoteInterviewCameraActivity.this, R.string.network_internet_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    resetButton();
                    maskView.resetView();
                    EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                    UIUtil.toastShort(RemoteInterviewCameraActivity.this, R.string.network_internet_error);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                resetButton();
                maskView.resetView();
                EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                UIUtil.toastShort(RemoteInterviewCameraActivity.this, R.string.network_internet_error);
            }
        });
    }

    /**
     * 上传到云端的keyStr
     * @param keyStr
     */
    private void uploadImage(final String keyStr) {
        final JSONObject keyObject;
        try {
            keyObject = new JSONObject(keyStr);
            // The key object is enriched with the local file path and a bucket-host URL. The whole
            // object is then serialized both as the uploader's argument and as the input to
            // savePic, which reads bucket and key back out of it.
            keyObject.put("filePath", FileUtil.initPath() + FACE_PIC_NAME);
            keyObject.put("url", "https://" + keyObject.optString("bucket") + ".ufile.ucloud.cn/" + keyObject.optString("key"));
            XLog.d(keyObject.toString());
            UploadUtil uploadUtil = new UploadUtil(new UploadUtil.OnUploadListener() {
                @Override
                public void onSuc(String result) {
                    // The same enriched JSON is passed on, so each later request rebuilds its
                    // bucket/key fields from this one string.
                    savePic(keyObject.toString());
                }

                @Override
                public void onFail(int code) {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(RemoteInterviewCameraActivity.this, "文件上传失败");
                    resetButton();
                    maskView.resetView();
                    EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                }
            });
            uploadUtil.execute(keyObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            resetButton();
            maskView.resetView();
            EventBus.getDefault().post(new FaceAuthCheckFailEvent());
            UIUtil.toastShort(RemoteInterviewCameraActivity.this, R.string.network_internet_error);
        }
    }

    /**
     * Registers the uploaded file under fileType "1102" using the bucket and key from the upload
     * step. Only code 0 moves on to face validation; any other code or a network error ends the
     * chain with the failure reset.
     */
    private void savePic(final String keyStr) {
        String saveUrl = App.BASE_URL + "buser/saveregisterfile";
        JSONObject jsonObject = new JSONObject();
        JSONObject requJobj = null;
        try {
            requJobj = new JSONObject(keyStr);
            NetUtil.addToken(jsonObject);
            jsonObject.put("fileType", "1102");
            jsonObject.put("bucket", requJobj.optString("bucket"));
            jsonObject.put("key", requJobj.optString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(saveUrl, jsonObject, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String desc, JSONObject resultJObj) {
                if (code == 0) {
                    // Forwards the unchanged key string so faceValiate sends the same bucket and
                    // key.
                    faceValiate(keyStr);
                } else {
                    UIUtil.showToastDialog(RemoteInterviewCameraActivity.this, "照片上传失败");
                    resetButton();
                    maskView.resetView();
                    EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.showToastDialog(RemoteInterviewCameraActivity.this, "照片上传失败");
                resetButton();
                maskView.resetView();
                EventBus.getDefault().post(new FaceAuthCheckFailEvent());
            }
        });

    }

    /**
     * 人脸识别面试
     */
    private void faceValiate(final String keyStr) {
        // The last step of the chain: asks the server to validate the uploaded face and reads
        // face_signin_status and face_signin_tips from "data". A missing body, missing "data",
        // non-zero code or network error all end in the same reset-and-fail path.
        String saveUrl = App.BASE_URL + "interview/facevalidate";
        JSONObject jsonObject = new JSONObject();
        JSONObject requJobj = null;
        try {
            requJobj = new JSONObject(keyStr);
            NetUtil.addToken(jsonObject);
            jsonObject.put("bucket", requJobj.optString("bucket"));
            jsonObject.put("key", requJobj.optString("key"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        App.doVolleyRequest(saveUrl, jsonObject, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String desc, JSONObject resultJObj) {
                // Dismissed on every success response, before the code is checked.
                UIUtil.dismissLoadingDialog();
                if (code == 0) {
                    if (resultJObj != null) {
                        JSONObject dataObject = resultJObj.optJSONObject("data");
                        if (dataObject != null) {
                            XLog.d(dataObject.toString());
                            String face_tips = dataObject.optString("face_signin_tips");
                            String face_status = dataObject.optString("face_signin_status");
                            faceValidateCheckStatus(face_status, face_tips);
                        } else {
                            resetButton();
                            maskView.resetView();
                            EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                        }
                    } else {
                        resetButton();
                        maskView.resetView();
                        EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                    }
                } else {
                    resetButton();
                    maskView.resetView();
                    EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                resetButton();
                maskView.resetView();
                EventBus.getDefault().post(new FaceAuthCheckFailEvent());
            }
        });

    }

    /**
     * Stops the spinner, then branches on the status. "2" shows the success state and moves on.
     * Any other value shows the server's tip in the error view, switches the button to its retry
     * image and posts the fail event.
     */
    private void faceValidateCheckStatus(String status, String tip) {//根据不同状态码对View进行处理
        loadingIv.clearAnimation();
        loadingIv.setVisibility(View.GONE);
        if ("2".equals(status)) {//验证成功跳转到密码验证页
            shutterBtn.setImageResource(R.drawable.authentication_ok);
            maskView.setStatus(2);

            // Opens password verification and closes this screen, so no further capture is
            // possible here.
            VerifyPasswordActivity.startMe(this);
            finish();
        } else {
            topMessageTv.setVisibility(View.GONE);//验证失败时，隐藏顶部提示，显示错误提示View
            shutterBtn.setImageResource(R.drawable.authentication_again);
            maskView.setStatus(3);
            errorTipTv.setVisibility(View.VISIBLE);
            errorTipTv.setText(tip);
            errorFaceIv.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new FaceAuthCheckFailEvent());//这里出现验证失败，底部TextView显示
        }

        // Stored even on success, so a stray shutter tap afterwards hits the early return in
        // onShutterClick.
        statusNow = status;
    }


    @Override
    public void cameraHasOpened() {
        cameraOK = true;
        if (maskView != null) {
            // Sets the mask's cut-out to the frame centered in the preview area, in screen pixels,
            // once the camera reports it is open.
            Rect screenCenterRect = createCenterScreenRect(DisplayUtil.dip2px(this, DST_CENTER_RECT_WIDTH), DisplayUtil.dip2px(this, DST_CENTER_RECT_HEIGHT));
            maskView.setCenterRect(screenCenterRect);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_shutter:
                onShutterClick();
                break;
            case R.id.tv_face_identity_fail:
                // Leaves the face check for the alternative verification screen and closes this
                // one.
                InterviewOtherWayActivity.startMe(RemoteInterviewCameraActivity.this);
                finish();
                break;
        }
    }


    private void onShutterClick() {
        // Taps are ignored while the camera is unavailable or before the views exist.
        if (!cameraOK || loadingIv == null || maskView == null || shutterBtn == null) {
            return;
        }

        // 正在上传过程中不允许进行拍照，频繁点击有可能导致bug
        // 重新拍照: 1.正在拍照中不允许进行拍照; 2.所有情况，在加载loading时不可进行任何操作
        if (loadingIv.getVisibility() != View.GONE) {
            // A visible spinner means a capture or upload is still pending, so the tap is refused.
            UIUtil.toastShort(this, "拍照并上传中...");
            return;
        }

        if ("-8".equals(statusNow) || "-6".equals(statusNow) || "-2".equals(statusNow) || "-5".equals(statusNow) ||
                "-1".equals(statusNow) || "-4".equals(statusNow) || "-7".equals(statusNow) || "3".equals(statusNow)) {
            // After a failure status the tap only restores the idle state and takes no picture;
            // the following tap starts a fresh capture. A status outside this list other than "2"
            // falls through to a capture.
            maskView.resetView();
            shutterBtn.setImageResource(R.drawable.authentication_loading_bg);
            statusNow = "0";
            resetButton();
        } else if ("2".equals(statusNow)) {
            //成功时不做处理
            return;
        } else {
            //正常拍摄流程
            // 加载
            if (animation == null) {
                animation = AnimationUtils.loadAnimation(this, R.anim.roatate_button);
                LinearInterpolator lir = new LinearInterpolator();
                animation.setInterpolator(lir);
            }
            loadingIv.setVisibility(View.VISIBLE);
            loadingIv.startAnimation(animation);
            shutterBtn.setImageResource(R.drawable.authentication_loading_bg);
            // 添加获取相机对应的坐标
            if (rectPictureSize == null) {
                // Computed on the first capture rather than at startup because it needs the
                // camera's picture size.
                rectPictureSize = createCenterPictureRect(DisplayUtil.dip2px(this, DST_CENTER_RECT_WIDTH), DisplayUtil.dip2px(this, DST_CENTER_RECT_HEIGHT));
            }

            if (rectPictureSize != null) {
                // The frame size in picture pixels is passed so the camera side can crop the saved
                // photo to the frame.
                CameraInterface.getInstance().doTakePicture(rectPictureSize.x, rectPictureSize.y);
            } else {
                // Reached when the camera gives no picture size; createCenterPictureRect has
                // already shown the permission dialog, and this adds a second message and restores
                // the idle UI.
                UIUtil.showToastDialog(RemoteInterviewCameraActivity.this, "摄像头异常，无法进行拍照");
                resetButton();
            }
        }
    }

    /**
     * 获取目标拍照的角标对应屏幕的位置
     *
     * @param w px
     * @param h px
     * @return Point
     */
    private Point createCenterPictureRect(int w, int h) {
        // Scales the on-screen frame into picture pixels. Picture width and height are swapped
        // because the saved bitmap is rotated relative to the screen. For example, a 1080px-wide
        // screen, a 1800px preview height and a picture size of x=1920, y=1080 give rates
        // 1080/1080 = 1.0 and 1920/1800 ≈ 1.067, so a 900x900 frame becomes 900x960.
        int wScreen = DisplayUtil.getScreenMetrics(this).x;
        int hScreen = DisplayUtil.getScreenMetrics(this).y - DisplayUtil.dip2px(this, 120.0F);
        Point pictureSize = CameraInterface.getInstance().doGetPrictureSize();
        if (pictureSize == null) {
            UIUtil.showToastDialog(this, "摄像头访问失败，请授权应用使用你的摄像头");
            return null;
        }

        int wSavePicture = pictureSize.y;//截取的Bitmap的宽高和设置的Camera拍照后Bitmap宽高是相反的
        int hSavePicture = pictureSize.x;
        float wRate = (float) wSavePicture / (float) wScreen;
        float hRate = (float) hSavePicture / (float) hScreen;
        int wRectPicture = (int) ((float) w * wRate);
        int hRectPicture = (int) ((float) h * hRate);
        return new Point(wRectPicture, hRectPicture);
    }


    /**
     * 获取屏幕中心预览的角标
     *
     * @param w px
     * @param h px
     * @return
     */
    private Rect createCenterScreenRect(int w, int h) {
        // Centers a w×h rect in the preview area (full width, screen height minus 120dp). For
        // example, width 1080 and w=900 give left 90 and right 990; a 1800px preview and h=900
        // give top 450 and bottom 1350.
        int offsetHeight = DisplayUtil.dip2px(this, 120.0F);
        int left = DisplayUtil.getScreenMetrics(this).x / 2 - w / 2;
        int top = ((DisplayUtil.getScreenMetrics(RemoteInterviewCameraActivity.this).y - offsetHeight) / 2 - h / 2);
        int right = left + w;
        int bottom = top + h;
        return new Rect(left, top, right, bottom);
    }


}
