/*
 * Runs the face sign-in screen. It sizes a camera preview above a 120dp bottom strip and overlays
 * a mask with a centred square. On a shutter press it asks CameraInterface for a picture at a size
 * mapped from that square. When FaceAuthSaveEvent reports a successful save, it runs a three-step
 * network chain: it fetches upload credentials, uploads the saved jpg, and then reports the bucket
 * and key to the sign-in endpoint, whose status drives checkIdentityStatus. The cameraOK flag,
 * statusNow and the loading icon's visibility together decide what a shutter press does. Failure
 * paths reset the UI and post FaceAuthCheckFailEvent, which this activity also receives and
 * counts, so the alternate identity option appears from the second failure on.
 */
package com.torvotra.broker.ui.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.torvotra.broker.service.CheckEvent;
import com.torvotra.broker.service.CloseFaceEvent;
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

public class CameraActivity extends BaseActivity implements CameraInterface.CamOpenOverCallback,View.OnClickListener{

    private static final String TAG = "CameraActivity";
    private CameraSurfaceView surfaceView = null;//摄像头显示控件
    private ImageButton shutterBtn;//拍照按钮
    private ImageView loadingIv; //loading图标
    private MaskView maskView = null;//蒙层
    private float previewRate = -1f;
    /**
     * Incremented once per non-null FaceAuthCheckFailEvent and never decreased here, so once the
     * alternate identity option is shown it stays visible for the life of the activity.
     */
    private int failCount = 0; //身份验证失败次数
    /**
     * Set false by CameraOpenFailEvent and true again by cameraHasOpened; onShutterClick does
     * nothing at all while it is false.
     */
    private Boolean cameraOK = true;
    private TextView topMessageTv;//顶部文字提示
    private ImageView errorFaceIv; //上传后识别错误
    private TextView changeAccountTv; //切换账号
    private TextView identityFailTv;//身份验证失败
    private TextView errorTipTv; //错误码提示
    /**
     * Once set, later camera-failure events skip the dialog; nothing in this class clears it, so
     * at most one dialog appears per activity instance.
     */
    private Boolean hasFailDialogOpen = false;

    /**
     * Sizes are in dp and are always passed through dip2px before use, in the mask rect, the
     * picture size and the top-message margin, so all three stay describing the same square.
     */
    private int DST_CENTER_RECT_WIDTH = 300;//框宽度
    private int DST_CENTER_RECT_HEIGHT = 300;//框高度

    //点击时的位图
    private Point rectPictureSize = null;

    public static final String FACE_PIC_NAME_RAW = "broker_face_auth_daily_raw.jpg";
    /**
     * uploadImage builds the upload path from a literal with this same name, so renaming this
     * constant alone does not change which file is uploaded.
     */
    public static final String FACE_PIC_NAME = "broker_face_auth_daily.jpg";
    public static final String AUTH_TIPS = "auth_tips";
    private Animation animation; //拍照后转轮动画
    /**
     * Holds the last status from checkIdentityStatus, starting at "0" and reset to "0" by
     * FaceAuthResetViewEvent or a reset click; "1" or "3" turns the next shutter press into a
     * reset, and "2" makes presses do nothing.
     */
    private String statusNow = "0";

    /**
     * The NEW_TASK flag lets this be started from a non-Activity context; the tips text replaces
     * the top message in initUI.
     */
    public static void open(final Context context, final String tips){
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(AUTH_TIPS, tips);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered only in onDestroy, so events keep arriving while
        // another activity covers this one, e.g. the reset posted from
        // IdentityAuthenticationActivity.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_camera);
        initUI();
        initViewParams();
        shutterBtn.setOnClickListener(this);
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
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every finish, including the one triggered by CloseFaceEvent, plays the slide-bottom
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
    }

    /**
     * Left empty; views are bound in initUI from onCreate instead.
     */
    @Override
    protected void initViews() {

    }

    /************************************************
     * 函数功能：初始化UI界面
     ***********************************************/
    private void initUI(){
        surfaceView = (CameraSurfaceView)findViewById(R.id.camera_surfaceview);
        shutterBtn = (ImageButton)findViewById(R.id.btn_shutter);
        maskView = (MaskView)findViewById(R.id.view_mask);
        topMessageTv = (TextView) findViewById(R.id.top_message_tv);
        changeAccountTv = (TextView) findViewById(R.id.tv_switch_account);
        identityFailTv = (TextView) findViewById(R.id.tv_face_identity_fail);
        loadingIv = (ImageView)findViewById(R.id.iv_loading);
        errorFaceIv = (ImageView) findViewById(R.id.error_face_iv);
        errorTipTv = (TextView) findViewById(R.id.error_message_tv);

        changeAccountTv.setOnClickListener(this);
        identityFailTv.setOnClickListener(this);

        // Loaded once here; onShutterClick reloads it only if it is null.
        animation = AnimationUtils.loadAnimation(this, R.anim.roatate_button);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);  //匀速旋转

        Intent intent=getIntent();
        // The tips extra is optional; when it is absent the layout's own text stays in
        // topMessageTv.
        if(intent!=null){
           String tips= intent.getStringExtra(AUTH_TIPS);
            if(tips!=null)
                  topMessageTv.setText(tips);
        }
        initTopMessageMargin();
    }

    /************************************************
     * 函数功能：根据屏幕大小变化预览界面大小
     ***********************************************/
    private void initViewParams(){
        // The preview fills the width and the screen height minus 120dp, e.g. a 1080x1920 screen
        // at density 3 gives 1080x1560px. The same 120dp offset is repeated in
        // initTopMessageMargin, createCenterPictureRect and createCenterScreenRect, so those stay
        // aligned with this area.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point p = DisplayUtil.getScreenMetrics(this);
        params.width = p.x;
        params.height = p.y - DisplayUtil.dip2px(this, 120);
        Log.i(TAG, "screen: w = " + p.x + " y = " + p.y);
        previewRate = DisplayUtil.getScreenRate(this); //默认全屏的比例预览
        surfaceView.setLayoutParams(params);
    }

    /************************************************
     * 计算顶部文字提示的边距
     ***********************************************/
    private void initTopMessageMargin(){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This is the gap from the preview top to the top of the centred square. With the example
        // above and a 900px square it is 1560/2 - 900/2 = 330px, and 330/5*2 = 132px places the
        // text two fifths of the way down that gap; dividing before multiplying truncates first.
        int marginTop = (DisplayUtil.getScreenMetrics(this).y - DisplayUtil.dip2px(this, 120)) / 2 - DisplayUtil
                .dip2px(this, DST_CENTER_RECT_HEIGHT)/2;
        params.setMargins(DisplayUtil.dip2px(this, 10), marginTop / 5 * 2, DisplayUtil.dip2px(this, 10), 0);
        topMessageTv.setLayoutParams(params);
    }

    /************************************************
     * activity状态结束变化重置
     ***********************************************/
    private void resetButton(){
        // Restores the idle shutter icon and hides the spinner and error views. It leaves
        // statusNow and the mask alone, so callers reset those separately; the null checks keep it
        // usable from any event callback.
        if (shutterBtn!=null)
            shutterBtn.setImageResource(R.drawable.authentication_btn);
        if (loadingIv!=null) {
            loadingIv.clearAnimation();
            loadingIv.setVisibility(View.GONE);
        }
        if (errorFaceIv!=null)
            errorFaceIv.setVisibility(View.GONE);
        if (errorTipTv!=null)
        {
            errorTipTv.setVisibility(View.GONE);
            errorTipTv.setText("");
        }
    }

    /*****************EventBus*******************/

    /************************************************
     * EventBus:摄像头访问失败
     ***********************************************/
    public void onEvent(CameraOpenFailEvent event){
        XLog.d("CameraOpenFailEvent");
        cameraOK = false;
        // Only the first camera-failure event shows the dialog; repeats are silent.
        if (!hasFailDialogOpen) {
            UIUtil.showToastDialog(this,"摄像头访问失败，请授权应用使用你的摄像头");
        }
        hasFailDialogOpen = true;
    }

    /************************************************
     * EventBus:本地存储后，传递上传状态
     ***********************************************/
    public void onEvent(FaceAuthSaveEvent event) {
        // A null event counts as failure. The posted FaceAuthCheckFailEvent is delivered back to
        // this activity too, raising failCount.
        if (event != null && event.success) {
            requestUploadKey(); //开始上传文件
        } else {
            UIUtil.toastShort(this,"头像拍照失败");
            resetButton();
            if(maskView!=null)
                maskView.resetView();
            EventBus.getDefault().post(new FaceAuthCheckFailEvent());
        }
    }


    /************************************************
     * EventBus:拍照预览集合点效果
     ***********************************************/
    public void onEvent(FaceAuthRawSaveEvent event) {
        // A null event is treated like an unsuccessful save and sets the mask to status 0.
        if (event != null && event.success) {
            maskView.setStatus(1);
        } else {
            maskView.setStatus(0);
        }
    }

    /************************************************
     * EventBus:身份重置
     ***********************************************/
    public void onEvent(FaceAuthResetViewEvent event) {
        // Posted by IdentityAuthenticationActivity before it returns here; with statusNow back at
        // "0" the next shutter press takes a new picture.
        if (maskView!=null)
            maskView.resetView();
        resetButton();
        statusNow = "0";
    }

    /************************************************
     * EventBus: 身份验证失败次数
     ***********************************************/
    public void onEvent(FaceAuthCheckFailEvent event) {
        if (event != null) {
            ++failCount;
        }
        // The check runs even for a null event, but only a count above 1, i.e. the second failure
        // onward, shows the option.
        if (failCount > 1&&identityFailTv!=null) {
            identityFailTv.setVisibility(View.VISIBLE);
        }
    }

    /**************方法事件********************/
    /************************************************
     * 1. 获取文件上传token
     ***********************************************/
    private void requestUploadKey(){

        // Step 1: the request body carries only the token added by NetUtil.addToken, and the
        // response's "data" object is passed on as a JSON string to uploadImage.
        String uploadUrl = App.BASE_URL + "sysattachment/ucloudtoken";
        final JSONObject object= new JSONObject();
        NetUtil.addToken(object);
        App.doVolleyRequest(uploadUrl, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                try {
                    // A missing "data" object makes getJSONObject throw, which lands in the catch
                    // below and takes the same reset, count and toast path as a non-zero code.
                    if (code == 0) {
                        XLog.d("获取upload key成功");
                        JSONObject object=resultJObj.getJSONObject("data");
                        uploadImage(object.toString());
                    } else {
                        // 接口返回失败
                        resetButton();
                        maskView.resetView();
                        EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                        UIUtil.toastShort(CameraActivity.this, R.string.network_internet_error);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON解析异常
                    resetButton();
                    maskView.resetView();
                    EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                    UIUtil.toastShort(CameraActivity.this, R.string.network_internet_error);

                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                // 网络连接异常
                resetButton();
                maskView.resetView();
                EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                UIUtil.toastShort(CameraActivity.this, R.string.network_internet_error);
            }
        });

    }


    /************************************************
     * 2. 上传storage
     ***********************************************/
    private void uploadImage(String keyStr){
        try{
            // keyStr is the credential object from step 1. It is extended with the local file path
            // and an upload URL composed from its bucket and key fields, and the whole object's
            // JSON text is then handed to UploadUtil. optString yields an empty string for an
            // absent field, so no exception is raised here for missing bucket or key.
            final JSONObject keyObject = new JSONObject(keyStr);
            keyObject.put("filePath", FileUtil.initPath() + "broker_face_auth_daily.jpg");
            keyObject.put("url", "https://"+keyObject.optString("bucket") + ".ufile.ucloud.cn/" + keyObject.optString("key"));
            XLog.d(keyObject.toString());
            UploadUtil uploadUtil = new UploadUtil(new UploadUtil.OnUploadListener() {
                @Override
                public void onSuc(String response) {//上传成功
                    XLog.d("文件上传成功");
                    // The object passed on still holds bucket and key, which step 3 reads back
                    // out.
                    onUploadSuccess(keyObject.toString());
                }
                @Override
                public void onFail(int statusCode) {
                    // This path also dismisses the loading dialog and shows two toasts, one
                    // specific and one generic.
                    UIUtil.dismissLoadingDialog();
                    UIUtil.toastShort(CameraActivity.this,"文件上传失败");
                    resetButton();
                    maskView.resetView();
                    EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                    UIUtil.toastShort(CameraActivity.this, R.string.network_internet_error);

                }
            });
            uploadUtil.execute(keyObject.toString());

        }catch (JSONException e){
            e.printStackTrace();
            resetButton();
            maskView.resetView();
            EventBus.getDefault().post(new FaceAuthCheckFailEvent());
            UIUtil.toastShort(CameraActivity.this, R.string.network_internet_error);

        }
    }

    /************************************************
     * 3. 上传成功
     ***********************************************/
    private void onUploadSuccess(String keyStr){
        // Step 3: reports the uploaded object's bucket and key. If parsing keyStr throws, the
        // request is still sent with whatever fields were added before the exception.
        String saveUrl = App.BASE_URL + "system/facesignin";
        final JSONObject jsonObject = new JSONObject();
        try {
            JSONObject requJobj = new JSONObject(keyStr);
            NetUtil.addToken(jsonObject);
            jsonObject.put("bucket", requJobj.optString("bucket"));
            jsonObject.put("key", requJobj.optString("key"));

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        App.doVolleyRequest(saveUrl, jsonObject, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                // 回调成功
                XLog.d("回调通知成功");
                // The loading dialog is dismissed whatever the code.
                UIUtil.dismissLoadingDialog();
                // Only code 0 with a non-null data object reaches checkIdentityStatus; every other
                // branch resets the UI and counts a failure without a toast.
                if (code == 0)
                {
                    if (resultJObj != null)
                    {
                        JSONObject dataObject = resultJObj.optJSONObject("data");
                        if (dataObject != null)
                        {
                            XLog.d(dataObject.toString());
                            String face_tips = dataObject.optString("face_signin_tips"); //人脸识别状态描述
                            String face_tips2 = dataObject.optString("face_signin_tips2"); //错误提示描述
                            // A missing status comes back as an empty string, which matches no
                            // case in checkIdentityStatus, so it only resets the mask and counts a
                            // failure.
                            String face_status = dataObject.optString("face_signin_status"); //人脸识别状态
                            checkIdentityStatus(face_status, face_tips, face_tips2);
                        }
                        else {
                            resetButton();
                            maskView.resetView();
                            EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                        }
                    }
                    else
                    {
                        // 返回数据为空
                        resetButton();
                        maskView.resetView();
                        EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                    }

                } else
                {
                    // 接口返回失败
                    resetButton();
                    maskView.resetView();
                    EventBus.getDefault().post(new FaceAuthCheckFailEvent());
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                // 回调失败
                XLog.d("回调通知失败");
                resetButton();
                maskView.resetView();
                EventBus.getDefault().post(new FaceAuthCheckFailEvent());
            }
        });

    }

    /************************************************
     * 4.上传后 根据状态，完成收尾工作
     ***********************************************/
    private void checkIdentityStatus(String status, String tip, String tip2){
        // The spinner is stopped for every status, and the top message is replaced by tip even
        // when it is empty.
        loadingIv.clearAnimation();
        loadingIv.setVisibility(View.GONE);
        if (topMessageTv!=null)
            topMessageTv.setText(tip);

        // Statuses 1 to 4 are final outcomes. Status 4 shows the retry icon and the alternate
        // option without counting a failure. Statuses 1 and 3 show tip2 with the error face and
        // count one. Status 2 posts CheckEvent(2, 1) and then CloseFaceEvent, which finishes this
        // activity and IdentityAuthenticationActivity if it is registered.
        if (("1".equals(status)||"2".equals(status)||"3".equals(status)||"4".equals(status))){
            // 身份验证失败或成功时
            if ("4".equals(status)){
                //显示去认证按钮
                shutterBtn.setImageResource(R.drawable.authentication_again);
                identityFailTv.setVisibility(View.VISIBLE);
                maskView.setStatus(3);
            }else
            if ("1".equals(status)) {
                //认证失败
                shutterBtn.setImageResource(R.drawable.authentication_again);
                maskView.setStatus(3);
                errorTipTv.setVisibility(View.VISIBLE);
                errorTipTv.setText(tip2);
                errorFaceIv.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new FaceAuthCheckFailEvent());

            }else
            if ("2".equals(status))
            {
                //认证成功
                shutterBtn.setImageResource(R.drawable.authentication_ok);
                maskView.setStatus(2);

                EventBus.getDefault().post(new CheckEvent(2, 1));  //跳转验证成功页面
                EventBus.getDefault().post(new CloseFaceEvent());
            }
            else
            if ("3".equals(status))
            {
                //失败时
                shutterBtn.setImageResource(R.drawable.authentication_again);
                maskView.setStatus(3);
                errorTipTv.setVisibility(View.VISIBLE);
                errorTipTv.setText(tip2);
                errorFaceIv.setVisibility(View.VISIBLE);
                EventBus.getDefault().post(new FaceAuthCheckFailEvent());
            }

        }else{
            // Any other status, listed or not, resets the mask and counts a failure. The listed
            // negative codes also restore the idle icon and toast a specific message, while error
            // views shown by an earlier attempt are left as they were.
            if ("-7".equals(status)) {
                shutterBtn.setImageResource(R.drawable.authentication_btn);
                UIUtil.toastShort(this, "刷脸大头照上传失败");
            }else if ("-4".equals(status)) {
                shutterBtn.setImageResource(R.drawable.authentication_btn);
                UIUtil.toastShort(this, "基准大头照没有上传");
            }else if ("-1".equals(status)) {
                shutterBtn.setImageResource(R.drawable.authentication_btn);
                UIUtil.toastShort(this, "没有有效的基准照");
            }else if ("-5".equals(status)) {
                shutterBtn.setImageResource(R.drawable.authentication_btn);
                UIUtil.toastShort(this, "没有找到基准大头照地址");
            }else if ("-2".equals(status)) {
                shutterBtn.setImageResource(R.drawable.authentication_btn);
                UIUtil.toastShort(this, "没有有效的大头照");
            }else if ("-6".equals(status)) {
                shutterBtn.setImageResource(R.drawable.authentication_btn);
                UIUtil.toastShort(this, "没有找到自拍大头照地址");
            }
            maskView.resetView();
            EventBus.getDefault().post(new FaceAuthCheckFailEvent());
        }
        // Stored after the UI update so the next onShutterClick can branch on it; status "4" falls
        // through there to taking a new picture.
        statusNow = status;
    }

    /************************************************
     * 相机渲染完毕后调用初始化截屏方法
     ***********************************************/
    @Override
    public void cameraHasOpened() {
        XLog.d("cameraHasOpened");
        // Clears a previous camera-open failure so the shutter works again, and gives the mask the
        // same centred rect used for the picture crop.
        cameraOK = true;

        if (maskView!=null)
        {
            Rect screenCenterRect = createCenterScreenRect(DisplayUtil.dip2px(this, DST_CENTER_RECT_WIDTH),
                    DisplayUtil.dip2px(this, DST_CENTER_RECT_HEIGHT));
            maskView.setCenterRect(screenCenterRect);
        }
    }

    /************************************************
     * 按钮点击
     ***********************************************/
    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.tv_switch_account:
                //切换账号
                Intent intent = new Intent(this, SwitchAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_shutter://点击拍照
                onShutterClick();
                break;
            case R.id.tv_face_identity_fail:
                Intent intent_identity_fail = new Intent(this,IdentityAuthenticationActivity.class);
                startActivity(intent_identity_fail);
                break;
        }

    }

    private void onShutterClick() {
        // Presses are ignored while the camera is unavailable or the views are unbound, and a
        // visible spinner means a request is still running. After status "1" or "3" the first
        // press only resets the screen and a second press shoots.
        if(cameraOK){
        if(loadingIv!=null&&maskView!=null&&shutterBtn!=null){
            if (loadingIv.getVisibility() == View.GONE) {

                if (("1".equals(statusNow)) || ("3".equals(statusNow))) {
                    //认证失败时，按钮重置
                    maskView.resetView();
                    shutterBtn.setImageResource(R.drawable.authentication_btn);
                    statusNow = "0";
                    resetButton();
                }else {
                    if (!("2".equals(statusNow))) {
                        if (animation == null) {
                            animation = AnimationUtils.loadAnimation(this, R.anim.roatate_button);
                            LinearInterpolator lir = new LinearInterpolator();
                            animation.setInterpolator(lir);  //匀速旋转
                        }
                        loadingIv.setVisibility(View.VISIBLE);
                        loadingIv.startAnimation(animation);
                        shutterBtn.setImageResource(R.drawable.authentication_loading_bg);
                        // 记录图片大小
                        if (rectPictureSize == null) {
                            rectPictureSize = createCenterPictureRect(DisplayUtil.dip2px(this, DST_CENTER_RECT_WIDTH), DisplayUtil.dip2px(this, DST_CENTER_RECT_HEIGHT));
                        }
                        if (rectPictureSize != null) {
                            CameraInterface.getInstance().doTakePicture(rectPictureSize.x, rectPictureSize.y); //拍照
                        } else {
                            UIUtil.showToastDialog(this, "摄像头异常，无法进行拍照");
                        }
                    }
                }
            }else{
                UIUtil.toastShort(this,"拍照并上传中...");
            }
        }
      }
    }


    /*************************************************
     * 根据屏幕比率计算图片宽高
     * 参数：屏幕上矩形的宽高——单位：px
     * 返回值： Point 对象坐标
     ***********************************************/
    private Point createCenterPictureRect(int w, int h) {
        // Maps the on-screen square into picture pixels. The picture's x is treated as height and
        // its y as width to match portrait. For example, a 1920x1080 picture on a 1080-wide,
        // 1560-high preview gives rates 1.0 and about 1.2308, so a 900px square becomes 900x1107.
        // The two axes scale independently, so the result is not square when the aspect ratios
        // differ.
        int wScreen = DisplayUtil.getScreenMetrics(this).x;//屏幕宽度
        int hScreen = DisplayUtil.getScreenMetrics(this).y - DisplayUtil.dip2px(this, 120);//屏幕高度
        Point point = CameraInterface.getInstance().doGetPrictureSize();
        Point rectPoint;
        if (point==null) {
            UIUtil.showToastDialog(this,"摄像头访问失败，请授权应用使用你的摄像头");
            rectPoint = null;
        }else{
            int wSavePicture = point.y;//以竖屏的比例截取
            int hSavePicture = point.x;
            float wRate = (float) (wSavePicture) / (float) (wScreen);
            float hRate = (float) (hSavePicture) / (float) (hScreen);
            int wRectPicture = (int) ((float) w * wRate);
            int hRectPicture = (int) ((float) h * hRate);
            rectPoint = new Point(wRectPicture,hRectPicture);
        }
        return rectPoint;
    }

    /*************************************************
     * 获得屏幕中央的矩形截图区域
     * 参数：矩形的宽高——单位: px
     * 返回类型：Rect 对象
     ***********************************************/
    private Rect createCenterScreenRect(int w, int h) {
        // Centres the rect in the preview area above the 120dp strip. For a 1080x1920 screen at
        // density 3 and a 900px square this gives (90, 330)-(990, 1230), whose top edge matches
        // the 330px gap used for the top message.
        int offsetHeight = DisplayUtil.dip2px(this, 120);
        int x1 = DisplayUtil.getScreenMetrics(this).x / 2 - w / 2;
        int y1 = (DisplayUtil.getScreenMetrics(this).y - offsetHeight) / 2 - h / 2;
        int x2 = x1 + w;
        int y2 = y1 + h;
        return new Rect(x1, y1, x2, y2);
    }


    /************************************************
     * back键
     ***********************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, so this screen is left through finish, for example on
        // CloseFaceEvent, rather than by back navigation.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posted by checkIdentityStatus on status "2", so a successful sign-in closes this screen with
     * the slide transition.
     */
    public void onEvent(CloseFaceEvent event) {
        finish();
    }

}
