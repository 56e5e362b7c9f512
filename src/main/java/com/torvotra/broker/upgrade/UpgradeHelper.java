/*
 * Offers an app update in two steps. showUpgradeDialog asks the user through a CustomAlertDialog,
 * and on confirm gotoUpgrade passes the APK URL to AppUpdateService. The isUpgrading flag lets an
 * instance show the prompt only once, since the shown code never clears it.
 */
package com.torvotra.broker.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.URLUtil;

import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.commonlib.R;

public class UpgradeHelper {

	public static final String TAG = UpgradeHelper.class.getSimpleName();

	private boolean isUpgrading = false;

	private String upgradeUrl;

	/**
	 * Returns true only when the URL passes URLUtil.isValidUrl and starting the service throws
	 * nothing; otherwise it shows a centered toast and returns false. The service reads the app
	 * name and URL from the "app_name" and "down_url" extras.
	 */
	public boolean gotoUpgrade(Context context, String apkUrl) {
		if (URLUtil.isValidUrl(apkUrl)) {
			try{
				Intent updateIntent = new Intent(context, AppUpdateService.class);
				updateIntent.putExtra("app_name",context.getResources().getString(R.string.app_name));
				updateIntent.putExtra("down_url",apkUrl);
				context.startService(updateIntent);
				return true;
			}catch (Exception e){
				UIUtil.toastCenter("升级失败！");
			}
		}else{
			UIUtil.toastCenter("非法的Url");
		}


		return false;
	}


	public Dialog showUpgradeDialog(final Activity context, final String url, boolean isForce,
							 final View.OnClickListener okListener,
							 final View.OnClickListener cancelListener) {
		// Later calls return null instead of a dialog, so callers must handle null.
		if (isUpgrading) {
			return null;
		}

		upgradeUrl = url;
		isUpgrading = true;

		CustomAlertDialog dialog = CustomAlertDialog.buildBy(context,"有新版本，请更新。\n建议在wifi环境下升级。",
				new CustomAlertDialog.CustomAlertDialogCallback() {

					@Override
					public void onLeftClick() {
						// The left button is the confirm action; both listeners receive a null
						// view.
						gotoUpgrade(context, url);
						if(okListener != null) {
							okListener.onClick(null);
						}
					}

					@Override
					public void onRightClick() {
						if(cancelListener != null) {
							cancelListener.onClick(null);
						}
					}
				});
		dialog.setLeftButton("确定").setRightButton("稍后更新").setDialogTitle("提示");
		dialog.setCancelable(false);
		// A forced update removes the right button, and with setCancelable(false) the user can
		// only confirm.
		if(isForce) { // 强制更新
			dialog.setRightButton(null);
		}
		dialog.show();
		return dialog;
	
	}



}
