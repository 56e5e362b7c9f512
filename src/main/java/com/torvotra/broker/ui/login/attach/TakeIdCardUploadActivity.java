/*
 * Lets the user shoot or pick a photo of a hand-held ID card, crop it through CropHelper, preview
 * it, and then submit it. Submission is a chain of calls: fetch upload credentials from the
 * backend, upload the file with UploadUtil, report the stored file back to the backend, update the
 * locally cached upload list, and finally mark the remote interview step. The shared state is
 * mCropParams, which is reused for every pick, and takeIdCardUri, the last cropped image. The
 * loading dialog stays open across the whole chain until a step ends it.
 */
package com.torvotra.broker.ui.login.attach;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.ufile.UploadUtil;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 上传手持身份证照片
 */
public class TakeIdCardUploadActivity extends BaseTitleActivity implements CropHandler {

    private ImageView imgTakeIdCard;
    private TextView tvPromptInfo;
    private Button btnCommit;

    private CropParams mCropParams;
    /**
     * Null until onPhotoCropped or onCompressed stores an image. The commit click checks it before
     * uploading.
     */
    private Uri takeIdCardUri;

    /**
     * Starts the screen with a plain intent that carries no extras.
     */
    public static void startMe(Context mContext) {
        Intent intent = new Intent(mContext, TakeIdCardUploadActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleContent("拍摄手持身份证照片");
        // The title bar's back button is hidden, so this screen offers no back control of its own.
        backBtn.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_take_idcard_upload);
        imgTakeIdCard = (ImageView) findView(R.id.img_take_idcard);
        tvPromptInfo = (TextView) findView(R.id.tv_prompt_info);
        btnCommit = (Button) findView(R.id.btn_commit);

        // Stays disabled until a crop callback delivers an image, so an empty submit cannot start
        // the upload chain.
        btnCommit.setEnabled(false);
        // This single CropParams instance is configured in initCropParams, refreshed before each
        // pick, and returned to the library through getCropParams.
        mCropParams = new CropParams(this);
        imgTakeIdCard.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDialog();
                    }
                }
        );
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (takeIdCardUri != null) {
                    requestUploadKey(takeIdCardUri);
                }
            }
        });

    }

    /**
     * 打开选择图片对话框
     */
    public void openDialog() {
        // Resets the options every time the dialog opens: cropping is on and compression is off,
        // so results arrive through onPhotoCropped.
        initCropParams();
        DialogBuilder builder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);

        builder.addOption(new DialogBuilder.OptionItem("拍照", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshed right before building the camera intent, so the intent is built from
                // the current params.
                mCropParams.refreshUri();
                Intent intent = CropHelper.buildCameraIntent(mCropParams);
                // Request codes 128 and 127 come back through onActivityResult, which hands them
                // to CropHelper.handleResult.
                TakeIdCardUploadActivity.this.startActivityForResult(intent, 128);
            }
        })).addOption(new DialogBuilder.OptionItem("从相册选取", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCropParams.refreshUri();

                Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                TakeIdCardUploadActivity.this.startActivityForResult(intent, 127);
            }
        }));

        Dialog dialog = builder.done();
        dialog.show();
    }

    // 初始化参数
    private void initCropParams() {
        mCropParams.enable = true;
        mCropParams.compress = false;
    }

    /**
     * Generic so that Glide can load whatever model is passed, here a Uri. It does nothing if
     * either argument is null. Once an image is shown, the prompt text is hidden.
     */
    private <T> void setImageToItemView(ImageView imageView, T obj) {
        if (obj != null && imageView != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(this).load(obj).fitCenter().crossFade().into(imageView);
            tvPromptInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // With compress true, this callback ignores the uri and only onCompressed stores one.
        // initCropParams always sets compress to false, so this branch runs.
        if (!mCropParams.compress) {
            setImageToItemView(imgTakeIdCard, uri);
            takeIdCardUri = uri;
            btnCommit.setEnabled(true);
        }

    }

    @Override
    public void onCompressed(Uri uri) {
        setImageToItemView(imgTakeIdCard, uri);
        takeIdCardUri = uri;
        btnCommit.setEnabled(true);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    /**
     * Library-built intents are launched from this activity, so their results return to
     * onActivityResult with the given request code.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        this.startActivityForResult(intent, requestCode);
    }

    @Override
    public CropParams getCropParams() {
        return mCropParams;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed to CropHelper for this handler, whatever its request code.
        CropHelper.handleResult(this, requestCode, resultCode, data);
        if (requestCode == 1) {
            Log.e("zp:::", "error");
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the crop cache before the activity is torn down.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }


    /**
     * 请求getUploadKey
     *
     * @param uri 待上传图片
     */
    private void requestUploadKey(final Uri uri) {
        // Opened here and dismissed later by whichever step ends the chain: a failed token
        // request, an upload failure, or the save request's response.
        UIUtil.showLoadingDialog(this);
        final String url = App.BASE_URL + "sysattachment/ucloudtoken";
        JSONObject requJobj = new JSONObject();
        NetUtil.addToken(requJobj);
        App.doVolleyRequest(url, requJobj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int id, String msg, JSONObject resultJObj) {
                // Only id 0 continues. Its "data" object carries the bucket and key that
                // uploadImage reads.
                if (0 == id) {
                    try {
                        XLog.d("获取upload key成功");
                        JSONObject jObjData = resultJObj.getJSONObject("data");
                        uploadImage(uri, jObjData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(TakeIdCardUploadActivity.this, msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
            }
        });
    }


    private void uploadImage(final Uri uri, final JSONObject jObjData) {

        try {
            jObjData.put("filePath", uri.getPath());
            jObjData.put("url", "https://" + jObjData.optString("bucket") + ".ufile.ucloud.cn/" + jObjData.optString("key"));
            XLog.d(jObjData.toString());
            new UploadUtil(new UploadUtil.OnUploadListener() {
                @Override
                public void onSuc(String url) {
                    XLog.d("文件上传成功");
                    // The same mutated object, still holding the key, becomes the body of the save
                    // request.
                    onUploadSuccess(uri, jObjData);
                }

                @Override
                public void onFail(int rspCode) {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(TakeIdCardUploadActivity.this, "文件上传失败");
                }
            }).execute(jObjData.toString());

        } catch (JSONException e) {
            UIUtil.dismissLoadingDialog();
            e.printStackTrace();
        }
    }

    /**
     * Posts the object returned with the credentials to saveregisterfile after adding the token
     * and fileType 1103. That object now also holds filePath and url.
     */
    private void onUploadSuccess(Uri uri, final JSONObject requJobj) {
        String durl = App.BASE_URL + "buser/saveregisterfile";

        try {
            NetUtil.addToken(requJobj);
            // If a put throws, the request is still sent with whatever fields were already set.
            requJobj.put("fileType", 1103);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        App.doVolleyRequest(durl, requJobj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int id, String msg, JSONObject resultJObj) {
                XLog.d("回调通知成功");
                // Dismissed on every server reply. A non-zero id ends the chain here with no
                // further message.
                UIUtil.dismissLoadingDialog();
                if (0 == id) {
                    try {
                        // The cached upload info is parsed as an array. The first entry with
                        // cerType 1103 gets its downloadUrl replaced. For [{cerType:1103,
                        // downloadUrl:old}] that entry is updated in place, while for
                        // [{cerType:1101}] a new 1103 entry is appended. getInt throws if an entry
                        // lacks cerType, which skips the save and the interview step.
                        JSONArray jArrayData = new JSONArray(UserInfoHelper.getUploadInfo());
                        boolean isUpdate = false;
                        for (int i = 0; i < jArrayData.length(); i++) {
                            JSONObject jObj = jArrayData.getJSONObject(i);
                            if (jObj.getInt("cerType") == 1103) {
                                jObj.put("downloadUrl", "http://files.example/" + requJobj.optString("key"));
                                isUpdate = true;
                                break;
                            }
                        }

                        if (!isUpdate) {
                            JSONObject map = new JSONObject();
                            map.put("downloadUrl", "http://files.example/" + requJobj.optString("key"));
                            map.put("cerType", 1103);
                            jArrayData.put(map);
                        }
                        // The updated list is written back as a string before the interview step
                        // runs.
                        UserInfoHelper.setUploadInfo(jArrayData.toString());

                        // Reached only after the cache is saved.
                        toSetRemoteInterviewSuccess();


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                UIUtil.showToastDialog(TakeIdCardUploadActivity.this, "文件上传失败");
            }
        });
    }

    /**
     * 远程面试
     */
    private void toSetRemoteInterviewSuccess() {
        // Passes 2 to setInterviewSuccess. A rspCode of 0 shows the success dialog. Any other code
        // shows the server's message, and its confirm button closes this screen.
        InterviewInterface.setInterviewSuccess(2,
                new InterviewInterface.SetInterviewSuccessListener() {
                    @Override
                    public void onSuccess(int actType, int rspCode, String rspMsg) {
                        if (0 == rspCode) {

                            CustomAlertDialog.build(TakeIdCardUploadActivity.this)
                                    .setMessageContent("照片上传成功,\n请耐心等待相关人员联系!")
                                    .setRightButton("确定")
                                    .setLeftButton("")
                                    .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                                        @Override
                                        public void onLeftClick() {

                                        }

                                        @Override
                                        public void onRightClick() {
                                            // Opens the next screen and then finishes, so this one
                                            // is removed from the back stack.
                                            SelectInterviewWayActivity.startMe(TakeIdCardUploadActivity.this);
                                            finish();
                                        }
                                    })
                                    .show();
                        } else {
                            CustomAlertDialog.build(TakeIdCardUploadActivity.this)
                                    .setMessageContent(rspMsg)
                                    .setRightButton("确定")
                                    .setLeftButton("")
                                    .setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                                        @Override
                                        public void onLeftClick() {

                                        }

                                        @Override
                                        public void onRightClick() {
                                            // On failure, confirming only closes this screen
                                            // without moving on.
                                            finish();
                                        }
                                    })
                                    .show();
                        }
                    }

                });
    }


}
