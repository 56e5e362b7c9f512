/*
 * Collects three photos for registration (the front and back of an identity card and a head photo)
 * and, for some users, an expected company, then submits them. Tapping a slot stores it in
 * curUploadItemView and opens a camera or gallery dialog. The picked image comes back through crop
 * callbacks or EventBus events. Card images then go through text recognition, and every image goes
 * through an upload key request, the file upload and a server record call. Each finished step sets
 * a bit in curUploadedStatus, and confirm is enabled only when that mask equals UPLOADED_ALL.
 * Submitting moves the stored registration step to 2.
 */
package com.torvotra.broker.ui.futures;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.avoscloud.leanchatlib.event.OppositePhotoUseEvent;
import com.avoscloud.leanchatlib.event.PositivePhotoUseEvent;
import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.bumptech.glide.Glide;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.followup.FollowSync;
import com.torvotra.broker.ui.login.attach.AttachStatus;
import com.torvotra.broker.ui.login.attach.ChooseAttachDepartmentActivity;
import com.torvotra.broker.ui.login.attach.IDInfoActivity;
import com.torvotra.broker.ui.login.attach.RegisterUploadItemView;
import com.torvotra.broker.ui.login.statics.UPLOAD;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.ufile.UploadUtil;
import com.torvotra.commonlib.photoutils.AutoRotateTransformation;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传身份证及头像照片
 */

public class UploadIdentityCardActivity extends BaseTitleActivity implements CropHandler {
    private static final String TAG = "UploadIdentityCardActivity";

    /**
     * Key for the intent extra that initViews reads; when the extra is absent the value falls back
     * to UPLOAD_FROM_BROKER.
     */
    private static final String INTENT_EXTRA_PARAM_FROM = "intent_extra_param_from";
    public static final int UPLOAD_FROM_BROKER = 101; // 经纪人上传照片
    public static final int UPLOAD_FROM_FUTURES_BROKER = 102; // 期货经纪人上传照片
    public static final String EXTRA_ROLE_INFO="role_info";//期望单位

    /**
     * Each upload slot carries its type as its view tag (1, 2 or 901, set in initUploadItemView),
     * and the upload chain reads that tag back.
     */
    @Bind(R.id.upload_card_headicon)
    public RegisterUploadItemView cardHeadIcon;
    @Bind(R.id.upload_card_front)
    public RegisterUploadItemView cardFrontView;
    @Bind(R.id.upload_card_reverse)
    public RegisterUploadItemView cardReverseView;
    @Bind(R.id.upload_card_confirm)
    public Button confirm;

    @Bind(R.id.tv_select_company)
    public TextView tvSelectCompany;//期望单位
    @Bind(R.id.layout_select_company)
    public LinearLayout selectCompanyLayout;
    /**
     * One bit per requirement so they can be combined: all four together give 1|2|4|8 = 15.
     */
    private static final byte UPLOADED_IDENTITY_CARD_1 = 1, UPLOADED_IDENTITY_CARD_2 = 2, UPLOADED_MUGSHOT = 4, UPLOADED_EXPECTED_COMPANY = 8; // 期望公司
    /**
     * Target mask for enabling confirm. initViews recomputes it on every start: both sides plus
     * the head photo give 7, and with the company requirement added it becomes 15.
     */
    private static byte UPLOADED_ALL = UPLOADED_IDENTITY_CARD_1 | UPLOADED_IDENTITY_CARD_2 | UPLOADED_MUGSHOT | UPLOADED_EXPECTED_COMPANY;
    /**
     * The slot that the current pick-and-upload chain writes into. It is read again when the crop
     * and network callbacks return, so it has to be set before the dialog opens.
     */
    private RegisterUploadItemView curUploadItemView;//当前的imageView
    /**
     * Passed to IDCardCameraActivity.open so the camera knows which side of the card is wanted.
     */
    private String TYPE_POSITIVE = "type_positive"; // 表示正面照识别
    private String TYPE_OPPOSITE = "type_opposite"; //表示反面照识别

    /**
     * Holds role_id and role_name once a company is chosen. selectCompany reads it to preselect,
     * and requestSubimt reads it to submit.
     */
    private JSONObject roleObject = new JSONObject();

    /**
     * 拍照及裁剪参数
     */
    private CropParams mCropParams;

    /**
     * @param from 101: UPLOAD_FROM_BROKER
     *             102: UPLOAD_FROM_FUTURES_BROKER
     */
    public static void startMe(Context ctx, int from) {
        Intent intent = new Intent(ctx, UploadIdentityCardActivity.class);
        intent.putExtra(INTENT_EXTRA_PARAM_FROM, from);
        ctx.startActivity(intent);
    }

    @Override
    public void initTitle() {
        setTitleContent("上传身份证(1/2)");
    }

    /**
     * Bits completed so far. It starts at 0, addUploadedStatus sets bits and delUploadedStatus
     * clears them, and each change refreshes the confirm button.
     */
    private byte curUploadedStatus = 0;

    @Override
    protected void initViews() {
        // The layout must be set before ButterKnife.bind so the bound views exist. The EventBus
        // registration here is paired with the unregister in onDestroy.
        setContentView(R.layout.act_upload_identity_card);
        EventBus.getDefault().register(this);
        ButterKnife.bind(this);
        // Created before the slots are initialised because setImageToItemView reads
        // mCropParams.uri when it restores card images.
        mCropParams = new CropParams(this);
        int from = getIntent().getIntExtra(INTENT_EXTRA_PARAM_FROM, UPLOAD_FROM_BROKER);
        // Both branches require the two card sides and the head photo (mask 1|2|4 = 7) and bind
        // the slots with types 1, 2 and 901.
        if (UPLOAD_FROM_BROKER == from) {
            UPLOADED_ALL = UPLOADED_IDENTITY_CARD_1 | UPLOADED_IDENTITY_CARD_2 | UPLOADED_MUGSHOT;
            initUploadItemView(cardFrontView, 1);
            initUploadItemView(cardReverseView, 2);
            initUploadItemView(cardHeadIcon, 901);
        } else {
            UPLOADED_ALL = UPLOADED_IDENTITY_CARD_1 | UPLOADED_IDENTITY_CARD_2 | UPLOADED_MUGSHOT;
            initUploadItemView(cardFrontView, 1);
            initUploadItemView(cardReverseView, 2);
            initUploadItemView(cardHeadIcon, 901);
        }
        //选择公司的界面的展示
        if (UPLOAD_FROM_FUTURES_BROKER == from||AttachStatus.getAttachStatus().getContractStatus().isOk()) {
            UPLOADED_ALL &= ~UPLOADED_EXPECTED_COMPANY;
            refreshConfirmBtn();
            selectCompanyLayout.setVisibility(View.GONE);
        }else{
            UPLOADED_ALL |=  UPLOADED_EXPECTED_COMPANY;
            refreshConfirmBtn();
            selectCompanyLayout.setVisibility(View.VISIBLE);
            setExpectedCompany(AttachStatus.getAttachStatus().getRoleId(),AttachStatus.getAttachStatus().getRoleName());
        }
    }

    /**
     * 选择期望展业区域
     */
    @OnClick(R.id.layout_select_company)
    public void selectCompany() {
        // Passes the chosen role_id so the chooser can preselect it, or -1 when nothing has been
        // picked yet.
        ChooseAttachDepartmentActivity.startMeForResult(this, "选择期望展业区域", roleObject.optInt("role_id", -1));
    }

    /**
     * 初始化RegisterUploadItemView
     */
    private void initUploadItemView(final RegisterUploadItemView itemView, final int type) {
        // Restores a previous upload: the first stored entry whose cerType equals this slot's type
        // is displayed, which also sets its bit. A JSON error only skips the restore, so the
        // listeners below are still wired.
        try {
            // 已经存在的图片的展示
            JSONArray fileArray = new JSONArray(UserInfoHelper.getUploadInfo());
            for(int i = 0;i<fileArray.length();i++) {
                if (fileArray.getJSONObject(i).getInt("cerType") == type) {
                    setImageToItemView(itemView, fileArray.getJSONObject(i).getString("downloadUrl"), type);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every later step casts this tag back to Integer to learn which cerType it is handling.
        itemView.setTag(type);
        itemView.setShowText(UPLOAD.getTextStr(type));
        itemView.setOnClickAdd(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before openDialog so that initCropParams and the later callbacks know
                // which slot is active.
                curUploadItemView = itemView;
                openDialog(type);
            }
        });
        itemView.setOnClickDelete(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile(itemView);
            }
        });
    }

    /**
     * 打开照相弹窗
     */
    public void openDialog(final int type) {
        // Must run before any intent is built, because it switches crop and compression per slot.
        initCropParams();
        DialogBuilder builder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        builder.addOption(new DialogBuilder.OptionItem("拍照", 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Card sides open IDCardCameraActivity, whose result arrives through the onEvent
                // handlers rather than onActivityResult. The head slot uses the CropHelper camera
                // intent with request code 128.
                if (type == 1) {
                    //身份证拍照
                    IDCardCameraActivity.open(UploadIdentityCardActivity.this, TYPE_POSITIVE);
                } else if (type == 2) {
                    IDCardCameraActivity.open(UploadIdentityCardActivity.this, TYPE_OPPOSITE);
                } else {
                    mCropParams.refreshUri();
                    Intent intent = CropHelper.buildCameraIntent(mCropParams);
                    startActivityForResult(intent, 128);
                }
            }
        })).addOption(new DialogBuilder.OptionItem("从相册选取", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCropParams.refreshUri();
                Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                // Gallery picks use request code 127, which handleIntent also checks for its
                // fallback.
                startActivityForResult(intent, 127);
            }
        }));
        Dialog dialog = builder.done();
        dialog.show();
    }

    /**
     * 初始化Crop参数
     */
    private void initCropParams() {
        // Card slots skip cropping and compress at quality 100, so their result arrives in
        // onCompressed. The head slot crops without compressing, so its result arrives in
        // onPhotoCropped. With no active slot, the parameters from the previous pick stay in
        // place.
        if (this.curUploadItemView != null) {
            if (this.curUploadItemView == cardFrontView || this.curUploadItemView == cardReverseView) {
                curUploadItemView.showView.setScaleType(ImageView.ScaleType.FIT_XY);
                mCropParams.enable = false;
                mCropParams.compressQuality = 100;
                mCropParams.compress = true;
            } else if (this.curUploadItemView == cardHeadIcon) {
                curUploadItemView.showView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mCropParams.enable = true;
                mCropParams.compress = false;
            }
        }
    }

    private <T> void setImageToItemView(RegisterUploadItemView itemView, T t, final int type) {
        // Null image sources are ignored, and nothing is loaded once isAlive is false.
        if (t == null || itemView == null) {
            return;
        }
        if (!isAlive) {
            return;
        }
        itemView.showBtn();
        switch (type) {
            case 1:
            case 2:
                itemView.showView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Card images get an AutoRotateTransformation built from the path of
                // mCropParams.uri.
                Glide.with(this).load(t).fitCenter().crossFade().transform(new AutoRotateTransformation(this, mCropParams.uri.getPath())).into(itemView.showView);
                break;
            case 901:
                itemView.showView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                Glide.with(this).load(t).fitCenter().crossFade().into(itemView.showView);
                break;
            default:
                break;
        }
        // Any successful display marks the slot's bit. Types without a bit are ignored by
        // addUploadedStatus.
        addUploadedStatus(type);
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // Acts only when compression is off, which is the head slot. For card slots, onCompressed
        // does the upload, so the upload is not started twice.
        if(!mCropParams.compress){
            uploadAndCheckImage(uri, (Integer) curUploadItemView.getTag());
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        uploadAndCheckImage(uri, (Integer) curUploadItemView.getTag());
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String s) {

    }

    //裁剪输出的Uri
    public Uri outputUri;
    /**
     * When no app can handle the intent and it was a gallery pick (127), the code falls back to a
     * square crop from mCropParams.uri into a fresh outputUri. That result returns as
     * Crop.REQUEST_CROP. Other request codes are dropped.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if(127==requestCode){
                outputUri = CropHelper.generateUri();
                Crop.of(mCropParams.uri, outputUri).asSquare().start(this);
            }
        }
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled, so a cancelled pick or crop changes nothing.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case Crop.REQUEST_CROP:
                    // outputUri here is the one set by the fallback in handleIntent.
                    uploadAndCheckImage(outputUri, (Integer) curUploadItemView.getTag());
                    break;
                // Reads the department id (default -1) and name extras and applies them as the
                // expected company.
                case 4120:
                    setExpectedCompany(data.getIntExtra("result_param_deparment_id", -1)
                    , data.getStringExtra("result_param_deparment_name"));
                    break;
                default:
                    // Passes the result to CropHelper, which answers through onPhotoCropped,
                    // onCompressed, onCancel or onFailed.
                    CropHelper.handleResult(this, requestCode, resultCode, data);
                    if (requestCode == 1) {
                        Log.e("zp:::", "error");
                    }
                    break;
            }
        }
    }



    private void setExpectedCompany(int roleId,String roleName){//展示期望的公司
        // Blank or whitespace-only names are ignored, so bit 8 stays unset and a required company
        // keeps confirm disabled.
        if(!StringUtil.isTrimEmpty(roleName)) {
            try {
                tvSelectCompany.setText(roleName);
                addUploadedStatus(UPLOADED_EXPECTED_COMPANY);
                if(roleObject==null){
                    roleObject = new JSONObject();
                }
                roleObject.put("role_id", roleId);
                roleObject.put("role_name", roleName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Unregisters from EventBus to match the register call in initViews, and clears the crop
        // cache directory.
        EventBus.getDefault().unregister(this);
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    private void refreshConfirmBtn() {
        // Requires exact equality: with mask 15, the state 1|2|4 = 7 keeps confirm disabled until
        // bit 8 brings it to 15.
        confirm.setEnabled(curUploadedStatus == UPLOADED_ALL);
    }

    /**
     * Maps a cerType to its bit, and UPLOADED_EXPECTED_COMPANY is passed through as bit 8. Setting
     * a bit that is already set changes nothing, so repeated calls are harmless.
     */
    private void addUploadedStatus(int type) {
        switch (type) {
            case 1:
                curUploadedStatus |= UPLOADED_IDENTITY_CARD_1;
                break;
            case UPLOADED_EXPECTED_COMPANY: //期望公司
                curUploadedStatus |= type;
                break;
            case 2:
                curUploadedStatus |= UPLOADED_IDENTITY_CARD_2;
                break;
            case 901:
                curUploadedStatus |= UPLOADED_MUGSHOT;
                break;
            default:
                break;
        }
        refreshConfirmBtn();
    }

    /**
     * Mirror of addUploadedStatus. It clears the bit, and the confirm button is refreshed.
     */
    private void delUploadedStatus(int type) {
        switch (type) {
            case 1:
                curUploadedStatus &= ~UPLOADED_IDENTITY_CARD_1;
                break;
            case UPLOADED_EXPECTED_COMPANY:
                curUploadedStatus &= ~type;
                break;
            case 2:
                curUploadedStatus &= ~UPLOADED_IDENTITY_CARD_2;
                break;
            case 901:
                curUploadedStatus &= ~UPLOADED_MUGSHOT;
                break;
            default:
                break;
        }
        refreshConfirmBtn();
    }

    /**
     * 数据处理
     */
    private void uploadAndCheckImage(Uri uri, int type) {
        // For card sides, a rotated copy is written to a newly generated uri, and getCardInfo
        // receives the path of the incoming uri. The head photo skips recognition and goes
        // straight to the upload key request.
        switch (type) {
            case 1://正面
            case 2://反面
                Uri newUri = CropHelper.generateUri();
                PhotoUtils.autoRotateImageFile(uri, newUri);
                getCardInfo(uri.getPath(), type);
                break;
            case 901:
                requestUploadKey(uri.getPath());
                break;
            default:
                break;
        }
    }

    /** 当前识别失败次数 */
    private int failTimes = 0;

    /**
     * 身份证正面图片
     */
    public void onEvent(PositivePhotoUseEvent event) {
        // The card camera posts these events. The file path goes directly to recognition without
        // passing through CropHelper.
        if (event != null) {
            getCardInfo(event.getFilePath(), 1);
        }
    }


    /**
     * 身份证反面图片
     */
    public void onEvent(OppositePhotoUseEvent event) {
        if (event != null) {
            getCardInfo(event.getFilePath(), 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the recognition failure count each time the activity resumes.
        failTimes = 0;
    }

    /**
     * 获取身份证相关的信息
     */
    private void getCardInfo(final String filePath, final int uploadType) {
        // Sends the image file, described as JSON with filePath and url, to the recognition
        // endpoint through UploadUtil. A response containing "name" is read as a front side, and
        // one containing "issue_authority" or "validity" as a back side. Any other response counts
        // as a failure.
        String url = App.OCR_URL;
        XLog.d(url);
        try {
            JSONObject keyObject = new JSONObject();
            keyObject.put("filePath", filePath);
            keyObject.put("url", url);
            XLog.d(keyObject.toString());
            new UploadUtil(new UploadUtil.OnUploadListener() {
                @Override
                public void onSuc(String response) {
                    UIUtil.dismissLoadingDialog();
                    try {
                        XLog.d("文件识别成功==" + response);
                        JSONObject info = new JSONObject(response);
                        JSONObject userInfo = UserInfoHelper.getUserInfo();
                        if (info.has("name")) {// 正面信息
                            // A front-side result for the back slot shows a prompt and stops, so
                            // nothing is uploaded or saved.
                            if(uploadType == 2){
                                UIUtil.showToastDialog(UploadIdentityCardActivity.this,"请上传身份证反面");
                                return;
                            }
                            userInfo.put("name", info.optString("name"));
                            userInfo.put("identity_no", info.optString("id_number"));
                            userInfo.put("idcard_address", info.optString("address"));
                            userInfo.put("people", info.optString("people"));
                            // Sex is stored as 1 only for the exact value "男". Any other value,
                            // including a missing one, becomes 0.
                            if (info.optString("sex").equals("男")) {
                                userInfo.put("sex", 1);
                            } else {
                                userInfo.put("sex", 0);
                            }
                        } else if (info.has("issue_authority") || info.has("validity")) {// 反面信息
                            // A back-side result for the front slot is rejected the same way.
                            if(uploadType == 1){
                                UIUtil.showToastDialog(UploadIdentityCardActivity.this,"请上传身份证正面");
                                return;
                            }
                            userInfo.put("issue_authority", info.optString("issue_authority"));
                            userInfo.put("validity", info.optString("validity"));
                            // Validity is also kept separately through saveTempValidity, in
                            // addition to userInfo.
                            UserInfoHelper.saveTempValidity(info.optString("validity"));
                        } else {
                            // For example, starting from 0, the fourth unrecognised response makes
                            // failTimes 4, which is greater than 3. The image is then uploaded
                            // anyway and userInfo is saved without new fields.
                            failTimes ++;
                            if(failTimes > 3){
                                requestUploadKey(filePath);
                                UserInfoHelper.setUserInfo(userInfo.toString());
                                return;
                            }
                            if(uploadType == 1){
                                UIUtil.showToastDialog(UploadIdentityCardActivity.this,"身份证正面识别失败");
                                return;
                            } else if(uploadType == 2){
                                UIUtil.showToastDialog(UploadIdentityCardActivity.this,"身份证反面识别失败");
                            }
                            return;
                        }
                        // Recognised data is written to userInfo. The upload request is started
                        // first, and userInfo is persisted while that request is still pending.
                        requestUploadKey(filePath);
                        //身份信息保存
                        UserInfoHelper.setUserInfo(userInfo.toString());
                    } catch (JSONException e) {
                        // An unparseable response counts toward the same limit of more than three
                        // failures as an unrecognised one.
                        failTimes ++;
                        if(failTimes > 3){
                            requestUploadKey(filePath);
                        }else{
                            if(uploadType == 1){
                                UIUtil.showToastDialog(UploadIdentityCardActivity.this,"身份证正面识别失败");
                            } else if(uploadType == 2){
                                UIUtil.showToastDialog(UploadIdentityCardActivity.this,"身份证反面识别失败");
                            }
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int statusCode) {
                    // Network failures also count. Once past the limit, the upload chain takes
                    // over and the loading dialog is left for it to dismiss.
                    failTimes ++;
                    if(failTimes > 3){
                        requestUploadKey(filePath);
                    }else {
                        UIUtil.dismissLoadingDialog();
                        UIUtil.showToastDialog(UploadIdentityCardActivity.this, "身份证识别失败");
                    }
                }
            }).execute(keyObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestUploadKey(final String filePath) {
        // Asks the server for an upload key. On code 0 the "data" object goes to uploadImage,
        // which adds to it. Any other code or a request failure just dismisses the loading dialog.
        String url = App.BASE_URL + "sysattachment/ucloudtoken";
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        App.doVolleyRequest(url, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                try {
                    if (code == 0) {
                        XLog.d("获取upload key成功");
                        JSONObject object = resultJObj.getJSONObject("data");
                        uploadImage(filePath, object);
                    }else{
                        UIUtil.dismissLoadingDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    private void uploadImage(String filePath, final JSONObject keyObject) {
        try {
            // Adds the local path and a target URL built from the returned bucket and key. This
            // same object is later posted by callback, together with the token and fileType.
            keyObject.put("filePath", filePath);
            keyObject.put("url", "https://" + keyObject.optString("bucket") + ".ufile.ucloud.cn/" + keyObject.optString("key"));
            XLog.d(keyObject.toString());
            new UploadUtil(new UploadUtil.OnUploadListener() {
                @Override
                public void onSuc(String response) {
                    XLog.d("文件上传成功");
                    // The file is stored, so the server is notified of it next.
                    callback(keyObject);
                }

                @Override
                public void onFail(int statusCode) {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(UploadIdentityCardActivity.this, "文件上传失败");
                }
            }).execute(keyObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void callback(final JSONObject requJobj) {
        // Records the upload with the server. fileType comes from the tag of curUploadItemView at
        // the moment this runs.
        String url = App.BASE_URL + "buser/saveregisterfile";
        try {
            NetUtil.addToken(requJobj);
            requJobj.put("fileType", (Integer) curUploadItemView.getTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(url, requJobj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                XLog.d("回调通知成功");
                UIUtil.dismissLoadingDialog();
                if (code == 0) {
                    // On code 0 the slot shows the remote image, using a fixed host plus the key,
                    // and its bit is set.
                    setImageToItemView(curUploadItemView, "https://jingjibao.ufile.ucloud.cn/" + requJobj.optString("key"), (Integer) curUploadItemView.getTag());
                    try {
                        boolean isUpdate = false;
                        // Updates the stored upload list: the first entry with the same cerType
                        // gets the new downloadUrl, and if there is none a new entry is appended.
                        JSONArray fileArray = new JSONArray(UserInfoHelper.getUploadInfo());
                        for(int i= 0;i<fileArray.length();i++){
                            JSONObject object = fileArray.getJSONObject(i);
                            if(object.getInt("cerType") == (Integer) curUploadItemView.getTag()){
                                object.put("downloadUrl", "https://jingjibao.ufile.ucloud.cn/" + requJobj.optString("key"));
                                isUpdate = true;
                                break;
                            }
                        }
                        if(!isUpdate){
                            JSONObject upload = new JSONObject();
                            upload.put("downloadUrl", "https://jingjibao.ufile.ucloud.cn/" + requJobj.optString("key"));
                            upload.put("cerType", curUploadItemView.getTag());
                            // setImageToItemView has already set this bit, so this call only
                            // refreshes the button.
                            addUploadedStatus((Integer) curUploadItemView.getTag());
                            fileArray.put(upload);
                        }
                        UserInfoHelper.setUploadInfo(fileArray.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

            }
        });
    }

    /**
     * Asks the server to delete the certificate of this slot's cerType and shows a loading dialog
     * until the server answers.
     */
    private void deleteFile(final RegisterUploadItemView uploadView) {
        UIUtil.showLoadingDialog(this);
        String url = App.BASE_URL + "buser/deletecertificate";
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        try {
            object.put("cerType", (Integer) uploadView.getTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(url, object, new BaseRequestListener() {
            @TargetApi(19)
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                if (code == 0) {
                    XLog.d("uploadView.hideBtn()");
                    try {
                        // On success the stored list is rebuilt without every entry of this
                        // cerType, the bit is cleared and the slot's buttons are hidden. Any other
                        // code shows the server's message.
                        JSONArray fileArray = new JSONArray(UserInfoHelper.getUploadInfo());
                        JSONArray resultArray = new JSONArray();
                        for(int i= 0;i<fileArray.length();i++){
                            JSONObject obj = fileArray.getJSONObject(i);
                            // The Integer tag is unboxed, so this compares int values.
                            if(obj.getInt("cerType")!=  (Integer) uploadView.getTag()  ){
                                resultArray.put(obj);
                            }
                        }
                        UserInfoHelper.setUploadInfo(resultArray.toString());
                        delUploadedStatus((Integer) uploadView.getTag());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    uploadView.hideBtn();
                } else {
                    UIUtil.toastShort(UploadIdentityCardActivity.this, msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                UIUtil.toastShort(UploadIdentityCardActivity.this, "删除失败");
            }
        });
    }

    /**
     * 提交上传的图片数据
     */

    @OnClick(R.id.upload_card_confirm)
    public void requestSubimt() {
        // Submits role_id from roleObject, which is 0 when no company was chosen, because optInt
        // falls back to 0.
        UIUtil.showLoadingDialog(this);
        JSONObject object = new JSONObject();
        try {
            object.put("role_id", roleObject.optInt("role_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(object);
        String url = App.BASE_URL + "buser/uploadconfirm";
        App.doVolleyRequest(url, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                try {
                    if (code == 0) {
                        // On success it opens IDInfoActivity and sets regStep to 2 in the stored
                        // login info. It then starts a FollowSync and finishes this screen.
                        startActivity(new Intent(UploadIdentityCardActivity.this, IDInfoActivity.class));
                        UIUtil.toastShort(UploadIdentityCardActivity.this, "提交成功");
                        /**
                         * 接口提交成功后，修改注册步骤（regStep）
                         */
                        JSONObject dataInfo = UserInfoHelper.getLoginInfo();
                        dataInfo.put("regStep", 2);
                        UserInfoHelper.setLoginInfo(dataInfo.toString());
                        //同步
                        FollowSync synchro = new FollowSync(UploadIdentityCardActivity.this);
                        synchro.startSync();
                        finish();
                    } else {
                        UIUtil.toastShort(UploadIdentityCardActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                UIUtil.toastShort(UploadIdentityCardActivity.this, "提交失败");
            }
        });
    }
}
