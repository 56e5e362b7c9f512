/*
 * Registration screen that collects mobile number, SMS code, nickname, password and an optional
 * invitation code, checks them locally and then posts them to the server. Typing an 11-character
 * mobile number fetches an invitation code into its field. Tapping the send-code view requests an
 * SMS code and starts a 60-second countdown on that view. The next button runs the invitation-code
 * check, when one is entered, before requestRes, whose success logs the user in with the same
 * credentials and opens MainActivity. The activity is added to App's register-activity list in
 * initViews and removed in onDestroy.
 */
package com.torvotra.broker.ui.login;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.InvitationCode;
import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.LoginParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.common.SwitchButton;
import com.torvotra.broker.ui.push.Push2BrokerHelper;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.ValidateUtil;
import com.torvotra.broker.util.XLog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity2 extends BaseTitleActivity implements View.OnClickListener {

	/**
	 * Set true by the CountTimer constructor and after a code is sent; set false when the
	 * countdown finishes or unRegisterTimer cancels it.
	 */
	private boolean isStart = false;
	/**
	 * Countdown length in milliseconds; with the 1000 ms interval used in requestCode this gives
	 * one label update per second for a minute.
	 */
	private final int TOTAL_TIME = 60000;
	/**
	 * strCode, nickName and password1 are refilled from their inputs on each requestRes call.
	 */
	private String strCode; // 验证码
	private String nickName;
	private String password1; // 新密码
	private String invitationCode; // 邀请码
	private byte currType = 1;
	private CountTimer countTimer;
	private Button stepNextBtn;
	private TextView btnSendCode;

	private EditText etMobile;
	private EditText etNickName;
	private EditText etCode;
	private EditText etPassword1;
	private CheckBox readCheckBox;
	private EditText etInvitationCode;
	private SwitchButton switchButton;
	private TextView registAgree;// 经纪宝注册协议

	@Override
	public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);
	}

	@Override
	protected void onRightClick() {
		// Opens the login screen on top of this one without finishing it.
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	protected void initTitle() {
		setTitleContent(getString(R.string.register));
		setRightButton(getString(R.string.login));
		invisibleLeftButton();
	}

	@Override
	public void initViews() {
		setContentView(R.layout.act_register2);
		// Paired with removeRegAct in onDestroy, so the app-level list holds this activity only
		// while it exists.
		App.getApp().addRegAct(this);
		etMobile = (EditText) findViewById(R.id.et_mobile);
		stepNextBtn = (Button) findViewById(R.id.register_step_next);
		readCheckBox = (CheckBox) findViewById(R.id.register_step_read);
		stepNextBtn.setOnClickListener(this);

		etCode = (EditText) findViewById(R.id.et_code);
		btnSendCode = (TextView) findViewById(R.id.tv_send_code);
		btnSendCode.setOnClickListener(this);

		etPassword1 = (EditText) findViewById(R.id.et_password1);
		etInvitationCode = (EditText) findView(R.id.et_invitation_code);
		etNickName = (EditText) findViewById(R.id.et_nickname);
		registAgree = (TextView) findViewById(R.id.register_agree_btn);
		registAgree.setOnClickListener(this);

		switchButton = (SwitchButton) findView(R.id.wiperSwitch);
		// Swaps the password field between two input types on each toggle, and resets the typeface
		// each time because changing the input type can change the font.
		switchButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state) {
				if (!state) {
					etPassword1.setInputType(0x91);
					etPassword1.setTypeface(Typeface.SANS_SERIF);
				} else {
					etPassword1.setInputType(0x81);
					etPassword1.setTypeface(Typeface.SANS_SERIF);
				}
			}
		});

		TextView tvServicePhoneNum = (TextView) findView(R.id.tv_service_phone_num);
		tvServicePhoneNum.setText(StringUtil.getString(R.string.we_phone, App.getApp().getServicePhoneNum()));

		etMobile.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				String mobile = editable.toString().trim();
				// Fires a lookup each time the trimmed text reaches exactly 11 characters, so
				// deleting and retyping the last digit sends the request again.
				if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
					getInvitationCode();
				}
			}
		});
		// Strips every space from typed or pasted password text before it reaches the field.
		etPassword1.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                String speChat = null;

                // An empty source returns null, which keeps the incoming text as it is.
                if (charSequence.length() < 1) {
                    return null;
                } else {
                    char[] temp = charSequence.toString().toCharArray();
                    // Sized to the full input, so when spaces are dropped the tail keeps '\0'
                    // characters, which trim() removes because they are below ' '; for example "a
                    // b" becomes ['a','b','\0'] and then "ab".
                    char[] result = new char[temp.length];

                    int j = 0;
                    for (int i4 = 0; i4 < temp.length; i4++) {
                        if (temp[i4] != ' ') {
                            result[j++] = temp[i4];
                        }
                    }
                    speChat = String.valueOf(result).trim();
                    return speChat;

                }
            }
        }});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getApp().removeRegAct(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_send_code:
			requestCode();
			break;
		case R.id.register_agree_btn:
			Intent intent = new Intent(this, PostWebViewActivity.class);
			intent.putExtra("title", "经纪宝注册协议");
			intent.putExtra("url", App.BASE_URL + "sysstatic/getonepage");
			intent.putExtra("title_params", "bapp_sign");
			startActivity(intent);
			break;
		case R.id.register_step_next:
			invitationCode = etInvitationCode.getText().toString().trim();
			// A non-blank invitation code is checked on the server first; a blank one goes
			// straight to registration.
			if (!StringUtil.isTrimEmpty(invitationCode)) {
				checkInvitationCode();
			} else {
				requestRes();
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Posts the code with the trimmed mobile number; code 0 continues to requestRes, any other
	 * code shows the server message with a choice of going back, which does nothing, or continuing
	 * to requestRes anyway.
	 */
	private void checkInvitationCode() {
		String mobile = etMobile.getText().toString().trim();
		JSONObject jo = new JSONObject();
		try {
			jo.put("inviteCode", invitationCode);
			jo.put("mobilephone", mobile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = App.BASE_URL + "system/checkinvitecode";
		App.doVolleyRequest(url, jo, new BaseRequestListener() {
			@Override
			public void onRequestSuc(int code, String msg, JSONObject resultJObj) throws JSONException {
				if (code == 0) {
					requestRes();
				} else {
					CustomAlertDialog dlg = new CustomAlertDialog(RegisterActivity2.this);
					dlg.setMessageContent(msg);
					dlg.setLeftButton("返回");
					dlg.setRightButton("继续");
					dlg.setDialogCallback(new CustomAlertDialog.CustomAlertDialogCallback() {
						@Override
						public void onLeftClick() {}

						@Override
						public void onRightClick() {
							requestRes();
						}
					});
					dlg.show();
				}
			}

			@Override
			public void onRequestFail(VolleyError error) {
				UIUtil.showToastDialog(RegisterActivity2.this, error.getMessage());
			}
		});
	}

	/**
	 * Requests an SMS code for the number in the mobile field; the loading dialog is dismissed in
	 * both callbacks.
	 */
	private void requestCode() {
		String mobile = etMobile.getText().toString();
		XLog.d("send_mobile==" + mobile);
		// The emptiness check uses the raw text, and validation uses the number after
		// extractPhoneNumber.
		if (StringUtil.isTrimEmpty(mobile)) {
			UIUtil.showToastDialog(this, "请输入手机号");
			return;
		}
		mobile = StringUtil.extractPhoneNumber(mobile);
		if (!ValidateUtil.isMobile(mobile)) {
			UIUtil.showToastDialog(this, "请输入正确的手机号");
			return;
		}
		JSONObject object = new JSONObject();
		NetUtil.addToken(object);
		try {
			object.put("mobilephone", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		UIUtil.showLoadingDialog(this);
		App.doVolleyRequest(App.BASE_URL + "system/sendauthcode", object, new BaseRequestListener() {

			@Override
			public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
				UIUtil.dismissLoadingDialog();
				if (code == 0) {
					UIUtil.showToastDialog(RegisterActivity2.this, msg);
					// A new timer is created and started for every successful send.
					countTimer = new CountTimer(TOTAL_TIME, 1000);
					countTimer.start();
					isStart = true;
				} else {
					UIUtil.showToastDialog(RegisterActivity2.this, msg);
				}
			}

			@Override
			public void onRequestFail(VolleyError error) {
				UIUtil.dismissLoadingDialog();
				UIUtil.showToastDialog(RegisterActivity2.this, error.getMessage());
			}
		});

	}

	/**
	 * Rejects codes shorter than 6 characters before any request; on server success the countdown
	 * is cancelled through unRegisterTimer.
	 */
	private void requestCodeIsTrue(String codeStr, String mobile) {
		if (codeStr.length() < 6) {
			UIUtil.showToastDialog(this, "验证码长度有误");
			return;
		}
		JSONObject object = new JSONObject();
		NetUtil.addToken(object);
		try {
			object.put("mobilephone", mobile);
			object.put("verifyCode", codeStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UIUtil.showLoadingDialog(this);
		App.doVolleyRequest(App.BASE_URL + "system/checkverifycode", object, new BaseRequestListener() {

			@Override
			public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
				UIUtil.dismissLoadingDialog();
				if (code == 0) {
					UIUtil.showToastDialog(RegisterActivity2.this, msg);
					unRegisterTimer();
				} else {
					UIUtil.showToastDialog(RegisterActivity2.this, msg);
				}
			}

			@Override
			public void onRequestFail(VolleyError error) {
				UIUtil.dismissLoadingDialog();
			}
		});
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with its own message: mobile
	 * empty, mobile format, code empty, code length exactly 6, nickname empty, emoji in nickname,
	 * nickname over 20 characters, password empty, password rules, then the agreement checkbox.
	 */
	private void requestRes() {
		final String mobile = etMobile.getText().toString().trim();
		strCode = etCode.getText().toString().trim();
		nickName = etNickName.getText().toString().trim();
		password1 = etPassword1.getText().toString().trim();
		invitationCode = etInvitationCode.getText().toString().trim();
		if (mobile.equals("")) {
			UIUtil.showToastDialog(this, "请输入手机号");
			return;
		} else if (!ValidateUtil.isMobile(mobile)) {
			UIUtil.showToastDialog(this, "手机号格式错误");
			return;
		} else if (TextUtils.isEmpty(strCode)) {
			UIUtil.showToastDialog(this, "请输入验证码");
			return;
		} else if (strCode.length() != 6) {
			UIUtil.showToastDialog(this, "验证码不正确");
			return;
		} else if (TextUtils.isEmpty(nickName)) {
			UIUtil.showToastDialog(this, "请输入昵称");
			return;
		} else if (StringUtil.containsEmoji(nickName)) {
			UIUtil.showToastDialog(this, "包含非法字符");
			return;
		} else if (nickName.length() > 20) {
			UIUtil.showToastDialog(this, "昵称长度不能超过20个字符");
			return;
		} else if (TextUtils.isEmpty(password1)) {
			UIUtil.showToastDialog(this, "请输入密码");
			return;
		} else if (!checkPasswordIsValidate(password1, mobile)) {
			return;
		} else if (!readCheckBox.isChecked()) {
			UIUtil.showToastDialog(this, "请阅读同意注册协议");
			return;
		}

		JSONObject object = new JSONObject();
		NetUtil.addToken(object);
		try {
			object.put("mobilephone", mobile);
			object.put("password", password1);
			// The same value is sent as both password and its confirmation, since the screen has
			// one password field.
			object.put("verifyPassword", password1);
			object.put("inviteCode", invitationCode);
			object.put("verifyCode", strCode);
			object.put("agree", 1);
			object.put("nickname", nickName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		UIUtil.showLoadingDialog(this);
		App.doVolleyRequest(App.BASE_URL + "system/register", object, new BaseRequestListener() {

			@Override
			public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
				try {
					if (code == 0) {
						// getJSONObject throws JSONException when "data" is absent, in which case
						// the catch below runs and loginRequest is not called.
						resultJObj.getJSONObject("data");
						// The loading dialog shown before registration stays up here and is
						// dismissed by loginRequest's callbacks.
						loginRequest(mobile, password1);
						UIUtil.toastShort(RegisterActivity2.this, "注册成功");
					} else {
						UIUtil.dismissLoadingDialog();
						UIUtil.toastShort(RegisterActivity2.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFail(VolleyError error) {
				UIUtil.dismissLoadingDialog();
				UIUtil.showToastDialog(RegisterActivity2.this, error.getMessage());
			}
		});
	}

	/**
	 * Returns false at the first failing rule after showing that rule's message; the length check
	 * accepts 6 to 12 characters inclusive, so a 13-character password stops there unless
	 * isSimplePassword rejected it first.
	 */
	private boolean checkPasswordIsValidate(String password, String userName) {
		if (StringUtil.isSimplePassword(password)) {
			UIUtil.showToastDialog(this, "您的密码过于简单");
			return false;
		}
		int len = password.length();
		if (len > 12 || len < 6) {
			UIUtil.showToastDialog(this, "密码必须为6~12位");
			return false;
		}
		if (StringUtil.isSameCharacterMoreThanThree(password)) {
			UIUtil.showToastDialog(this, "密码中不可连续出现2个以上的相同字符");
			return false;
		}
		if (!StringUtil.twoTypeOfPassword(password)) {
			UIUtil.showToastDialog(this, "密码至少包含字母、数字或符号中的两种");
			return false;
		}
		if (StringUtil.isAllNumberOrLetter(password)) {
			UIUtil.showToastDialog(this, "密码不可为连续的数字或者字母");
			return false;
		}
		// Compares with the trimmed mobile number that requestRes passes as the user name.
		if (password.equals(userName)) {
			UIUtil.showToastDialog(this, "密码不可与账户名称相同");
			return false;
		}
		if (!StringUtil.isMatchPasswordRule(password)) {
			UIUtil.showToastDialog(this, "密码必须为6~12位字母、数字或符号的组合");
			return false;
		}

		return true;
	}

	/**
	 * Logs in with the just-registered credentials; code 0 binds push, starts the chat manager and
	 * replaces this screen with MainActivity flagged as a first login, while any other code shows
	 * the server message.
	 */
	private void loginRequest(String userName, String password) {
		// login takes the password before the user name.
		BrokerServerFace.login(password, userName, new BrokerRequestUiCallback<LoginParser>() {
			@Override
			public void onRequestSuccessful(LoginParser response) {
				UIUtil.dismissLoadingDialog();
				if (response.code == 0) {
					Push2BrokerHelper.getInstance().bind();
					App.getApp().initChatManager();
					Intent i = new Intent(RegisterActivity2.this, MainActivity.class);
					i.putExtra("is_first_login", true);
					startActivity(i);
					finish();
				}else {
					UIUtil.showToastDialog(RegisterActivity2.this,response.msg);
				}
			}

			@Override
			public void onRequestFailed(ErrorMsg error) {
				UIUtil.dismissLoadingDialog();
			}
		});
	}

	/**
	 * Does nothing if no code was ever sent; otherwise it stops the countdown and resets the title
	 * and flag.
	 */
	private void unRegisterTimer() {
		if (countTimer != null) {
			countTimer.cancel();
			setTitleContent(getString(R.string.register));
			isStart = false;
		}
	}
	
	/**
	 * Inner timer that drives the send-code view's label and enabled state through the outer
	 * activity's fields.
	 */
	class CountTimer extends CountDownTimer {
		public CountTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			isStart = true;
		}

		@Override
		public void onTick(long l) {
			btnSendCode.setEnabled(false);
			btnSendCode.setTextColor(getResources().getColor(R.color.text_color_gray_6));
			btnSendCode.setText("发送中(" + (l / 1000) + "s)");
		}

		@Override
		public void onFinish() {
			btnSendCode.setEnabled(true);
			btnSendCode.setText("发送验证码");
			btnSendCode.setTextColor(getResources().getColor(R.color.text_color_red));
			isStart = false;
		}
	}

	/**
	 * Fills the invitation field from the server for the current mobile number; code 0 without a
	 * "data" object leaves the field unchanged, while a non-zero code or a failed request clears
	 * it and shows the message.
	 */
	public void getInvitationCode(){
		String mobile = etMobile.getText().toString().trim();
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobilephone", mobile);
		}catch (Exception e){
			e.printStackTrace();
		}
		String url = App.BASE_URL + "system/getinvitecode";
		App.doVolleyRequest(url, jo, new BaseRequestListener() {
			@Override
			public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) throws JSONException {
				if (code == 0){
					JSONObject data = resultJObj.optJSONObject("data");
					if (data != null) {
						InvitationCode invitationCode = InvitationCode.fromJson(data);
						etInvitationCode.setText(invitationCode.getInviteCode());
					}
				}else {
					etInvitationCode.setText("");
					UIUtil.showToastDialog(RegisterActivity2.this,msgStr);
				}
			}

			@Override
			public void onRequestFail(VolleyError error) {
				etInvitationCode.setText("");
				UIUtil.showToastDialog(RegisterActivity2.this,error.getMessage());
			}
		});
	}
}
