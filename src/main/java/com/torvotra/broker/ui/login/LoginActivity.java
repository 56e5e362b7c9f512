/*
 * Signs a broker in with a mobile number and password, then opens MainActivity. The username field
 * is prefilled with the stored mobile number, a switch toggles password visibility, and an
 * optional message from the launching intent is shown as a toast. requestLogin validates the input
 * before calling the server; on success it binds push, starts chat and follow-up sync, and
 * finishes. A static flag is set in onCreate and cleared in onDestroy.
 */
package com.torvotra.broker.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.LoginParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.SwitchButton;
import com.torvotra.broker.ui.followup.FollowSync;
import com.torvotra.broker.ui.me.ResetLoginPasswdActivity;
import com.torvotra.broker.ui.push.Push2BrokerHelper;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.ValidateUtil;

public class LoginActivity extends BaseTitleActivity implements View.OnClickListener {
    private EditText editTextUserName, editTextPassword;
    private TextView findPassword;
    /**
     * Intent extra key; a non-empty string under it is shown as a short toast in onCreate.
     */
    public static String EXTRA_EXPIRED_TOAST = "expired_toast";
    /**
     * Static, so it is shared by every instance; it is set true in onCreate and false in
     * onDestroy.
     */
    public static boolean isLoginActivityAlive = false;

    private SwitchButton showPassCB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLoginActivityAlive = true;
        initData();

        String expiredToastString = getIntent().getStringExtra(EXTRA_EXPIRED_TOAST);
        if (!TextUtils.isEmpty(expiredToastString)) {
            UIUtil.toastShort(this, expiredToastString);
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_login);
        findPassword = (TextView) findViewById(R.id.find_password_tv);
        findPassword.setOnClickListener(this);
        editTextUserName = (EditText) findViewById(R.id.edit_text_login_screen_user_name);
        editTextPassword = (EditText) findViewById(R.id.edit_text_login_screen_password);
        TextView tvServicePhoneNum = findView(R.id.tv_service_phone_num);
        // The service phone number from App is formatted into the we_phone string resource.
        tvServicePhoneNum.setText(StringUtil.getString(R.string.we_phone, App.getApp().getServicePhoneNum()));

        String mobile = UserInfoHelper.getMobilePhone();
        if (!TextUtils.isEmpty(mobile)) {
            editTextUserName.setText(mobile);
        }

        showPassCB = findView(R.id.wiperSwitch_show_passwd);
        showPassCB.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // With the switch off, the password shows as visible text; with it on, the
                // password is masked.
                if (!state) {
                    editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });
        editTextUserName.requestFocus();
    }

    @Override
    public void initTitle() {
        setTitleContent(getString(R.string.login));
        // The right title button opens registration through onRightClick; the left button is
        // hidden.
        setRightButton("注册");
        invisibleLeftButton();
    }

    @Override
    protected void onRightClick() {
        startActivity(new Intent(this, RegisterActivity2.class));
    }

    public void initData() {
        // Registers this activity with App through addRegAct and hides the soft keyboard.
        App.getApp().addRegAct(this);
        UIUtil.hideKeypad(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.find_password_tv:
                // Password recovery reuses the reset screen with key_type 2 and a recovery title.
                String title = "找回密码";
                Intent i = new Intent(this, ResetLoginPasswdActivity.class);
                i.putExtra("key_title", title);
                i.putExtra("key_type", 2);
                startActivity(i);
                break;
            case R.id.button_login_screen_submit:
                // When App.IS_OPEN_HTTP is false, login skips validation and the server and goes
                // straight to MainActivity.
                if (App.IS_OPEN_HTTP) {
                    requestLogin();
                } else {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                break;
            default:
                break;
        }

    }

    private void requestLogin() {
        // The number is trimmed but the password is used as typed, so any spaces in it count.
        final String userName = editTextUserName.getText().toString().trim();
        String password = editTextPassword.getText().toString();
        // Checks run in order: empty number, then number format (it must start with 1 and pass
        // ValidateUtil.isMobile), then empty password. Each failed check shows a dialog and stops.
        // For example, a number starting with 2 is rejected before the password is looked at.
        if (userName.equals("")) {
            UIUtil.showToastDialog(this, "请输入手机号");
        } else if (userName.startsWith("1") && ValidateUtil.isMobile(userName)) {
            if (password.equals("")) {
                UIUtil.showToastDialog(this, "请输入密码");
            } else {
                // The loading dialog is dismissed in both callbacks.
                UIUtil.showLoadingDialog(this);
                String mobile = StringUtil.extractPhoneNumber(userName);
                BrokerServerFace.login(password, mobile, new BrokerRequestUiCallback<LoginParser>() {

                    @Override
                    public void onRequestSuccessful(LoginParser response) {
                        UIUtil.dismissLoadingDialog();
                        // Code 0 means the login succeeded: push binding, chat and follow-up sync
                        // start before MainActivity opens and this screen finishes. Any other code
                        // shows the server's msg.
                        if (response.code == 0) {
                            Push2BrokerHelper.getInstance().bind();
                            App.getApp().initChatManager();
                            FollowSync followSync = new FollowSync(LoginActivity.this);
                            followSync.startSync();
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        } else {
                            UIUtil.showToastDialog(LoginActivity.this, response.msg);
                        }
                    }

                    @Override
                    public void onRequestFailed(ErrorMsg error) {
                        // A request failure only closes the dialog; no message is shown here.
                        UIUtil.dismissLoadingDialog();
                    }
                });
            }
        } else {
            UIUtil.showToastDialog(this, "请输入正确格式手机号");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLoginActivityAlive = false;
    }
}
