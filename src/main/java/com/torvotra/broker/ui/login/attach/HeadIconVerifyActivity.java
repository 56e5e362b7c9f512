/*
 * Lets the user take or pick a head photo, crop it, preview it and submit it for review. The crop
 * library calls back into onPhotoCropped or onCompressed, and each stores the image in headIconUri
 * and enables the commit button. Commit runs three steps in a chain: requestUploadKey fetches
 * upload credentials, uploadImage sends the file to a UCloud ufile bucket, and onUploadSuccess
 * reports it to the server. A result dialog then finishes the screen. The status extra picks the
 * title, and for a rejected photo it also shows the rejection cause and the old avatar. The back
 * key and title back button do nothing, and finish is only called from the dialogs shown after the
 * report returns.
 */
package com.torvotra.broker.ui.login.attach;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.service.CheckEvent;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.ufile.UploadUtil;

import de.greenrobot.event.EventBus;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 头像上传验证
 */
public class HeadIconVerifyActivity extends BaseTitleActivity implements
        CropHandler {
    /**
     * Extra keys shared by startMe, which writes them, and initViews, which reads them.
     */
    private static final String INTENT_EXTRA_PARAM_STATUS = "intent_extra_param_status";
    private static final String INTENT_EXTRA_PARAM_MSG = "intent_extra_param_msg";
    private static final String INTENT_EXTRA_PARAM_CAUSE = "intent_extra_param_cause";
    private static final String INTENT_EXTRA_PARAM_AVATAR = "intent_extra_param_avatar";

    /**
     * initTitle and initViews only test for STATUS_VERIFY_FAILED, so any other value, including
     * one that is absent, gets the not-uploaded layout.
     */
    private static final int STATUS_UNUPLOAD_HEADICON = 1;//未上传
    private static final int STATUS_VERIFY_FAILED = 2; //审核失败

    private static final int REQUEST_CODE_FROM_ALUM = 1001;
    private static final int REQUEST_CODE_FROM_CAMERA = 1002;
    private static final int REQUEST_CODE_CUT_IMAGE = 1003;

    private ImageView imgHeadIcon;
    private TextView tvCause;
    private TextView tvPrompt1;
    private TextView tvPrompt2;
    private Button btnCommit;

    /**
     * Falls back to STATUS_UNUPLOAD_HEADICON when the intent has no status extra.
     */
    private int status; //状态  1：未传头像   2：头像验证失败
    private String cause; //头像验证失败原因
    private String avatar; //验证失败时回传头像

    /**
     * Built once in initViews and handed to the crop library through getCropParams. openDialog
     * resets its flags before each pick.
     */
    private CropParams mCropParams;
    /**
     * Stays null until a cropped or compressed image arrives. While it is null the commit click
     * does nothing.
     */
    private Uri headIconUri;

    /**
     * 启动自身
     *
     * @param context 上下文
     * @param status  头像状态 1：没有头像 2：验证失败
     * @param msg     验证失败消息
     * @param cause   验证失败原因
     * @param avatar  验证失败返回头像
     */
    public static void startMe(Context context, int status, String msg,
                               String cause, String avatar) {
        Intent intent = new Intent(context, HeadIconVerifyActivity.class);
        intent.putExtra(INTENT_EXTRA_PARAM_STATUS, status);
        intent.putExtra(INTENT_EXTRA_PARAM_MSG, msg);
        intent.putExtra(INTENT_EXTRA_PARAM_CAUSE, cause);
        intent.putExtra(INTENT_EXTRA_PARAM_AVATAR, avatar);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {

        // A rejected photo gets the "photo rejected" title, and every other status gets the "take
        // photo to verify" title.
        if (STATUS_VERIFY_FAILED == status) {
            setTitleContent("照片被驳回");
        } else {
            setTitleContent("拍照验证");
        }

        // Together with the empty onBackPressed, this stops the user from leaving before
        // submitting.
        backBtn.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void initViews() {
        status = getIntent().getIntExtra(INTENT_EXTRA_PARAM_STATUS, STATUS_UNUPLOAD_HEADICON);
        cause = getIntent().getStringExtra(INTENT_EXTRA_PARAM_CAUSE);
        avatar = getIntent().getStringExtra(INTENT_EXTRA_PARAM_AVATAR);

        setContentView(R.layout.act_headicon_verify);

        imgHeadIcon = findView(R.id.img_head_icon);
        tvCause = findView(R.id.tv_verify_cause);
        tvPrompt1 = findView(R.id.tv_verify_prompt1);
        tvPrompt1.setVisibility(View.VISIBLE);
        tvPrompt2 = findView(R.id.tv_verify_prompt2);
        btnCommit = findView(R.id.btn_commit_headicon);
        // Enabled again only by onPhotoCropped or onCompressed. The rejected avatar loaded below
        // does not count as a new photo.
        btnCommit.setEnabled(false);
        // In the rejected state the cause is shown with red markup only when it is not blank. The
        // server's old avatar URL is previewed, and setImageToItemView also swaps the prompts.
        if (STATUS_VERIFY_FAILED == status) {
            if (!StringUtil.isTrimEmpty(cause)) {
                tvCause.setVisibility(View.VISIBLE);
                tvCause.setText(StringUtil.htmlFormat("照片被驳回, 原因:" + StringUtil.redWrap(cause)));
            } else {
                tvCause.setVisibility(View.GONE);
            }

            if (!StringUtil.isTrimEmpty(avatar)) {
                setImageToItemView(imgHeadIcon, avatar);
            }

        } else {
            tvCause.setVisibility(View.GONE);
        }

        mCropParams = new CropParams(this);
        /**
         * 点击头像， 获取拍照
         */
        imgHeadIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openDialog();
            }

        });

        /**
         * 点击提交拍照文件
         */
        btnCommit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click does nothing until a cropped or compressed image has been stored.
                if (headIconUri != null) {
                    //request get upload key and upload to server
                    requestUploadKey(headIconUri);
                }
            }
        });
    }

    /**
     * 打开Dialog
     */
    public void openDialog() {
        // The flags are reset before each pick, so results always take the uncompressed crop path
        // into onPhotoCropped.
        initCropParams();
        DialogBuilder builder = DialogBuilder.start(HeadIconVerifyActivity.this,
                DialogBuilder.TYPE_SINGLE_SELECT);
        builder.addOption(new DialogBuilder.OptionItem("拍照", 0,
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // refreshUri runs before each intent is built, so every capture or pick
                        // gets a fresh library output target.
                        mCropParams.refreshUri();
                        Intent intent = CropHelper
                                .buildCameraIntent(mCropParams);
                        // The code comes back through onActivityResult into
                        // CropHelper.handleResult, which dispatches on it.
                        startActivityForResult(intent,
                                128);
                    }
                })).addOption(new DialogBuilder.OptionItem("从相册选取", 0, new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCropParams.refreshUri();
                Intent intent = CropHelper
                        .buildGalleryIntent(mCropParams);
                startActivityForResult(intent,
                        127);

            }
        }));

        Dialog dialog = builder.done();
        dialog.show();

    }

    /**
     * 初始化裁切参数
     */
    private void initCropParams() {

        // Cropping is on and compression off. onPhotoCropped checks compress, so turning
        // compression on would move delivery to onCompressed.
        mCropParams.enable = true;
        mCropParams.compress = false;
    }

    /**
     * 设置控件资源 (ImageView, TextView)
     */
    @SuppressWarnings("unchecked")
    private <T> void setImageToItemView(ImageView view, T object) {

        // Generic so that both the avatar URL string and a cropped Uri can go to Glide's load. A
        // null view or source is ignored without changing the prompts.
        if (object == null || view == null)
            return;

        view.setScaleType(ImageView.ScaleType.FIT_CENTER);

        Glide.with(this)
                .load(object)
                .fitCenter()
                .crossFade()
                .into(view);

        // Once any image is shown, the first prompt is swapped for the second.
        tvPrompt1.setVisibility(View.GONE);
        tvPrompt2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPhotoCropped(Uri uri) {

        // initCropParams always sets compress to false, so this branch runs for every crop started
        // from openDialog.
        if (!mCropParams.compress) {
            setImageToItemView(imgHeadIcon, uri);
            headIconUri = uri;
            btnCommit.setEnabled(true);
        }
    }

    /**
     * A cancelled pick keeps the previous photo and the button state.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {
    }

    /**
     * The library asks this activity to launch its own intents, such as the crop step, so their
     * results also come back to onActivityResult.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its code, and the library picks out the codes it
        // started. The check below only logs.
        CropHelper.handleResult(HeadIconVerifyActivity.this, requestCode, resultCode, data);

        if (requestCode == 1) {
            Log.e("zp:::", "error");
        }
    }

    @Override
    public void onCompressed(Uri output) {
        // Same handling as onPhotoCropped but without the compress check.
        setImageToItemView(imgHeadIcon, output);
        headIconUri = output;
        btnCommit.setEnabled(true);
    }


    @Override
    protected void onDestroy() {
        // Deletes the crop library's cached image files when the screen is destroyed.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    /**
     * @param uri
     * @function 获取上传照片的key值
     */
    private void requestUploadKey(final Uri uri) {
        // The loading dialog opened here stays up through all three chained requests. It is closed
        // by the final report or by an earlier failure.
        UIUtil.showLoadingDialog(HeadIconVerifyActivity.this);
        String getUploadKeyUrl = App.BASE_URL + "sysattachment/ucloudtoken";
        JSONObject requestJObj = new JSONObject();
        NetUtil.addToken(requestJObj);
        App.doVolleyRequest(getUploadKeyUrl, requestJObj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String errmsg,
                                     JSONObject resultJObj) {
                // Code 0 means the data object holds the bucket and key that uploadImage uses to
                // build the target.
                if (code == 0) {
                    try {
                        XLog.d("获取upload key成功");
                        JSONObject dataJObj = resultJObj.getJSONObject("data");
                        uploadImage(uri, dataJObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(HeadIconVerifyActivity.this, errmsg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * @param uri
     * @param keyObject
     * @function 上传图片
     */
    private void uploadImage(final Uri uri, final JSONObject keyObject) {
        try {
            keyObject.put("filePath", uri.getPath());
            final String url = "http://" + keyObject.optString("bucket")
                    + ".ufile.ucloud.cn/" + keyObject.optString("key");
            keyObject.put("url", url);

            XLog.d(keyObject.toString());
            UploadUtil uploadUtil = new UploadUtil(new UploadUtil.OnUploadListener() {
                @Override
                public void onSuc(String response) {
                    XLog.d("文件上传成功");
                    // The same enriched object becomes the body of the server report.
                    onUploadSuccess(uri, keyObject);
                }

                @Override
                public void onFail(int errorCode) {
                    // A failed upload closes the loading dialog and shows a failure message. The
                    // screen stays open so the user can commit again.
                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(HeadIconVerifyActivity.this,
                            "文件上传失败");
                }
            });
            uploadUtil.execute(keyObject.toString());
        } catch (JSONException e) {
            UIUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * @param requJobj 上传请求信息
     * @function 上传成功调用回调接口
     */
    private void onUploadSuccess(Uri uri, JSONObject requJobj) {

        // The report body is the upload object (bucket, key, filePath, url and the other
        // credential fields) with the token added.
        String uploadCallbackUrl = App.BASE_URL + "buser/uploadmugshot";
        NetUtil.addToken(requJobj);
        App.doVolleyRequest(uploadCallbackUrl, requJobj,
                new BaseRequestListener() {
                    @Override
                    public void onRequestSuc(int code, String errmsg,
                                             JSONObject resultJObj) {

                        XLog.d("回调通知成功");
                        UIUtil.dismissLoadingDialog();

                        // When isAlive is false, no dialog is shown and finish is not called from
                        // here.
                        if (!isAlive) return;

                        // On success both buttons post CheckEvent(1, 1) and then finish. The empty
                        // left label is passed for both buttons.
                        if (code == 0) {
                            CustomAlertDialog.build(HeadIconVerifyActivity.this)
                                    .setMessageContent("照片已成功提交, 稍后请关注验证结果消息")
                                    .setRightButton("确定")
                                    .setLeftButton("")
                                    .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                                        @Override
                                        public void onLeftClick() {
                                            EventBus.getDefault().post(new CheckEvent(1, 1));
                                            finish();
                                        }

                                        @Override
                                        public void onRightClick() {

                                            EventBus.getDefault().post(new CheckEvent(1, 1));
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            // On failure the server message is shown. Only the right button posts
                            // the event, but both buttons finish.
                            CustomAlertDialog.build(HeadIconVerifyActivity.this)
                                    .setMessageContent(errmsg)
                                    .setRightButton("确定")
                                    .setLeftButton("")
                                    .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                                        @Override
                                        public void onLeftClick() {

                                            finish();
                                        }

                                        @Override
                                        public void onRightClick() {
                                            EventBus.getDefault().post(new CheckEvent(1, 1));
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    }

                    @Override
                    public void onRequestFail(VolleyError error) {
                        // A network failure only closes the loading dialog. The commit button
                        // stays enabled for a retry.
                        UIUtil.dismissLoadingDialog();
                    }
                });
    }
}
