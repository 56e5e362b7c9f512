/*
 * Asks the user for a password and checks it with the server before going on to the interview.
 * Confirm posts the password with a token to interview/validate. Code 0 calls
 * toSetRemoteInterviewSuccess, which reports success and ends on SelectInterviewWayActivity. Code
 * 2 opens InterviewOtherWayActivity and closes this screen, and code 1 shows the server message.
 * Other codes and failed requests leave the screen as it is.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.common.SwitchButton;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPasswordActivity extends BaseTitleActivity {

    /**
     * These fields are filled in initViews and are null until it runs.
     */
    public EditText etPasswd;
    public Button btnConfirm;
    public SwitchButton showPassCB;

    public static void startMe(Context context) {
        Intent intent = new Intent(context, VerifyPasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initTitle() {
        setTitleContent("密码确认");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_verify_passwd);

        etPasswd = (EditText) findView(R.id.et_passwd);
        btnConfirm = (Button) findView(R.id.btn_confirm);
        showPassCB = (SwitchButton) findView(R.id.wiperSwitch_show_passwd);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPasswd();
            }
        });

        showPassCB.setOnChangeListener(new SwitchButton.OnChangeListener() {


            @Override
            public void onChange(SwitchButton sb, boolean state) {
                // When the switch is off the input type is set to the visible-password variation,
                // so the text shows. When it is on, a masked text input is used.
                if (!state)
                    etPasswd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                    etPasswd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        etPasswd.requestFocus();
    }

    private void confirmPasswd() {
        String passwd = etPasswd.getText().toString();
        // If the input counts as empty, a prompt is shown and no request is sent.
        if (StringUtil.isTrimEmpty(passwd)) {
            UIUtil.showToastDialog(this, "请输入密码");
        } else {
            JSONObject params = new JSONObject();
            NetUtil.addToken(params);
            try {
                // The password goes into the same JSON body as the token added by NetUtil.
                params.put("password", passwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            App.doVolleyRequest(App.BASE_URL + "interview/validate", params, new BaseRequestListener() {
                @Override
                public void onRequestSuc(int code, String msg, JSONObject resultJObj) {

                    // The codes are checked in the order 0, 2, 1. Any other code falls through
                    // with no feedback.
                    if (code == 0) {
                        toSetRemoteInterviewSuccess();
                    } else if (2 == code) {
                        InterviewOtherWayActivity.startMe(VerifyPasswordActivity.this);
                        VerifyPasswordActivity.this.finish();
                    } else if (1 == code) {
                        CustomAlertDialog.build(VerifyPasswordActivity.this).setMessageContent(msg).setLeftButton(null).setRightButton("确定").setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                            @Override
                            public void onLeftClick() {

                            }

                            @Override
                            public void onRightClick() {

                            }
                        }).show();
                    }
                }

                // A network failure shows nothing and keeps the entered password.
                @Override
                public void onRequestFail(VolleyError error) {

                }
            });
        }
    }

    private void toSetRemoteInterviewSuccess() {
        // The 1 passed here is the call type that onSuccess receives back as callType.
        InterviewInterface.setInterviewSuccess(1, new InterviewInterface.SetInterviewSuccessListener() {
            @Override
            public void onSuccess(int callType, int code, String msg) {
                // The result can arrive after the activity has closed, so no dialog is built once
                // it is gone.
                if (!isAlive) return;
                if (code == 0) {
                    CustomAlertDialog.build(VerifyPasswordActivity.this).setMessageContent("身份验证成功,\n请耐心等待相关人员联系!").setLeftButton(null).setRightButton("确定").setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            SelectInterviewWayActivity.startMe(VerifyPasswordActivity.this);
                            finish();
                        }
                    }).show();
                } else {
                    CustomAlertDialog.build(VerifyPasswordActivity.this).setMessageContent(msg).setLeftButton(null).setRightButton("确定").setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
                        @Override
                        public void onLeftClick() {

                        }

                        @Override
                        public void onRightClick() {
                            SelectInterviewWayActivity.startMe(VerifyPasswordActivity.this);
                            finish();
                        }
                    }).show();
                }
            }
        });
    }
}
