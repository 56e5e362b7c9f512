/*
 * Lets the user view, replace, delete and finally confirm a certificate image, with the screen set
 * up from the certificate status read at creation. Tapping the item or the re-upload area opens a
 * camera or gallery chooser. The result goes through onActivityResult to CropHelper and arrives in
 * onCompressed, which starts a three-step chain. In that chain requestUploadKey gets a bucket and
 * key from the server, uploadImage sends the file, and callback registers it and rewrites the
 * locally stored upload list. Network failures at each step run revertUpload; the confirm button
 * posts the receipt and moves on to the result screen.
 */
package com.torvotra.broker.ui.login.attach;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.followup.FollowSync;
import com.torvotra.broker.ui.login.statics.UPLOAD;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.ufile.UploadUtil;
import com.torvotra.commonlib.photoutils.AutoRotateTransformation;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CropHandler so that CropHelper can call back into this activity with picked or
 * compressed images, and can read the shared CropParams through getCropParams.
 */
public class VerifyCertificateActivity extends BaseTitleActivity implements CropHandler {
    @Bind(R.id.upload_certificate)
    RegisterUploadItemView uploadCertificate;
    @Bind(R.id.upload_confirm)
    Button uploadConfirm;
    @Bind(R.id.upload_tip_layout)
    LinearLayout uploadTipLayout;
    @Bind(R.id.reupload_tip_layout)
    LinearLayout reuploadTipLayout;
    @Bind(R.id.img_reuploade)
    ImageView imgReuploade;
    @Bind(R.id.reupload_certificate)
    RelativeLayout reuploadCertificate;
    @Bind(R.id.btn_reupload)
    View btnReupload;

    /**
     * Created in initViews and reused for every pick. Its uri path is also handed to the rotation
     * transform whenever an image is shown.
     */
    private CropParams mCropParams;

    /**
     * Chooses between the confirm-receipt layout and the re-upload layout, and controls whether a
     * stored image on first load enables the confirm button.
     */
    private AttachStatus.SACStatus sacStatus;

    public static void startMe(Context context) {
        Intent intent = new Intent(context, VerifyCertificateActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initTitle and setImageToItemView read sacStatus, so it is assigned before super.onCreate
        // so that it is ready for anything run during creation.
        sacStatus = AttachStatus.getAttachStatus().getSacStatus();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initTitle() {
        // With any status other than these two, none of the visibility, title or button text is
        // changed here.
        if (sacStatus == AttachStatus.SACStatus.VERIFY_OK) {
            uploadTipLayout.setVisibility(View.VISIBLE);
            uploadCertificate.setVisibility(View.VISIBLE);
            reuploadTipLayout.setVisibility(View.GONE);
            reuploadCertificate.setVisibility(View.GONE);
            setTitleContent("执业证书确认");
            uploadConfirm.setText("确认收到执业证书");
            initUploadItemView(uploadCertificate);
        } else if (sacStatus == AttachStatus.SACStatus.UPLOAD_SAC_VERIFY_FAIL) {
            uploadTipLayout.setVisibility(View.GONE);
            uploadCertificate.setVisibility(View.GONE);
            reuploadTipLayout.setVisibility(View.VISIBLE);
            reuploadCertificate.setVisibility(View.VISIBLE);
            reuploadCertificate.setClickable(true);
            setTitleContent("审核未通过");
            uploadConfirm.setText("确认上传");
        }
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_verify_certificate);
        ButterKnife.bind(this);
        // mCropParams must exist before initUploadItemView, because showing a stored image reads
        // mCropParams.uri.
        mCropParams = new CropParams(this);
        initUploadItemView(uploadCertificate);
    }

    private void initUploadItemView(final RegisterUploadItemView itemView) {
        try {
            // The upload list is stored as a JSON array of objects, each holding a cerType and a
            // downloadUrl. Only the first entry whose cerType is 911 is shown.
            JSONArray fileArray = new JSONArray(UserInfoHelper.getUploadInfo());
            for (int i = 0; i < fileArray.length(); i++) {
                if (fileArray.getJSONObject(i).getInt("cerType") == 911) {
                    // isInit is true here, so the re-upload button stays visible. In the failed
                    // state the confirm button also stays as it is.
                    setImageToItemView(fileArray.getJSONObject(i).getString("downloadUrl"), true);
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The tag 911 is read back later as fileType in callback and as cerType in deleteFile, so
        // it must stay an Integer.
        itemView.setTag(Integer.valueOf(911));
        itemView.setShowText(UPLOAD.getTextStr(911));
        itemView.setOnClickAdd(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
        itemView.setOnClickDelete(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFile(itemView);
            }
        });
        // The re-upload area opens the same chooser as the add button on the item view.
        reuploadCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDialog();
            }
        });
    }

    public void openDialog() {

        // The crop settings are reset before every chooser, so each pick is compressed the same
        // way.
        initCropParams();
        DialogBuilder builder = DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
        builder
                .addOption(new DialogBuilder.OptionItem("拍照", 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh uri for each pick keeps a new photo from reusing the previous
                        // output file.
                        mCropParams.refreshUri();
                        Intent intent = CropHelper.buildCameraIntent(mCropParams);
                        // Request codes 128 (camera) and 127 (gallery) come back through
                        // onActivityResult, where CropHelper handles them.
                        startActivityForResult(intent, 128);
                    }
                }))
                .addOption(new DialogBuilder.OptionItem("从相册选取", 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCropParams.refreshUri();
                        Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                        startActivityForResult(intent, 127);
                    }
                }));
        Dialog dialog = builder.done();
        dialog.show();

    }

    private void initCropParams() {
        uploadCertificate.showView.setScaleType(ImageView.ScaleType.FIT_XY);
        // compress is turned on, so results arrive through onCompressed; onPhotoCropped then shows
        // nothing.
        mCropParams.enable = false;
        mCropParams.compressQuality = 100;
        mCropParams.compress = true;
    }

    /**
     * Generic so that Glide can load either a Uri from a new pick or a String URL from the stored
     * list.
     */
    private <T> void setImageToItemView(T image, boolean isInit) {
        // Returns quietly if there is no image, if the views are not bound, or if the activity is
        // no longer alive, so late network callbacks do not touch a dead screen.
        if (image == null || uploadCertificate == null || !isAlive) {
            return;
        }
        uploadCertificate.showBtn();
        uploadCertificate.showView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The same image is loaded into both the item view and the re-upload preview, so whichever
        // layout is visible shows it.
        Glide.with(this).load(image).fitCenter().transform(new BitmapTransformation[]{new AutoRotateTransformation(this, mCropParams.uri.getPath())}).into(uploadCertificate.showView);
        imgReuploade.setScaleType(ImageView.ScaleType.FIT_XY);
        Glide.with(this).load(image).fitCenter().transform(new BitmapTransformation[]{new AutoRotateTransformation(this, mCropParams.uri.getPath())}).into(imgReuploade);
        // A new image (isInit false) hides the re-upload button, so the preview takes its place.
        if (!isInit) {
            btnReupload.setVisibility(View.GONE);
        }
        // This enables confirm in every case except a first load in the failed state. For example,
        // with UPLOAD_SAC_VERIFY_FAIL and isInit true the test is !(true && true), which is false,
        // so the user must pick a new image first. With isInit false the test is true and confirm
        // is enabled.
        if (!(sacStatus == AttachStatus.SACStatus.UPLOAD_SAC_VERIFY_FAIL && isInit)) {
            uploadConfirm.setEnabled(true);
        }
    }

    @Override
    public void onPhotoCropped(Uri uri) {
        // This is only reached with compression off. With compression on, onCompressed handles
        // both the preview and the upload.
        if (!mCropParams.compress) {
            setImageToItemView(uri, false);
        }
    }

    @Override
    public void onCompressed(Uri uri) {
        // The local preview is shown at once, before the upload finishes; if the upload fails,
        // revertUpload undoes it.
        setImageToItemView(uri, false);
        requestUploadKey(uri);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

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
        // Passing this activity as the handler is what leads to the onPhotoCropped, onCompressed,
        // onCancel and onFailed callbacks.
        CropHelper.handleResult(this, requestCode, resultCode, data);
        if (requestCode == 1) {
            Log.e("zp:::", "error");
        }
    }

    @Override
    protected void onDestroy() {
        // Clears CropHelper's cache directory before the activity is torn down.
        CropHelper.clearCacheDir();
        super.onDestroy();
    }

    /**
     * Undoes a failed upload. It hides the item buttons, clears the preview, brings back the
     * re-upload button and disables confirm. It then reloads any stored image, which may enable
     * confirm again as set out in setImageToItemView.
     */
    private void revertUpload() {
        uploadCertificate.hideBtn();
        imgReuploade.setImageDrawable(null);
        btnReupload.setVisibility(View.VISIBLE);
        uploadConfirm.setEnabled(false);
        initUploadItemView(uploadCertificate);
    }

    private void requestUploadKey(final Uri uri) {
        String uploadUrl = App.BASE_URL + "sysattachment/ucloudtoken";
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        App.doVolleyRequest(uploadUrl, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                try {
                    if (code == 0) {
                        XLog.d("获取upload key成功");
                        // The data object holds bucket and key. It is passed on and grows as each
                        // later step adds its fields.
                        final JSONObject object = resultJObj.getJSONObject("data");
                        uploadImage(uri, object);
                    } else {
                        // A non-zero code is treated like a failed request: the loading dialog is
                        // closed and the preview is rolled back.
                        UIUtil.dismissLoadingDialog();
                        revertUpload();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                revertUpload();
            }
        });

    }

    private void uploadImage(final Uri uri, final JSONObject keyObject) {
        try {
            // filePath and a url built from bucket and key are added to the key object, and the
            // whole object is serialised as the only argument to UploadUtil.
            keyObject.put("filePath", uri.getPath());
            keyObject.put("url",
                    "https://" + keyObject.optString("bucket") + ".ufile.ucloud.cn/"
                            + keyObject.optString("key")
            );
            XLog.d(keyObject.optString("url"));
            new UploadUtil(new UploadUtil.OnUploadListener() {
                @Override
                public void onSuc(String response) {
                    XLog.d("文件上传成功");
                    // The same keyObject, which now also carries filePath and url, becomes the
                    // body of the register request.
                    callback(uri, keyObject);
                }

                @Override
                public void onFail(int statusCode) {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(VerifyCertificateActivity.this, "文件上传失败");
                    revertUpload();

                }

            }).execute(keyObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void callback(final Uri uri, final JSONObject requJobj) {
        String saveUrl = App.BASE_URL + "buser/saveregisterfile";
        try {
            NetUtil.addToken(requJobj);
            // The tag (911) tells the server which certificate type the file is for.
            requJobj.put("fileType", (int) uploadCertificate.getTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(saveUrl, requJobj, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                XLog.d("回调通知成功");
                UIUtil.dismissLoadingDialog();
                // Only a zero code updates the view and the stored list. Other codes just close
                // the loading dialog.
                if (code == 0) {
                    setImageToItemView("https://files.example/"
                            + requJobj.optString("key"), false);
                    boolean isUpdate = false;
                    try {
                        // The first stored entry with a matching cerType has its downloadUrl
                        // replaced. If none matches, a new entry is appended, so the list keeps
                        // one entry per type.
                        JSONArray fileArray = new JSONArray(UserInfoHelper.getUploadInfo());
                        for (int i = 0; i < fileArray.length(); i++) {
                            JSONObject object = fileArray.getJSONObject(i);
                            if (object.getInt("cerType") == (int) uploadCertificate.getTag()) {
                                object.put("downloadUrl", "https://files.example/"
                                        + requJobj.optString("key"));
                                isUpdate = true;
                                break;
                            }
                        }
                        if (!isUpdate) {
                            JSONObject upload = new JSONObject();
                            upload.put("downloadUrl", "https://files.example/"
                                    + requJobj.optString("key"));
                            upload.put("cerType", uploadCertificate.getTag());
                            // For an existing entry, confirm was already enabled by
                            // setImageToItemView with isInit false. A new entry enables it here as
                            // well.
                            uploadConfirm.setEnabled(true);
                            fileArray.put(upload);
                        }
                        // The whole array is written back, so initUploadItemView and deleteFile
                        // see the new URL on their next read.
                        UserInfoHelper.setUploadInfo(fileArray.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                UIUtil.showToastDialog(VerifyCertificateActivity.this, "文件上传失败");
                revertUpload();
            }
        });
    }


    private void deleteFile(final RegisterUploadItemView uploadView) {
        UIUtil.showLoadingDialog(this);
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        try {
            // The server is told which type to delete by reading back the integer tag set in
            // initUploadItemView.
            object.put("cerType", (int) uploadView.getTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.BASE_URL + "buser/deletecertificate", object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                if (code == 0) {
                    try {
                        JSONArray fileArray = new JSONArray(UserInfoHelper.getUploadInfo());
                        // Entries with the deleted cerType are dropped by copying every other
                        // entry into a new array.
                        JSONArray resultArray = new JSONArray();
                        for (int i = 0; i < fileArray.length(); i++) {
                            JSONObject obj = fileArray.getJSONObject(i);
                            if (obj.getInt("cerType") != (int) uploadView.getTag()) {
                                resultArray.put(obj);
                            }
                        }
                        UserInfoHelper.setUploadInfo(resultArray.toString());
                        // With the image gone, confirm is disabled until a new upload succeeds.
                        uploadConfirm.setEnabled(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The item's buttons are hidden even if rewriting the stored list threw an
                    // error, because the server has already deleted the file.
                    uploadView.hideBtn();
                } else {
                    UIUtil.toastShort(VerifyCertificateActivity.this, msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                UIUtil.toastShort(VerifyCertificateActivity.this, "删除失败");
            }
        });

    }

    /**
     * Triggered by the confirm button through the debounced listener in the view binder.
     */
    @OnClick(R.id.upload_confirm)
    public void requestSubimt() {
        UIUtil.showLoadingDialog(this);
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        App.doVolleyRequest(App.BASE_URL + "buser/confirmsacreceive", object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                UIUtil.dismissLoadingDialog();
                try {
                    if (code == 0) {

                        JSONObject dataInfo = UserInfoHelper.getLoginInfo();
                        // The stored login info is updated so that regStep 2 is saved locally once
                        // the server accepts the receipt.
                        dataInfo.put("regStep", 2);
                        UserInfoHelper.setLoginInfo(dataInfo.toString());

                        FollowSync followSync = new FollowSync(VerifyCertificateActivity.this);
                        followSync.startSync();

                        // The result screen is started and this activity finished, so Back does
                        // not return to the upload screen.
                        VerifyCertificateResultActivity.startMe(VerifyCertificateActivity.this);
                        VerifyCertificateActivity.this.finish();
                    } else {
                        UIUtil.showToastDialog(VerifyCertificateActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                UIUtil.showToastDialog(VerifyCertificateActivity.this, "提交失败");
            }
        });
    }
}
