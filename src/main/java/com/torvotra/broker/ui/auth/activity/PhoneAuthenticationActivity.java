/*
 * Drives the SMS step of phone authentication: it shows the number passed in by open() with its
 * middle digits masked, requests a code as soon as the views are built, and lets the user resend
 * or submit the code. A CountTimer locks the resend button while it shows the seconds left, then
 * unlocks it and restyles its text. Both requests go through App.doVolleyRequest with the token
 * added by NetUtil, and a loading dialog stays up until the listener answers. When the check
 * succeeds, the activity posts CheckEvent and CloseFaceEvent on the default EventBus and finishes.
 */
package com.torvotra.broker.ui.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.service.CheckEvent;
import com.torvotra.broker.service.CloseFaceEvent;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实人认证，手机认证，短信验证码
 */
public class PhoneAuthenticationActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Intent extra key: open() stores the phone number under it and initView reads it back.
     */
    private static final String AUTH_TRANSFER_PHONE = "transfer_phone";

    private EditText identifyEdit;
    private Button sendCodeBtn;
    private Button confirmBtn;
    private TextView phoneText;

    /**
     * Set only from the launching intent; sendVerifyCode refuses to send when it is empty or fails
     * StringUtil.isPhone.
     */
    private String authPhone; //认证的手机号
    private CountTimer countTimer;
    /**
     * Countdown length in milliseconds; with the 1000 ms tick this gives a 60 s lock on the resend
     * button.
     */
    private final int TOTAL_TIME = 60000;

    /**
     * Pass the full, unmasked number, since the same string is masked for display and sent to the
     * server.
     */
    public static void open(Context context, String phone) {
        Intent intent = new Intent(context, PhoneAuthenticationActivity.class);
        intent.putExtra(AUTH_TRANSFER_PHONE, phone);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleContent(getString(R.string.auth_phone_title));
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_auth_phone);
        initView();
    }

    /**
     * Runs from initViews right after setContentView, so findView can resolve the layout's views;
     * it also fires the first code request, so opening the screen sends an SMS without a tap.
     */
    public void initView() {
        phoneText = (TextView) findView(R.id.tv_send_phone);

        identifyEdit = (EditText) findView(R.id.et_identify_code);

        sendCodeBtn = (Button) findView(R.id.btn_reset_identify_code);
        sendCodeBtn.setOnClickListener(this);
        confirmBtn = (Button) findView(R.id.btn_phone_confirm);
        confirmBtn.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            authPhone = intent.getStringExtra(AUTH_TRANSFER_PHONE);
            //隐藏中间的四个数字显示
            if (!TextUtils.isEmpty(authPhone)) {
                if (authPhone.length() > 4) {
                    // Keeps the first three and the last four characters, e.g. 13812345678 becomes
                    // 138****5678; numbers of four characters or fewer are shown as is.
                    String displayPhone = authPhone.substring(0, 3) + "****" + authPhone.substring(authPhone.length() - 4, authPhone.length());
                    phoneText.setText(getString(R.string.auth_phone_authentication_content, displayPhone));
                }else {
                    phoneText.setText(getString(R.string.auth_phone_authentication_content, authPhone));
                }
            }
        }
        // The countdown starts as soon as the request is issued, whatever its outcome, so the
        // first tick disables the resend button.
        sendVerifyCode();
        countTimer = new CountTimer(TOTAL_TIME, 1000);
        countTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reset_identify_code:
                sendVerifyCode();
                break;
            case R.id.btn_phone_confirm:
                checkVerifyCode();
                break;
        }
    }

    /**
     * Validates authPhone locally first; on failure it shows only a short toast, and no request or
     * timer is started.
     */
    private void sendVerifyCode() {
        if (TextUtils.isEmpty(authPhone)) {
            UIUtil.toastShort(this, "手机号不能为空");
        } else if (!StringUtil.isPhone(authPhone)) {
            UIUtil.toastShort(this, "手机号不正确");
        } else {
            UIUtil.showLoadingDialog(this);
            JSONObject object = new JSONObject();
            NetUtil.addToken(object);
            try {
                object.put("mobilephone", authPhone);
                String uploadUrl = App.BASE_URL + "system/sendverifycode";
                App.doVolleyRequest(uploadUrl, object, new BaseRequestListener() {

                    @Override
                    public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                        UIUtil.dismissLoadingDialog();
                        if (code == 0) {
                            // A successful send starts a fresh 60 s countdown and stores it in
                            // countTimer.
                            countTimer = new CountTimer(60 * 1000, 1000);
                            countTimer.start();
                            Toast.makeText(PhoneAuthenticationActivity.this, "短信验证码已发送, 请注意查收", Toast.LENGTH_LONG)
                                    .show();
                        } else {
                            // Non-zero codes show the server's own message in a dialog instead of
                            // the toast.
                            UIUtil.showToastDialog(PhoneAuthenticationActivity.this, msg);
                        }
                    }

                    @Override
                    public void onRequestFail(VolleyError error) {
                        UIUtil.dismissLoadingDialog();
                        UIUtil.toastShort(PhoneAuthenticationActivity.this, "网络异常, 请稍后重试");
                    }
                });

            } catch (JSONException je) {
                je.printStackTrace();
            }

        }
    }

    /**
     * Whitespace-only input is rejected locally by isTrimEmpty, but the untrimmed text is what is
     * sent as verifyCode.
     */
    private void checkVerifyCode() {
        final String verifyCode = identifyEdit.getText().toString();
        if (StringUtil.isTrimEmpty(verifyCode)) {
            UIUtil.toastShort(this, "请输入验证码");
        } else {
            UIUtil.showLoadingDialog(this);
            JSONObject object = new JSONObject();
            try {
                object.put("mobilephone", authPhone);
                object.put("verifyCode", verifyCode);
                String uploadUrl = App.BASE_URL + "system/verifycodesignin";
                NetUtil.addToken(object);
                App.doVolleyRequest(uploadUrl, object, new BaseRequestListener() {

                    @Override
                    public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                        UIUtil.dismissLoadingDialog();
                        if (code == 0) {
                            UIUtil.toastShort(PhoneAuthenticationActivity.this, "验证通过");
                            //发送广播
                            EventBus.getDefault().post(new CheckEvent(2, 1));
                            finish();
                            // Posted after finish() so other subscribed screens can close
                            // themselves as well.
                            EventBus.getDefault().post(new CloseFaceEvent());
                        } else if (-1 == code) {
                            UIUtil.showToastDialog(PhoneAuthenticationActivity.this, "验证码错误");
                            identifyEdit.setText("");
                        }
                    }

                    @Override
                    public void onRequestFail(VolleyError error) {
                        UIUtil.dismissLoadingDialog();
                        UIUtil.toastShort(PhoneAuthenticationActivity.this, "网络异常, 请稍后重试");
                    }
                });

            } catch (JSONException je) {
                je.printStackTrace();
            }

        }
    }

    /**
     * Inner class so the callbacks can reach sendCodeBtn and the activity's resources; onTick
     * fires roughly every countDownInterval milliseconds.
     */
    class CountTimer extends CountDownTimer {

        public CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeBtn.setEnabled(false);
            // Integer division drops the fraction, e.g. 59400 ms left shows as 59s.
            sendCodeBtn.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            sendCodeBtn.setEnabled(true);
            sendCodeBtn.setText("重新发送");
            // The restyled text color is set only when the countdown finishes, not when it starts.
            ColorStateList csl = createSelector();
            sendCodeBtn.setTextColor(csl);
        }

        /**
         * ColorStateList uses the first state set that matches, so a pressed button gets color1
         * and an unpressed one gets text_color_red.
         */
        private ColorStateList createSelector() {

            int[] colors = new int[]{ getResources().getColor(R.color.color1),
                    getResources().getColor(R.color.text_color_red),
                    getResources().getColor(R.color.color1),
                    getResources().getColor(R.color.text_color_red)
            };
            int[][] states = new int[4][];
            states[0] = new int[]{android.R.attr.state_pressed };
            states[1] = new int[]{-android.R.attr.state_pressed};
            states[2] = new int[]{android.R.attr.state_focused};
            states[3] = new int[]{-android.R.attr.state_focused};
            ColorStateList colorStateList = new ColorStateList(states, colors);

            return colorStateList;
        }
    }

}
