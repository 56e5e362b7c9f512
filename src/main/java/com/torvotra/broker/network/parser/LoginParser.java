/*
 * On a successful login reply, stores session values from data and from data.userInfo through
 * UserInfoHelper. It also resets two progress markers so that customer downloads and home page
 * data are fetched again from the start.
 */
package com.torvotra.broker.network.parser;

import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.home.UpdateHomeTask;
import com.torvotra.broker.util.PreferencesUtil;

import org.json.JSONObject;

public class LoginParser extends BaseBrokerParser {

	@Override
	public void parser(JSONObject result) {
		super.parser(result);

		// Both checks are needed because the base parser sets data only when the data field is a
		// JSON object. Any non-zero code skips all of the storing.
		if (this.code == 0 && this.data != null) {
			 //成功时候返回的数据

            JSONObject userInfoJson = this.data.optJSONObject("userInfo");

            UserInfoHelper.saveImClientId(userInfoJson.optString("client_id"));
			UserInfoHelper.saveBid(this.data.optString("userId"));
			UserInfoHelper.saveToken(this.data.optString("token"));
			UserInfoHelper.setMobilePhone(userInfoJson.optString("mobilephone"));
			UserInfoHelper.setLoginInfo(this.data.toString());
			PreferencesUtil.putInt(App.SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS, 0); // 归零，重新开始获取需要下载的user_id
			UpdateHomeTask.saveHomePageVer(0); // 归零，重新开始获取首页数据
		}
	}
}
