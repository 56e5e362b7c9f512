/*
 * Lets the user set a new login password after confirming an SMS verification code, in two modes
 * picked by the KEY_TYPE extra: TYPE_RESET uses the logged-in user's stored mobile number, and
 * TYPE_FIND uses a number typed into the phone field. Clicks do not do the work themselves; they
 * post event codes to mHandler, and its handleMessage dispatches to sendVerifyCode,
 * checkVerifyCode or resetLoginPasswd. Each request builds a JSON body holding the token and the
 * mobile number and sends it through App.doVolleyRequest. A successful send starts a 60-second
 * CountTimer that locks the send label, and a successful reset posts a completion event that ends
 * the flow.
 */
package com.torvotra.broker.ui.me;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.SwitchButton;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetLoginPasswdActivity extends BaseTitleActivity implements View.OnClickListener{
    private static final String TAG = "ResetLoginPasswdActivity";
    /**
     * Event codes carried in Message.what: onClick posts 101 and 103, the check-code callback
     * posts 103, the reset callback posts 104, and handleMessage maps each code back to its step.
     */
    private static final int EVENT_CHECK_VERIFY_CODE = 102;
    private static final int EVENT_RESET_PASSWORD = 103;
    private static final int EVENT_RESET_PASSWORD_COMPLETED = 104;
    private static final int EVENT_SEND_VERIFY_CODE = 101;

    private Button btnConfirm;
    private EditText etVerifyCode, etNewPasswd, etYourPhone;
    private TextView tvSendVerifyCode;
    private SwitchButton showPassCB;
    /**
     * Becomes true once a countdown is created and returns to false in CountTimer.onFinish.
     */
    private boolean isStart = false;
    /**
     * Countdown length in milliseconds for the resend lockout; with the 1000 ms interval used in
     * sendVerifyCode, the label counts down in whole seconds from about 59s.
     */
    private final int TOTAL_TIME = 60000;
    private CountTimer countTimer;

    /**
     * Filled only in TYPE_RESET mode by initData, and read only in TYPE_RESET branches for the
     * unmasked "mobilephone", so it stays null in TYPE_FIND mode.
     */
    JSONObject mUserInfo;
    JSONObject mLoginInfo;
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_TITLE = "key_title";
    /**
     * Mode taken from the KEY_TYPE extra; it defaults to TYPE_RESET when the extra is absent.
     */
    private int type;
    public static final int TYPE_RESET = 1;
    public static final int TYPE_FIND = 2;
    private String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData reads type and etYourPhone, which only initViews assigns, so initViews must
        // have run before this point; otherwise type would still be 0 and neither branch in
        // initData would run.
        initData();
        // Registration is paired with removeRegAct in onDestroy, so App holds this activity only
        // between create and destroy.
        App.getApp().addRegAct(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        App.getApp().removeRegAct(this);
    }

    @Override
    public void initViews() {
        // title and type are read here because initTitle needs the title and initData needs the
        // mode.
        title = getIntent().getStringExtra(KEY_TITLE);
        type = getIntent().getIntExtra(KEY_TYPE,TYPE_RESET);
        setContentView(R.layout.act_mine_reset_login_passwd);
        btnConfirm = (Button) findViewById(R.id.btn_reset_login_passwd_confirm);
        etYourPhone = (EditText) findViewById(R.id.et_reset_login_passwd_your_phonenumber);
        etVerifyCode = (EditText) findViewById(R.id.et_reset_login_passwd_verify_code);
        tvSendVerifyCode = (TextView) findViewById(R.id.tv_reset_login_passwd_send_verify_code);
        showPassCB = (SwitchButton) findView(R.id.wiperSwitch_show_passwd);

        tvSendVerifyCode.setOnClickListener(this);
        etNewPasswd = (EditText) findViewById(R.id.et_reset_login_passwd_new_password);
        btnConfirm.setOnClickListener(this);

        // A SwitchButton state of false shows the password as plain text, and true masks it again;
        // TYPE_CLASS_TEXT is combined in only for the masked branch.
        showPassCB.setOnChangeListener(new SwitchButton.OnChangeListener() {

            @Override
            public void onChange(SwitchButton sb, boolean state) {
                if (!state) {
                    etNewPasswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else{
                    etNewPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }

        });

    }
    public void initData() {
        try {
            if(type==TYPE_RESET){
                // In reset mode the number comes from the stored profile, and removing the key
                // listener keeps the field from being edited.
                etYourPhone.setKeyListener(null);
                mUserInfo = UserInfoHelper.getUserInfo();
                mLoginInfo = UserInfoHelper.getLoginInfo();

                String phone = mUserInfo.optString("mobilephone");
                if (!TextUtils.isEmpty(phone)) {
                    // Only the first three and last four digits stay visible, e.g. an 11-digit
                    // "12345678901" becomes "123****8901"; this masked text is what isCheckInput
                    // later passes on as the account name.
                    phone = phone.substring(0, 3) + "****"
                            + phone.substring(phone.length() - 4, phone.length());
                    etYourPhone.setText(phone);
                }
            }else if(type==TYPE_FIND){
                // Find mode starts with an empty, editable field for the user to type the number.
                etYourPhone.setText("");
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public void initTitle() {
        setTitleContent(title);
    }

    @Override
    public void onClick(View v) {
        // Clicks are only turned into handler events; the actual work runs later, from
        // handleMessage.
        switch (v.getId()) {
            case R.id.tv_reset_login_passwd_send_verify_code:
                sendMessage(EVENT_SEND_VERIFY_CODE);
                break;
            case R.id.btn_reset_login_passwd_confirm:
                sendMessage(EVENT_RESET_PASSWORD);
                break;
            default:
                break;
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the activity, and every step dispatched here runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int event = msg.what;
            switch (event) {
                case EVENT_SEND_VERIFY_CODE:
                    sendVerifyCode();
                    break;
                case EVENT_CHECK_VERIFY_CODE:
                    checkVerifyCode();
                    break;

                case EVENT_RESET_PASSWORD:
                    resetLoginPasswd();
                    break;
                case EVENT_RESET_PASSWORD_COMPLETED:
                    // On completion, find mode simply closes the screen, while reset mode goes
                    // through App.onTokenExpired.
                    if(TYPE_FIND==type){
                        finish();
                    }else{
                        App.getApp().onTokenExpired();
                    }

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private void sendMessage(int what) {
        sendMessage(what, null);
    }

    private void sendMessage(int what, Object obj) {
        // obtainMessage takes a pooled Message aimed at mHandler, and sendToTarget queues it, so
        // the step runs after the current click or callback has returned.
        mHandler.obtainMessage(what, obj).sendToTarget();
    }

    @Deprecated
    private void sendVerifyCode() {
        JSONObject object = new JSONObject();
        NetUtil.addToken(object);
        try {
            if(type==TYPE_RESET){
                object.put("mobilephone", mUserInfo.optString("mobilephone"));
            }else if(type==TYPE_FIND){
                String phone = etYourPhone.getText().toString().trim();
                if(TextUtils.isEmpty(phone)){
                    UIUtil.toastShort(this, "请输入手机号");
                    return;
                }
                if(!StringUtil.isPhone(phone)){
                    UIUtil.toastShort(this, "手机号不正确");
                    return;
                }

                object.put("mobilephone", phone);
            }
            String uploadUrl = App.BASE_URL + "system/sendresetpasscode";
            App.doVolleyRequest(uploadUrl, object,
                    new BaseRequestListener() {
                        @Override
                        public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                            Zlog.et(TAG, "onRequestSuc code=" + code + ", msg=" + msg + resultJObj.toString());
                            if (0==code) {
                                // Only code 0 starts the 60-second lockout; any other code shows
                                // the server message in a dialog, and the send label stays
                                // enabled.
                                countTimer = new CountTimer(TOTAL_TIME, 1000);
                                countTimer.start();
                                isStart = true;
                                UIUtil.toastShort(ResetLoginPasswdActivity.this,
                                        "短信验证码已发送, 请注意查收");
                            } else {
                                UIUtil.showToastDialog(
                                        ResetLoginPasswdActivity.this, msg);
                            }
                        }
                        @Override
                        public void onRequestFail(VolleyError error) {
                        }
                    });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Shared validation for both submit paths. It returns true only when the verification code is
     * non-blank and the password passes checkPasswordIsValidate, and it shows a dialog for the
     * first failure it finds.
     */
    private boolean isCheckInput(String newpasswd,String verifyCode) {
        // In find mode this is the typed number; in reset mode it is the masked text set by
        // initData, e.g. "123****8901". Either way it is passed on as the name the password may
        // not equal.
        String phone = etYourPhone.getText().toString().trim();
        // The phone format is checked only in find mode, since reset mode never sends the field's
        // text.
        if (type==TYPE_FIND) {
            if ("".equals(phone)) {
                UIUtil.showToastDialog(this, "请输入手机号");
                return false;
            } else if (!StringUtil.isPhone(phone)) {
                UIUtil.showToastDialog(this, "请输入合法的手机号");
                return false;
            }
        }
        // A blank code shows a prompt and falls through to return false without running any
        // password checks.
        if (StringUtil.isTrimEmpty(verifyCode)) {
            UIUtil.showToastDialog(this, "请输入验证码");
        } else if (checkPasswordIsValidate(newpasswd,phone)) {
            return true;
        }
        return false;
    }
    /**
     * desc:校验 密码的规则，分别是6-12位字母数字的组合，不可为同一字母或者数字的连续，不可为简单密码，
     * @param password
     * return
     */
    private boolean checkPasswordIsValidate(String password,String userName){
        // The checks run in a fixed order and stop at the first failure, each showing one dialog:
        // empty, too simple, length, all digits or all letters, equal to the account name,
        // repeated characters, fewer than two kinds of character, then the overall rule. flag
        // becomes true only when every check passes.
        boolean flag = false;
        if (password != null && !"".equals(password)) {//密码长度6-12位，字母+数字,
            // The simple-password check runs before the length check, so a password that fails
            // both gets only the "too simple" message.
            boolean isSimplePassword = StringUtil.isSimplePassword(password);
            if(isSimplePassword){
                UIUtil.showToastDialog(this, "您的密码过于简单");
                return flag;
            }
            int pwdLength =  password.length();
            // Both bounds are inclusive: 6 and 12 characters pass, while 5 or 13 show the length
            // dialog.
            if(12 >= pwdLength && pwdLength >= 6){
                if(!StringUtil.isAllNumberOrLetter(password)){
                    //两种组合
                    if(password.equals(userName)){
                        UIUtil.showToastDialog(this, "密码不可与账户名称相同");
                    }else{
                        //长度不可超过三位相同字符连在一起
                        if(StringUtil.isSameCharacterMoreThanThree(password)){
                            UIUtil.showToastDialog(this, "密码中不可连续出现2个以上的相同字符");
                        }else{
                            if(!StringUtil.twoTypeOfPassword(password)){
                                UIUtil.showToastDialog(this, "密码至少包含字母、数字或符号中的两种");
                            }else{
                                if(StringUtil.isMatchPasswordRule(password)){ //OK
                                    flag = true;
                                }else{
                                    UIUtil.showToastDialog(this, "密码必须为6~12位字母、数字或符号的组合");
                                }
                            }
                        }
                    }
                }else{
                    UIUtil.showToastDialog(this, "密码不可为连续的数字或者字母");
                }
            }else{
                UIUtil.showToastDialog(this, "密码必须为6~12位");
            }
        } else {
            UIUtil.showToastDialog(this, "请输入密码");
        }
        return flag;

    }

    /**
     * Validates the input, then asks the server whether the code is valid. On code 0 it posts
     * EVENT_RESET_PASSWORD, so resetLoginPasswd runs next and validates the same fields again. On
     * code -1 it reports a wrong code and empties the password field; other nonzero codes show
     * nothing.
     */
    private void checkVerifyCode() {
        final String newpasswd =  etNewPasswd.getText().toString();
        String verifyCode =  etVerifyCode.getText().toString();
        if(isCheckInput(newpasswd,verifyCode)){
            JSONObject object = new JSONObject();
            try {
                if(type==TYPE_RESET){
                    object.put("mobilephone", mUserInfo.optString("mobilephone"));
                }else if(type==TYPE_FIND){
                    String phone = etYourPhone.getText().toString().trim();
                    if(!StringUtil.isPhone(phone)){
                        UIUtil.showToastDialog(this, "手机号不正确");
                        return;
                    }
                    object.put("mobilephone", phone);
                }

                object.put("verifyCode", verifyCode);
                String uploadUrl = App.BASE_URL + "system/checkverifycode";
                NetUtil.addToken(object);
                App.doVolleyRequest(uploadUrl, object,
                        new BaseRequestListener() {
                            @Override
                            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                                Zlog.et(TAG, "onRequestSuc code=" + code + ", msg=" + msg + resultJObj.toString());
                                if (0==code) {
                                    sendMessage(EVENT_RESET_PASSWORD);
                                } else {
                                    if(-1==code){
                                        UIUtil.showToastDialog(
                                                ResetLoginPasswdActivity.this, "您输入的验证码错误!");
                                        // clearComposingText only drops any pending IME
                                        // composition, so the typed code stays while the new
                                        // password is cleared.
                                        etVerifyCode.clearComposingText();
                                        etNewPasswd.setText("");
                                    }
                                }
                            }
                            @Override
                            public void onRequestFail(VolleyError error) {
                            }
                        });
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }
    /**
     * Sends the reset with the new password under both "password" and "verifyPassword", together
     * with the code. Server code 0 toasts success and posts EVENT_RESET_PASSWORD_COMPLETED; any
     * other code clears the password field and shows the server message.
     */
    private void resetLoginPasswd() {
        String newpasswd =  etNewPasswd.getText().toString();
        String verifyCode =  etVerifyCode.getText().toString();
        if(isCheckInput(newpasswd,verifyCode)){
            JSONObject object = new JSONObject();
            try {
                NetUtil.addToken(object);
                if(type==TYPE_RESET){
                    object.put("mobilephone", mUserInfo.optString("mobilephone"));
                }else if(type==TYPE_FIND){
                    String phone = etYourPhone.getText().toString().trim();
                    if(!StringUtil.isPhone(phone)){
                        UIUtil.showToastDialog(this, "手机号不正确");
                        // Returning here leaves the method before the loading dialog is shown or
                        // any request is made.
                        return;
                    }
                    object.put("mobilephone", phone);
                }
                object.put("password", newpasswd);
                object.put("verifyPassword", newpasswd);
                object.put("verifyCode", verifyCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The dialog is shown only after the body is built, and both callbacks dismiss it, so
            // validation failures above never leave a dialog open.
            UIUtil.showLoadingDialog(this);
            App.doVolleyRequest(App.BASE_URL + "system/resetpass", object, new BaseRequestListener() {
                @Override
                public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                    UIUtil.dismissLoadingDialog();
                    if(0==code){
                        UIUtil.toastShort(ResetLoginPasswdActivity.this, "重置密码成功");
                        sendMessage(EVENT_RESET_PASSWORD_COMPLETED);
                    }else{
                        etVerifyCode.clearComposingText();
                        etNewPasswd.setText("");
                        UIUtil.showToastDialog(ResetLoginPasswdActivity.this, msg);
                    }
                }

                @Override
                public void onRequestFail(VolleyError error) {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.toastShort(ResetLoginPasswdActivity.this, "重置密码失败");

                }
            });
        }

    }

    /**
     * An inner class, so it can update the activity's send label and read the activity's resources
     * on every tick.
     */
    class CountTimer extends CountDownTimer {

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // isStart is also set here, so it is already true before start() is called.
            isStart = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvSendVerifyCode.setEnabled(false);
            tvSendVerifyCode.setTextColor(getResources().getColor(R.color.text_color_gray_6));
            // Seconds are whole numbers by integer division, e.g. 15400 ms left shows "发送中(15s)".
            tvSendVerifyCode.setText("发送中(" + millisUntilFinished / 1000 + "s)");
        }

        @Override
        public void onFinish() {
            // Restores the label's clickability, text and colour once the countdown ends, so a new
            // code can be requested.
            tvSendVerifyCode.setEnabled(true);
            tvSendVerifyCode.setText("发送验证码");
            tvSendVerifyCode.setTextColor(getResources().getColor(
                    R.color.text_color_red));
            isStart = false;
        }
    }

}
