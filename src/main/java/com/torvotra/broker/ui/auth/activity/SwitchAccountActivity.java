/*
 * Shows the signed-in user's masked phone number and avatar, both read from UserInfoHelper, and
 * offers a quit action. Tapping quit calls App.onTokenExpired to force a new login, closes this
 * screen, and posts CloseFaceEvent on the default EventBus so that subscribed screens can close
 * too.
 */
package com.torvotra.broker.ui.auth.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.avoscloud.leanchatlib.utils.PhotoUtils;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.service.CloseFaceEvent;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换账户
 */
public class SwitchAccountActivity extends BaseTitleActivity implements View.OnClickListener {
    private ImageView iconIv;
    private TextView accountTv;
    private TextView loginOutTv;
    private JSONObject mUserInfo;

    @Override
    protected void initTitle() {
        setTitleContent("切换账户");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_switch_account);

        iconIv = (ImageView)findViewById(R.id.iv_account_icon);
        accountTv = (TextView)findViewById(R.id.tv_account_phone);
        loginOutTv = (TextView)findViewById(R.id.tv_account_quit);
        loginOutTv.setOnClickListener(this);

        initData();
    }

    /**
     * A JSONException from getUserInfo leaves both the number and the avatar unset; the avatar is
     * loaded from the avater field with icon_head_90 as the placeholder options.
     */
    private void initData() {
        try {
            mUserInfo = UserInfoHelper.getUserInfo();
            accountTv.setText(changePhoneStr(mUserInfo.optString("mobilephone")));
            String url = mUserInfo.optString("avater");
            ImageLoader.getInstance().displayImage(url, iconIv, PhotoUtils.getIconDisplayImageOptions(R.drawable.icon_head_90));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * For input of 11 or more characters it keeps all but the last 8, hides the next 4 and keeps
     * the last 4, e.g. 13812345678 becomes 138****5678; null or shorter input gives an empty
     * string.
     */
    private String changePhoneStr(String mobilephone) {
        String phone = "";
        if (mobilephone != null && !StringUtil.isEmpty(mobilephone) && mobilephone.length() >= 11) {
            int length = mobilephone.length();
            String str1 = mobilephone.substring(0, length - 8);
            String str2 = mobilephone.substring(length - 4, length);
            phone = str1 + "****" + str2;
        }
        return phone;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_account_quit:

                //强行退出重新登录
                App.getApp().onTokenExpired();
                // The screen closes after the token-expiry handling has run, and the close event
                // is posted afterwards.
                finish();
                //关闭 addftaskactivity 界面
                EventBus.getDefault().post(new CloseFaceEvent());

                break;
        }
    }
}
