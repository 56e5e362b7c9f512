/*
 * Lets a registration screen attach certificate images to item views, upload them and keep a JSON
 * list of uploaded files in user info. A click on an item offers camera or gallery. Items tagged
 * 901 go through the crop library with request codes 127 and 128, and other items return to
 * onActivityResult with their tag as the request code, where the image is shrunk into
 * smallCapturePath. Tags 1 and 2 first go to ID card recognition in getCardInfo, and from there
 * requestUploadKey, uploadImage and callback run in that order to store the file and record its
 * download URL. curUploadItemView, capturePath and smallCapturePath are set at each pick and read
 * by the asynchronous callbacks that follow.
 */
package com.torvotra.broker.ui.login.attach;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.Constants;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.ImageUtils;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.ufile.UploadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initViews and initTitle are empty here; the upload behaviour is reached through initItemData and
 * the click handlers it installs.
 */
public class BaseRegisterUpload extends BaseTitleActivity{

    @Override
    protected void initViews() {

    }

    @Override
    protected void initTitle() {

    }

    private static final int REQUEST_CODE_CUT_IMAGE = 201;

    /**
     * Crop settings shared by every item: each initItemData call replaces the object, and its URI
     * is refreshed before each crop pick.
     */
    private CropParams mCropParams;
    /**
     * Public flag, set true after a successful save or delete and reset to false in onDestroy.
     */
    public boolean isChange = false;
    /**
     * Counts failed ID recognitions for the life of the activity. Failures 1 to 3 end with a
     * toast, and from the fourth on the image is uploaded without recognized data.
     */
    private int failTimes = 0;
    /**
     * Stays -1 until getImageDialog sets it. It decides whether onActivityResult resolves a
     * gallery URI or keeps the camera's capturePath.
     */
    private int curImageType = -1;
    private final int ALUM_TYPE = 0;
    private final int CAMERA_TYPE = 1;

    /**
     * 上传文件对应的显示控件
     */
    private RegisterUploadItemView curUploadItemView;
    /**
     * 拍照，或者相册 选择的原图path
     */
    private String capturePath;
    /**
     *  拍照，或者相册 选择的后，压缩过的 或者裁剪过的路径
     */
    private String smallCapturePath;


    /**
     * Binds one item view. The type is stored as the view's tag, which later serves as the request
     * code, the fileType sent to the server and the cerType key in upload info.
     */
    public void initItemData(final RegisterUploadItemView itemView,int showText,int type) {

        itemView.setShowText(showText);
        itemView.setTag(type);
        mCropParams = new CropParams(this);
        itemView.setOnClickAdd(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                curUploadItemView = itemView;
                // Tag 901 goes through the crop library; every other tag uses plain camera or
                // gallery intents handled in onActivityResult.
                if(901 == (int)curUploadItemView.getTag()){
                    itemView.showView.setScaleType(ImageView.ScaleType.CENTER);
                    showCropDialog(itemView);
                }else{
                    getImageDialog(itemView);
                }

            }
        });
        itemView.setOnClickDelete(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                deleteFile(itemView);
            }
        });
        // Upload info is a JSON array of objects with cerType and downloadUrl. The first entry
        // whose cerType equals type shows the buttons and loads its image, then the loop stops. A
        // parse error is only logged, leaving the item empty.
        try {
            JSONArray fileArray = new JSONArray(UserInfoHelper.getUploadInfo());
            for (int i = 0;i<fileArray.length();i++){
                if (fileArray.getJSONObject(i).getInt("cerType") == type ) {
                    itemView.showBtn();
                    ImageLoader.getInstance().displayImage(fileArray.getJSONObject(i).getString("downloadUrl"), itemView.showView, ImageUtils.getDefaultImageOptions());
                    return;
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }

    /**
     * Both options refresh the crop URI and set compress to false, so cropHandler.onPhotoCropped
     * uploads the cropped file directly. Request codes 128 (camera) and 127 (gallery) are routed
     * back to CropHelper in onActivityResult.
     */
    private void showCropDialog(final RegisterUploadItemView itemView){
        DialogBuilder builder = DialogBuilder.start(BaseRegisterUpload.this,DialogBuilder.TYPE_SINGLE_SELECT);
        builder.addOption(new DialogBuilder.OptionItem("拍照", 0, new View.OnClickListener() {

            public void onClick(View v) {
                mCropParams.refreshUri();
                mCropParams.enable = true;
                mCropParams.compress = false;
                Intent intent = CropHelper.buildCameraIntent(mCropParams);
                BaseRegisterUpload.this.startActivityForResult(intent, 128);
            }
        }))
        .addOption(new DialogBuilder.OptionItem("从相册选取", 0, new View.OnClickListener() {

            public void onClick(View v) {
                mCropParams.refreshUri();
                mCropParams.enable = true;
                mCropParams.compress = false;
                Intent intent = CropHelper.buildGalleryIntent(mCropParams);
                BaseRegisterUpload.this.startActivityForResult(intent, 127);
            }
        }));
        Dialog dialog = builder.done();
        dialog.show();
    }

    /**
     * curImageType is set before each launch so onActivityResult knows whether the result is a
     * gallery URI or a camera file.
     */
    private void getImageDialog(final RegisterUploadItemView uploadView) {
        DialogBuilder builder = DialogBuilder.start(BaseRegisterUpload.this,DialogBuilder.TYPE_SINGLE_SELECT);
        builder.addOption(new DialogBuilder.OptionItem("拍照", 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        curImageType = CAMERA_TYPE;
                        getImageFromCamera(uploadView);
                    }
                })).addOption(new DialogBuilder.OptionItem("从相册选取", 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        curImageType = ALUM_TYPE;
                        getImageFromAlum(uploadView);
                    }
                }));
        Dialog dialog = builder.done();
        dialog.show();
    }


    /**
     * 从相册中获取图像
     */
    private void getImageFromAlum(RegisterUploadItemView uploadView) {
        // The result returns with the item's tag as request code, and the chosen image arrives as
        // data.getData().
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        BaseRegisterUpload.this.startActivityForResult(intent, (Integer)uploadView.getTag());
    }


    /**
     * 拍照获取图像
     */
    private void getImageFromCamera(RegisterUploadItemView uploadView) {
        // The camera writes to capturePath, a timestamped jpg under SAVED_IMAGE_DIR_PATH. The
        // field must still hold that path when onActivityResult runs. Without mounted external
        // storage, only a toast is shown.
        String storageState = Environment.getExternalStorageState();
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            String out_file_path   = Constants.SAVED_IMAGE_DIR_PATH;
            File dir = new File(out_file_path);
            if (!dir.exists()) {
                // The directory must exist before the camera app can write the output file.
                dir.mkdirs();
            }
            capturePath = Constants.SAVED_IMAGE_DIR_PATH + System.currentTimeMillis() + ".jpg";
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
            startActivityForResult(getImageByCamera, (Integer)uploadView.getTag());
        } else {
            UIUtil.toastShort(this, "请确认已经插入SD卡");
        }
    }

    /**
     * 裁剪结果交给 cropHandler，其余压缩后上传或识别身份证
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Crop results go to cropHandler. Any other request code is treated as an item tag: the
        // image is shrunk, saved, then recognized or uploaded.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case 127:
            case 128:
                // CropHelper decides from the result which cropHandler method to call.
                CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
                break;
            default:
                XLog.d("回调");
                // Dismissing here covers every early return below. The loading dialog is shown
                // again only once the small image has been saved.
                UIUtil.dismissLoadingDialog();
                // A gallery pick resolves capturePath from the returned URI, and a missing URI
                // ends the flow. A camera pick keeps the path set in getImageFromCamera.
                if(curImageType==ALUM_TYPE){   //相册返回为空时不处理
                    if (data == null || data.getData()==null) {
                        return ;
                    }
                    // KitKat and later return URIs that need ImageUtils.getPath; older versions
                    // use selectImage on the intent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //4.4 以上
                        capturePath = ImageUtils.getPath(this, data.getData());
                    } else {
                        capturePath = ImageUtils.selectImage(this, data);
                    }
                }

                // A null path or a file that does not exist stops here, so no upload starts.
                if (capturePath==null){
                    XLog.e("capturePath is null");
                    return ;
                }
                XLog.d(capturePath);
                File cpFile = new File(capturePath);
                if (!cpFile.exists()){
                    XLog.e("File capturePath is null");
                    return ;
                }
                Bitmap bitmap;
                try {
                    // A separate timestamped name with a small prefix keeps the original file
                    // untouched. Upload starts only when saveBitmap reports success; an
                    // IOException is only logged.
                    smallCapturePath = Constants.SAVED_IMAGE_DIR_PATH + "small" + System.currentTimeMillis() + ".jpg";
                    bitmap = ImageUtils.getimage(capturePath);

                    if (ImageUtils.saveBitmap(smallCapturePath,bitmap)) {
                        UIUtil.showLoadingDialog(this);
                        // Tags 1 and 2 go through ID card recognition first, and any other tag
                        // goes straight to the upload key request.
                        if (requestCode == 1||requestCode == 2) {
                            XLog.d("身份证");
                            getCardInfo();
                        }else{
                            requestUploadKey();
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }



    }

    /**
     * Sends the small image to App.OCR_URL with UploadUtil, using the same filePath and url JSON
     * shape as uploadImage. Recognized fields are merged into user info before the upload chain
     * continues.
     */
    private void getCardInfo(){

        String idcardInfoUrl = App.OCR_URL;
        XLog.d(idcardInfoUrl);
        JSONObject keyObject;
        try {
            keyObject = new JSONObject();
            keyObject.put("filePath", smallCapturePath);
            keyObject.put("url",idcardInfoUrl);

            XLog.d(keyObject.toString());
            new UploadUtil(new UploadUtil.OnUploadListener() {
                @Override
                public void onSuc(String response) {
                    UIUtil.dismissLoadingDialog();
                    // As the toast texts show, tag 1 expects the front side, which carries name,
                    // and tag 2 the back, which carries issue_authority or validity.
                    int uploadType = (int)curUploadItemView.getTag();
                    try{
                        XLog.d("文件识别成功=="+response);
                        JSONObject info = new JSONObject(response);
                        JSONObject userInfo = UserInfoHelper.getUserInfo();
                        // A result with name is a front side. For a tag 2 item it is rejected with
                        // a toast, and nothing is uploaded or saved.
                        if (info.has("name")){
                            if (uploadType ==2 ){
                                UIUtil.showToastDialog(BaseRegisterUpload.this, "请上传身份证反面");
                                return;
                            }
                            userInfo.put("name", info.optString("name"));
                            userInfo.put("identity_no", info.optString("id_number"));
                            userInfo.put("idcard_address", info.optString("address"));
                            userInfo.put("people", info.optString("people"));

                            // Sex is stored as 1 when the recognized value is 男 and as 0 for
                            // anything else.
                            if (info.optString("sex").equals("男")){
                                userInfo.put("sex", 1);
                            }else{
                                userInfo.put("sex", 0);
                            }
                        }else if (info.has("issue_authority") || info.has("validity") ){
                            // A back-side result on a tag 1 item is rejected the same way.
                            if (uploadType ==1 ){
                                UIUtil.showToastDialog(BaseRegisterUpload.this, "请上传身份证正面");
                                return;
                            }
                            userInfo.put("issue_authority", info.optString("issue_authority"));
                            userInfo.put("validity", info.optString("validity"));
                        }else {
                            // With neither kind of field, the first three failures return after a
                            // toast. On the fourth, failTimes becomes 4, control falls through,
                            // and the unchanged user info is saved while the upload proceeds.
                            failTimes++;
                            if (failTimes <=3) {
                                if (uploadType == 1){
                                    UIUtil.showToastDialog(BaseRegisterUpload.this, "身份证正面识别失败");
                                }else if (uploadType == 2){
                                    UIUtil.showToastDialog(BaseRegisterUpload.this, "身份证反面识别失败");
                                }
                                return;
                            }
                        }
                        // The key request is asynchronous, so the user info write right after it
                        // still runs before any upload result arrives.
                        requestUploadKey();
                        UserInfoHelper.setUserInfo(userInfo.toString());
                    }catch (JSONException e){
                        // A malformed response shares the same counter: three toasts, then the
                        // upload goes ahead without recognized fields.
                        failTimes++;
                        if (failTimes <=3) {
                            if (uploadType == 1){
                                UIUtil.showToastDialog(BaseRegisterUpload.this, "身份证正面识别失败");
                            }else if (uploadType == 2){
                                UIUtil.showToastDialog(BaseRegisterUpload.this, "身份证反面识别失败");
                            }
                        }else{
                            requestUploadKey();
                        }
                        e.printStackTrace();

                    }
                }

                @Override
                public void onFail(int statusCode) {
                    // Network failures also count. From the fourth, the loading dialog stays up
                    // because the upload chain continues.
                    failTimes++;
                    if (failTimes <=3) {
                        UIUtil.dismissLoadingDialog();
                        UIUtil.showToastDialog(BaseRegisterUpload.this, "身份证识别失败");
                    }else{
                        requestUploadKey();
                    }
                }
            }).execute(new String[]{keyObject.toString()});
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    /**
     * 获取upload key
     */
    private void requestUploadKey() {
        // Requests a storage token with the session token added. On code 0 the data object goes on
        // to uploadImage; any other code, or a failed request, dismisses loading and shows a
        // failure toast.
        String uploadUrl = App.BASE_URL + "sysattachment/ucloudtoken";
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        App.doVolleyRequest(uploadUrl, object, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                if (code == 0) {
                    try {
                        XLog.d("获取upload key成功");
                        JSONObject object = resultJObj.getJSONObject("data");
                        uploadImage(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(BaseRegisterUpload.this, "文件上传失败");
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                UIUtil.showToastDialog(BaseRegisterUpload.this, "文件上传失败");
            }
        });
    }

    /**
     * 上传文件
     *
     */
    private void uploadImage(String keyStr) {//上传文件
        // Adds the local path and a destination URL built from the token's bucket and key, then
        // uploads. For bucket b and key k the host begins with b and the path is /k. On success
        // the same JSON goes to callback, so the server receives the key.
        try {

            JSONObject keyObject = new JSONObject(keyStr);
            keyObject.put("filePath", smallCapturePath);
            keyObject.put("url", "https://" + keyObject.optString("bucket") + ".ufile.ucloud" +
                    ".cn/" + keyObject.optString("key"));

            XLog.d(keyObject.toString());
            new UploadUtil(new UploadUtil.OnUploadListener() {
                @Override
                public void onSuc(String response) {
                    XLog.d("文件上传成功");
                    callback(keyObject.toString());

                }

                @Override
                public void onFail(int statusCode) {

                    UIUtil.dismissLoadingDialog();
                    UIUtil.showToastDialog(BaseRegisterUpload.this, "文件上传失败");
                }
            }).execute(new String[]{keyObject.toString()});
        } catch (JSONException e) {
            e.printStackTrace();

        }

    }

    /**
     * 回调通知
     */
    private void callback(String keyStr) {
        // Registers the uploaded file with the server, sending the token JSON plus the session
        // token and fileType set to the item's tag. Only code 0 updates the view and the stored
        // list; other codes just dismiss loading.
        String saveUrl = App.BASE_URL + "buser/saveregisterfile";

        JSONObject requJobj = null;
        try {
            requJobj = new JSONObject(keyStr);
            NetUtil.addToken(requJobj);
            requJobj.put("fileType", (int)curUploadItemView.getTag());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        final JSONObject finalRequJobj = requJobj;
        App.doVolleyRequest(saveUrl, requJobj, new BaseRequestListener() {

            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                XLog.d("回调通知成功");
                UIUtil.dismissLoadingDialog();
                if (code == 0) {
                    curUploadItemView.showBtn();
                    // The download URL is kept in the image view's tag. Items tagged 901 keep the
                    // cropped local preview instead of loading it again from the URL.
                    curUploadItemView.showView.setTag("https://files.ufile.example/" + finalRequJobj.optString("key"));
                    if (901 != (int)curUploadItemView.getTag()){
                        ImageLoader.getInstance().displayImage("https://files.ufile" +
                                ".example/" + finalRequJobj.optString("key"), curUploadItemView.showView, ImageUtils.getDefaultImageOptions());
                    }

                    // The capture paths are cleared only after a successful save, so a failed step
                    // leaves them set for the next pick to overwrite.
                    isChange = true;
                    capturePath = null;
                    smallCapturePath = null;
                    //保存到用户信息里
                    try {
                        // Updates the first entry with the same cerType, or appends a new one.
                        // This keeps one entry per cerType as long as the stored array had none
                        // duplicated.
                        boolean isUpdate = false;
                        JSONArray fileArray = new JSONArray(UserInfoHelper.getUploadInfo());

                        for (int i=0;i<fileArray.length();i++){
                            JSONObject object = fileArray.getJSONObject(i);
                            if (object.getInt("cerType") == (int)curUploadItemView.getTag()){
                               object.put("downloadUrl","https://files.ufile.example/" + finalRequJobj.optString("key"));

                                isUpdate = true;
                                break;
                            }
                        }
                        if (!isUpdate){
                            JSONObject upload = new JSONObject();
                            upload.put("downloadUrl", "https://files.ufile.example/" + finalRequJobj.optString("key"));
                            upload.put("cerType", curUploadItemView.getTag());
                            fileArray.put(upload);
                        }
                        UserInfoHelper.setUploadInfo(fileArray.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    deleteFile(new File(Constants.SAVED_IMAGE_DIR_PATH));

                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.dismissLoadingDialog();
                UIUtil.showToastDialog(BaseRegisterUpload.this, "文件上传失败");
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the change flag when the activity is destroyed.
        isChange = false;
    }


    public void deleteFile(File file) {

    }

    /**
     * 后台删除本编辑图片
     *
     * @param uploadView
     */
    private void deleteFile(final RegisterUploadItemView uploadView) {
        // Asks the server to delete this item's certificate by cerType. On code 0 every entry with
        // that cerType is dropped from upload info and the buttons are hidden; any other code
        // shows the server message. A failed request only dismisses loading.
        UIUtil.showLoadingDialog(this);

        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        try {
            object.put("cerType", (int)uploadView.getTag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        App.doVolleyRequest(App.BASE_URL + "buser/deletecertificate", object,
                new BaseRequestListener() {
                    @TargetApi(Build.VERSION_CODES.KITKAT)
                    @Override
                    public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                        UIUtil.dismissLoadingDialog();
                        if (code == 0) {
                            XLog.d("uploadView.hideBtn()");

                            try {
                                JSONArray fileArray = new JSONArray(UserInfoHelper.getUploadInfo());
                                JSONArray resultArray = new JSONArray();
                                for (int i=0;i<fileArray.length();i++){
                                    JSONObject obj = fileArray.getJSONObject(i);

                                    // The array is rebuilt without matching entries, so duplicates
                                    // for the same cerType are removed as well.
                                    if (!(obj.getInt("cerType") == (int)uploadView.getTag())){
                                        resultArray.put(obj);
                                    }
                                }

                                UserInfoHelper.setUploadInfo(resultArray.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            uploadView.hideBtn();

                            isChange = true;
                        } else {
                            UIUtil.toastShort(BaseRegisterUpload.this,msg);
                        }

                    }

                    @Override
                    public void onRequestFail(VolleyError error) {
                        UIUtil.dismissLoadingDialog();
                    }
                });

    }

    /**
     * 图片裁剪 start
     */

    private CropHandler cropHandler = new CropHandler() {
        // Receives results from CropHelper. Both crop options set compress to false, so a cropped
        // photo's path becomes smallCapturePath and the upload chain starts here, skipping the
        // shrinking done in onActivityResult. handleIntent relaunches CropHelper's follow-up
        // intents with their request code, and getCropParams supplies the shared mCropParams.
        @Override
        public void onPhotoCropped(Uri uri) {
            if (!mCropParams.compress){
                smallCapturePath = uri.getPath();
                requestUploadKey();
                curUploadItemView.showView.setScaleType(ImageView.ScaleType.CENTER);
                curUploadItemView.showView.setImageURI(uri);
            }
        }

        @Override
        public void onCompressed(Uri uri) {
            // Only sets the path and the preview. No upload is started from here.
            smallCapturePath = uri.getPath();
            curUploadItemView.showView.setImageURI(uri);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onFailed(String message) {

        }

        @Override
        public void handleIntent(Intent intent, int requestCode) {
            BaseRegisterUpload.this.startActivityForResult(intent, requestCode);
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }
    };
}
