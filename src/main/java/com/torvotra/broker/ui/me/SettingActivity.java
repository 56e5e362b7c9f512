/*
 * Settings screen with entries for password reset, feedback and logout, plus a group-notification
 * checkbox that is mirrored to the server and to preferences. On creation, getStatus loads the
 * current mute state and sets the checkbox while firstSet is true, so that programmatic change is
 * not sent back to the server. A user toggle calls setNotify with 1 or 0 and stores the matching
 * boolean under SYSTEM_NOTIFY.
 */
package com.torvotra.broker.ui.me;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PreferencesUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseTitleActivity {

    /**
     * Preference key whose value true means group messages are received, matching server mute
     * value 1 and setNotify status 1.
     */
    public static final String SYSTEM_NOTIFY = "system_notify";

    CheckBox cbGestureSetting,systemNotify;
    private View itemFeedback;
    private View itemResetLoginPasswd,itemLoginOut;
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String title;
            Intent i;
            switch (v.getId()) {
                case R.id.settings_items_login_password:
                    title = "重置登录密码";
                    i = new Intent(SettingActivity.this, ResetLoginPasswdActivity.class);
                    i.putExtra(ResetLoginPasswdActivity.KEY_TITLE, title);
                    // Opens the password screen in TYPE_RESET mode, so that screen uses the
                    // logged-in user's stored number.
                    i.putExtra(ResetLoginPasswdActivity.KEY_TYPE,ResetLoginPasswdActivity.TYPE_RESET);
                    startActivity(i);
                    break;
                case R.id.settings_items_feedback:
                    FeedBackActivity.startMe(SettingActivity.this);
                    break;
                case R.id.settings_items_login_out:
                    XLog.e("my_settings_exit");
                    // Logout goes through App.onTokenExpired, the same call the reset screen makes
                    // after a successful reset.
                    App.getApp().onTokenExpired();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void initViews() {
        setContentView(R.layout.act_mine_settings);

        cbGestureSetting = (CheckBox) findViewById(R.id.cb_setting_gesture);
        systemNotify = (CheckBox) findViewById(R.id.my_settings_system_notify);

        // Both checkboxes share one listener, but it reacts only to the notification checkbox;
        // gesture toggles fall to the empty default branch.
        cbGestureSetting.setOnCheckedChangeListener(onCheckedChangeListener);
        systemNotify.setOnCheckedChangeListener(onCheckedChangeListener);

        itemResetLoginPasswd = findViewById(R.id.settings_items_login_password);
        itemResetLoginPasswd.setOnClickListener(onClickListener);
        itemFeedback = findViewById(R.id.settings_items_feedback);
        itemFeedback.setOnClickListener(onClickListener);
        itemLoginOut = findViewById(R.id.settings_items_login_out);
        itemLoginOut.setOnClickListener(onClickListener);
        // The status request starts as soon as the views exist; until the reply arrives, the
        // checkbox keeps its layout state.
        getStatus();
    }


    @Override
    public void initTitle() {
        setTitleContent(R.string.mine_setting_title);

    }
    /**
     * True only while getStatus applies the server value; the listener skips server writes while
     * it is set.
     */
    private boolean firstSet;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.my_settings_system_notify:
                    // setChecked calls this listener synchronously when the state changes, so
                    // without the firstSet guard the loaded state would immediately be sent back
                    // through setNotify.
                    if(!firstSet){
                        if(isChecked){
                            setNotify(1);
                            // The local preference is written at once, before the server answers;
                            // a nonzero reply in setNotify only shows a toast and does not revert
                            // it.
                            PreferencesUtil.putBoolean(SYSTEM_NOTIFY, true);
                        }else{
                            setNotify(0);
                            PreferencesUtil.putBoolean(SYSTEM_NOTIFY, false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void getStatus() {
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        String requestUrl = App.IM_URL + "group/querystatus";
        App.doVolleyRequest(requestUrl, params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                if(code == 0){
                    firstSet = true;
                    JSONObject data = resultJObj.optJSONObject("data");
                    // A missing "mute" field defaults to 1, meaning receiving is enabled, so a
                    // reply whose data is {} checks the box.
                    int mute = data.optInt("mute",1); //0-全员禁言，1-群消息接收
                    if(mute==1){
                        PreferencesUtil.putBoolean(SYSTEM_NOTIFY, true);
                        systemNotify.setChecked(true);
                    }else{
                        PreferencesUtil.putBoolean(SYSTEM_NOTIFY, false);
                        systemNotify.setChecked(false);
                    }
                    // firstSet is cleared after setChecked returns, so later user toggles reach
                    // setNotify.
                    firstSet = false;
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                UIUtil.toastShort(SettingActivity.this, error.getMessage());
            }
        });
    }

    /**
     * type carries the status value: 1 from a checked box and 0 from an unchecked one.
     */
    private void setNotify(int type){
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        try {
            params.put("status", type);//0-设置全员禁言；1-设置允许群聊
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestUrl = App.IM_URL + "group/setmuteall";
        App.doVolleyRequest(requestUrl, params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) {
                // Only a nonzero code is reported, as a toast with the server message; the
                // checkbox and the stored preference keep the user's choice.
                if(code != 0){
                    UIUtil.toastShort(SettingActivity.this, msgStr);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

            }
        });
    }
}
