/*
 * Shows the signed-in user's profile and lets the user edit some fields and replace the avatar.
 * initData fills the views from the profile cached by UserInfoHelper, and it runs again after a
 * field edit, after an avatar save and after getUserInfo refreshes the cache from the server. An
 * avatar change goes from the picker dialog through camera or gallery, then cropping, then a
 * request for upload credentials, the file upload, and a save call that stores the new address.
 * Along the way the shared field cropPath carries the image file between these asynchronous steps,
 * and isUpdate tells the caller that the avatar changed.
 */
package com.torvotra.broker.ui.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.Constants;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.ImageUtils;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.ufile.UploadUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoActivity extends BaseTitleActivity implements
		OnClickListener {

	private final static String TAG = "PersonalInfoActivity";

	private TextView tvNickName;
	private TextView tvIntroduction;
	private TextView tvPhoneNumber;
	private TextView tvIdentification;
	private TextView tvCompactValidity;
	private TextView tvSalesDepartment;
	private TextView tvCertificateNo;
	private TextView tvFuturesNo;
	private TextView tvAddress;
	private TextView tvEmail;
	private TextView tvBankCard;
	private LinearLayout itemHeadIcon;
	private LinearLayout itemNickName;
	private LinearLayout itemIntroduction;
	private LinearLayout itemAddress;
	private LinearLayout itemMail;
	private LinearLayout itemFuturesId;
	private ImageView imgHeadIcon;

	/**
	 * Local path of the image chosen from the gallery, set in the ALUM_TYPE branch and read to
	 * build the crop source.
	 */
	private String capturePath;
	/**
	 * File to upload. getCropPath or cropHandler sets it before requestUploadKey, and uploadImage
	 * reads it later from inside the network callback.
	 */
	private String cropPath;

	/**
	 * Request codes 0–2 belong to the system crop flow, and cropImage issues only CROP_TYPE; the
	 * picker dialog uses 127 and 128 instead.
	 */
	private final int CAMERA_TYPE = 0;
	private final int ALUM_TYPE = 1;
	private final int CROP_TYPE = 2;

	private CropParams mCropParams;
	/**
	 * request code for update personal info. value is 3
	 */
	private static final int REQUEST_UPDATE_PERSONAL_INFO = 3;
	/**
	 * Becomes true only after the server saves a new avatar, so that onBackPressed returns result
	 * 1.
	 */
	private boolean isUpdate = false;
	/**
	 * Refreshed on each initData call, so click handlers see the latest stored avatar.
	 */
	private JSONObject mUserInfo;
	private JSONObject mLoginInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		getUserInfo();
	}

	@Override
	public void initViews() {
		setContentView(R.layout.act_mine_personal_info);
		imgHeadIcon = (ImageView) findViewById(R.id.img_personal_info_head_icon);
		imgHeadIcon.setOnClickListener(this);
		tvNickName = (TextView) findViewById(R.id.tv_personal_info_nickname);
		tvIntroduction = (TextView) findViewById(R.id.tv_personal_info_introduction);
		tvPhoneNumber = (TextView) findViewById(R.id.tv_personal_info_phonenumber);
		tvIdentification = (TextView) findViewById(R.id.tv_personal_info_identification);
		tvCompactValidity = (TextView) findViewById(R.id.tv_personal_info_compact_validity);
		tvSalesDepartment = (TextView) findViewById(R.id.tv_personal_info_sales_department);
		tvCertificateNo = (TextView) findViewById(R.id.tv_personal_info_certificate_no);
		tvFuturesNo = (TextView) findViewById(R.id.tv_personal_info_futures_no);
		itemFuturesId = (LinearLayout) findViewById(R.id.personal_info_items_futures_no);
		tvAddress = (TextView) findViewById(R.id.tv_personal_info_address);
		tvEmail = (TextView) findViewById(R.id.tv_personal_info_email);

		itemHeadIcon = (LinearLayout) findViewById(R.id.personal_info_items_head);
		itemHeadIcon.setOnClickListener(this);
		itemNickName = (LinearLayout) findViewById(R.id.personal_info_items_nickname);
		itemNickName.setOnClickListener(this);
		itemIntroduction = (LinearLayout) findViewById(R.id.personal_info_items_introduction);
		itemIntroduction.setOnClickListener(this);
		itemAddress = (LinearLayout) findViewById(R.id.personal_info_items_address);
		itemAddress.setOnClickListener(this);
		itemMail = (LinearLayout) findViewById(R.id.personal_info_items_email);
		itemMail.setOnClickListener(this);
		// One CropParams instance is reused for every pick and is also handed to CropHelper
		// through cropHandler.getCropParams.
		mCropParams = new CropParams(this);

		// The introduction row stays visible only while UserInfoHelper reports the user as
		// attached.
		if (!UserInfoHelper.isAttached()) {
			itemIntroduction.setVisibility(View.GONE);
		}
	}

	@Override
	public void initTitle() {
		setTitleContent(getString(R.string.personal_info_title));
	}

	/**
	 * Reads the stored user and login info and writes every field into views, so it needs
	 * initViews to have bound the views first. It is also the single refresh path after edits,
	 * avatar saves and server reloads.
	 */
	public void initData() {
		try {
			mUserInfo = UserInfoHelper.getUserInfo();
			mLoginInfo = UserInfoHelper.getLoginInfo();
			tvPhoneNumber.setText(mUserInfo.optString("mobilephone"));
			tvNickName.setText(mUserInfo.optString("nickname"));
			String contractStartTime = mUserInfo
					.optString("contract_start_time");
			String contractEndTime = mUserInfo.optString("contract_end_time");
			// The validity text appears only when both ends exist, so start "A" and end "B" give
			// "A至B"; if either end is empty, the view is cleared.
			String contractTime = "";
			if (!TextUtils.isEmpty(contractStartTime)
					&& !TextUtils.isEmpty(contractEndTime)) {
				contractTime = contractStartTime + "至" + contractEndTime;
			}
			tvCompactValidity.setText(contractTime);
			tvIdentification.setText(mUserInfo.optString("name"));
			tvSalesDepartment.setText(mLoginInfo.optString("roleName"));
			tvCertificateNo.setText(mUserInfo.optString("sac_id"));
			// The futures row is shown with its value only when b_future_id is non-empty, and it
			// is hidden otherwise.
			if (!TextUtils.isEmpty(mUserInfo.optString("b_future_id"))) {
				itemFuturesId.setVisibility(View.VISIBLE);
				tvFuturesNo.setText(mUserInfo.optString("b_future_id"));
			} else {
				itemFuturesId.setVisibility(View.GONE);
			}
			tvAddress.setText(mUserInfo.optString("address"));
			tvEmail.setText(mUserInfo.optString("mail"));
			String url = mUserInfo.optString("avater");
			ImageLoader.getInstance().displayImage(url, imgHeadIcon,
					ImageUtils.getDefaultImageOptions(R.drawable.icon_head_90));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Routes clicks from the avatar, its row and the editable rows registered in initViews; any
	 * other id is only logged.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		XLog.d(TAG, "onClick() id=" + id);
		switch (id) {
		case R.id.personal_info_items_head:
			openSetHeadIcon();
			break;
		case R.id.img_personal_info_head_icon:
			// A blank or whitespace-only avatar opens the picker instead of the preview.
			if (StringUtil.isTrimEmpty(mUserInfo.optString("avater"))) {
				openSetHeadIcon();
			} else {
				ImagePreviewActivity.startMe(this, mUserInfo.optString("avater"), false, 1);
			}
			break;
		case R.id.personal_info_items_nickname:
			// The nickname, address and mail rows all open UpdatePersonalInfo with intentUpdateKey
			// naming the field. The shared request code makes onActivityResult rerun initData
			// whatever the result code.
			Intent updateNameIntent = new Intent(this, UpdatePersonalInfo.class);
			updateNameIntent.putExtra("intentUpdateKey",
					"nickname");
			startActivityForResult(updateNameIntent, REQUEST_UPDATE_PERSONAL_INFO);
			break;
		case R.id.personal_info_items_introduction:
			MyIntroductionActivity.startMe(this);
			break;
		case R.id.personal_info_items_address:
			Intent updateAddressIntent = new Intent(this,
					UpdatePersonalInfo.class);
			updateAddressIntent.putExtra("intentUpdateKey",
					"address");
			startActivityForResult(updateAddressIntent,
					REQUEST_UPDATE_PERSONAL_INFO);
			break;
		case R.id.personal_info_items_email:
			Intent updateMailIntent = new Intent(this, UpdatePersonalInfo.class);
			updateMailIntent.putExtra("intentUpdateKey",
					"mail");
			startActivityForResult(updateMailIntent,
					REQUEST_UPDATE_PERSONAL_INFO);
			break;
		default:
			XLog.w(TAG, "onClick() not found the view=" + view);
			break;
		}
	}

	/**
	 * Offers camera and gallery options, and when no avatar is stored it also shows a prompt
	 * asking for a real photo.
	 */
	private void openSetHeadIcon() {
		DialogBuilder builder = DialogBuilder.start(
				PersonalInfoActivity.this, DialogBuilder.TYPE_SINGLE_SELECT);
		builder.addOption(new DialogBuilder.OptionItem("拍照上传",
				0, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 拍照
						mCropParams.refreshUri();
						mCropParams.enable = true;
						mCropParams.compress = false;
						Intent intent = CropHelper
								.buildCameraIntent(mCropParams);
						// 128 for the camera and 127 for the gallery; onActivityResult passes both
						// codes to CropHelper.handleResult.
						startActivityForResult(intent, 128);
					}
				}));
		builder.addOption(new DialogBuilder.OptionItem("从相册选取",
				0, new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 图库
						mCropParams.refreshUri();
						mCropParams.enable = true;
						mCropParams.compress = false;
						Intent intent = CropHelper
								.buildGalleryIntent(mCropParams);
						startActivityForResult(intent,
								127);
					}
				}));
		Dialog dialog = builder.done();
		dialog.show();
		if(StringUtil.isTrimEmpty(mUserInfo.optString("avater"))){
			CustomAlertDialog.buildBy(this, "请上传您的真实头像, 方便客户找到您.", null).setLeftButton("确定").setRightButton("").show();
		}
	}

	/**
	 * 裁剪头像
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks the system crop activity for a 1:1 image of outputX by outputY. With return-data
		// set, the bitmap comes back in the "data" extra, which getCropPath reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the 127/128 branch hands resultCode on; every other branch acts whatever the
		// result.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case CAMERA_TYPE:
			// 拍照后裁剪图片
			File temp2 = new File(capturePath);
			cropImage(Uri.fromFile(temp2), 200, 200, CROP_TYPE);
			break;

		case ALUM_TYPE:
			// 从图库获取后的裁剪
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				// On KitKat and later the path is resolved from the returned Uri; older versions
				// resolve it from the whole intent.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					capturePath = ImageUtils.getPath(this, uri);
				} else {
					capturePath = ImageUtils.selectImage(this, data);
				}
				File temp = new File(capturePath);
				cropImage(Uri.fromFile(temp), 200, 200, CROP_TYPE);
			}
			break;

		case CROP_TYPE:
			// A null intent means there is no cropped image, so nothing is saved or uploaded.
			if (data == null) {
				XLog.e("data == null");
				return;
			}
			// 获得图片文件
			getCropPath(data);
			// 上传图片
			requestUploadKey();

			break;
		case REQUEST_UPDATE_PERSONAL_INFO:
			initData();
			break;
		// Both picker codes fall through to CropHelper, which reports back through cropHandler.
		case 127:
		case 128:
			CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * 图片的绝对路径
	 * 
	 * @param picdate
	 */
	private void getCropPath(Intent picdate) {
		// Saves the returned bitmap as SAVED_IMAGE_DIR_PATH plus "icon_" plus the user's bid plus
		// ".jpg", so bid 42 gives icon_42.jpg. With no extras, cropPath keeps its previous value.
		Bundle extras = picdate.getExtras();
		if (extras != null) {
			// 获取到裁剪后的图像
			Bitmap icon = extras.getParcelable("data");
			try {
				// 保存到本地
				cropPath = Constants.SAVED_IMAGE_DIR_PATH + "icon_"
						+ UserInfoHelper.getBid() + ".jpg";
				ImageUtils.saveBitmap(cropPath, icon);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 请求上传凭证
	 */
	private void requestUploadKey() {
		// Sends only the token to sysattachment/ucloudtoken. On code 0 the "data" object is passed
		// to uploadImage as a string; with any other code the chain stops here.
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
				}
			}

			@Override
			public void onRequestFail(VolleyError error) {

			}
		});
	}

	/**
	 * 上传图片
	 */
	private void uploadImage(String keyStr) {

		try {
			final JSONObject keyObject = new JSONObject(keyStr);
			keyObject.put("filePath", cropPath);
			keyObject.put(
					"url",
					"http://" + keyObject.optString("bucket")
							+ ".ufile.ucloud.cn/" + keyObject.optString("key"));
			XLog.d(keyObject.toString());
			// On success the same augmented JSON is sent to callback; on failure the user gets a
			// toast and the loading dialog is dismissed.
			UploadUtil upload = new UploadUtil(new UploadUtil.OnUploadListener() {

				@Override
				public void onSuc(String response) {
					XLog.d("文件上传成功");
					callback(keyObject.toString());
				}

				@Override
				public void onFail(int statusCode) {
					UIUtil.toastShort(PersonalInfoActivity.this, "文件上传失败");
					UIUtil.dismissLoadingDialog();
				}
			});
			upload.execute(new String[] { keyObject.toString() });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 上传完成回调
	private void callback(String keyStr) {

		// Posts the uploaded file's JSON, with the token added, to buser/saveavater so the server
		// records the new avatar.
		String saveUrl = App.BASE_URL + "buser/saveavater";

		JSONObject requJobj = null;
		try {
			requJobj = new JSONObject(keyStr);
			NetUtil.addToken(requJobj);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The final copy lets the listener read the key. It is null if the key string failed to
		// parse.
		final JSONObject finalRequJobj = requJobj;

		App.doVolleyRequest(saveUrl, requJobj, new BaseRequestListener() {

			@Override
			public void onRequestSuc(int code, String msg, JSONObject resultJObj) {

				XLog.d("回调通知成功");
				// The loading dialog is dismissed on every response, but the avatar is applied
				// only when code is 0.
				UIUtil.dismissLoadingDialog();
				if (code == 0) {
					ImageLoader.getInstance().displayImage(
							"http://avatar-bucket.example/"
									+ finalRequJobj.optString("key"), imgHeadIcon,
							ImageUtils.getDefaultImageOptions(R.drawable.icon_head_90));
					// 更新缓存信息
					try {
						// The new address is written into the stored user info. initData then
						// reloads mUserInfo so that the preview and blank checks see it, and
						// isUpdate marks the change for the caller.
						JSONObject userInfo = UserInfoHelper.getUserInfo();
						userInfo.put("avater", "http://avatar-bucket.example/"
								+ finalRequJobj.optString("key"));
						UserInfoHelper.setUserInfo(userInfo.toString());
						isUpdate = true;
						initData();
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

	@Override
	public void onBackPressed() {
		// Result 1 is set only after a successful avatar save; otherwise the activity finishes
		// without setting a result.
		if (isUpdate) {
			XLog.d("onBackPressed isUpdate==" + isUpdate);
			Intent intent = new Intent();
			setResult(1, intent);
		}
		super.onBackPressed();
	}

	/**
	 * Receives CropHelper results. onPhotoCropped uploads while compress is false, onCompressed
	 * only records the path, and handleIntent lets CropHelper start more activities through this
	 * one.
	 */
	private CropHandler cropHandler = new CropHandler() {

		@Override
		public void onPhotoCropped(Uri uri) {
			// 获取到图片时, 开始上传.
			if (!mCropParams.compress) {
				cropPath = uri.getPath();
				requestUploadKey();
			}
		}

		@Override
		public void onCompressed(Uri uri) {
			cropPath = uri.getPath();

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
	};

	/**
	 * 点击二维码图片
	 */
	private void openMyQRCode() {
		Intent intent = new Intent(this, MySQcodeActivity.class);
		startActivity(intent);
	}

	/**
	 * Fetches the profile from buser/getbuserinfo and stores its "data" object through
	 * setLoginInfo. initData then rereads both stored objects and redraws the screen.
	 */
	private void getUserInfo() {
		JSONObject params = new JSONObject();
		NetUtil.addToken(params);
		App.doVolleyRequest(App.BASE_URL + "buser/getbuserinfo", params,
				new BaseRequestListener() {
					@Override
					public void onRequestSuc(int code, String msg,
											 JSONObject resultJObj) {
						if (code == 0) {
							if (resultJObj.has("data")) {
								try {
									JSONObject data = resultJObj
											.getJSONObject("data");
									// The current token is copied into the fetched data so that
									// the stored login info still carries it.
									data.put("token", UserInfoHelper.getToken());
									// 用户信息存在本地
									UserInfoHelper
											.setLoginInfo(data.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								initData();
							}
						}
					}

					@Override
					public void onRequestFail(VolleyError error) {
					}
				});
	}

}
