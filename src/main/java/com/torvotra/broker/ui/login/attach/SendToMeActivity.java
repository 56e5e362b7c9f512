/*
 * Collects an email address and asks the server to mail a document to it, choosing the endpoint by
 * the come_from extra: CONTRACT, SAC or FUTURES. initViews prefills the address from
 * UserInfoHelper and, for contracts, shows the futures checkbox row. sendEmail validates the
 * address, stores it if changed, posts it with the token and source-specific fields, and then
 * routes onward by source. A contract send goes to BrokerAttachActivity2 or
 * SelectInterviewWayActivity depending on the contract's interview status.
 */
package com.torvotra.broker.ui.login.attach;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.ValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SendToMeActivity extends BaseTitleActivity implements View.OnClickListener{

	/*传入标题以及来源，来源决定请求地址和发送成功后的跳转*/
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_COMEFROM = "come_from";

	/**
	 * These codes are both the come_from values and, for a contract send, the futureSelected value
	 * sent to the server.
	 */
	public static final int CONTRACT = 0;//合同
	public static final int SAC = 1;//sac指导书
	public static final int FUTURES = 2;//期货合同

	private static final String SEND_CONTRACT = "buser/contractmail";//发送合同
	private static final String SEND_SAC_GUIDE = "buser/cerauthtutomail";
	private static final String SEND_FUTURES = "bfutureuser/contractmail";

	private String titleTx;
	private TextView titleInfo;
	private TextView checkInfo;
	private LinearLayout futuresStatus;
	private CheckBox status;
	private TextView bottomInfo;
	private EditText email;
	private int comefrom;
	public String requestUrl;
	/*发送按钮*/
	private Button send;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so they are already set if the base onCreate reaches
		// initTitle or initViews. A missing come_from defaults to 0, the contract source.
		titleTx = getIntent().getStringExtra(EXTRA_TITLE);
		comefrom = getIntent().getIntExtra(EXTRA_COMEFROM, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.act_broker_attach_sendtome);
		titleInfo = (TextView) findViewById(R.id.tv_account_title);
		checkInfo = (TextView)findViewById(R.id.tv_account_check);
		futuresStatus = (LinearLayout) findViewById(R.id.ll_send_futures_status);
		status = (CheckBox) findViewById(R.id.cb_send_futures);
		bottomInfo = (TextView) findViewById(R.id.tv_account_bottom);
		email = (EditText)findViewById(R.id.contract_send_email);
		try {
			String emailTx = UserInfoHelper.getEmail();
			if(!TextUtils.isEmpty(emailTx)){
				email.setText(emailTx);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the contract case changes visibility; SAC and FUTURES keep the layout defaults.
		// Only these three values set requestUrl.
		switch (comefrom) {
		/*合同*/
		case CONTRACT:
			titleInfo.setVisibility(View.GONE);
			checkInfo.setVisibility(View.VISIBLE);
			futuresStatus.setVisibility(View.VISIBLE);
			bottomInfo.setVisibility(View.GONE);
			requestUrl = App.BASE_URL + SEND_CONTRACT;
			break;
		case SAC:
			requestUrl = App.BASE_URL + SEND_SAC_GUIDE;
			break;
		case FUTURES:
			requestUrl = App.BASE_URL + SEND_FUTURES;
			break;
		}
	}

	@Override
	public void initTitle() {
		setTitleContent(titleTx);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_confirm:
			sendEmail();
			break;
		default:
			break;
		}
	}

	private void sendEmail() {
		// Trimmed once here, so the empty check, the format check, the stored value and the
		// request all use the same string.
		String mail = email.getText().toString().trim();
		if (StringUtil.isTrimEmpty(mail)) {
			UIUtil.toastShort(this, "邮箱不能为空");
			return;
		}
		if(!ValidateUtil.isEmail(mail)) {
			UIUtil.showToastDialog(this, "邮箱格式错误");
			return;
		}

		//更新用户信息里的邮箱
		try {
			// The address is written back only when it differs, so the next visit prefills the new
			// one. A JSONException here is logged and the send still goes ahead.
			if (!mail.equals(UserInfoHelper.getEmail())) {
				JSONObject userInfo = UserInfoHelper.getUserInfo();
				userInfo.put("mail", mail);
				UserInfoHelper.setUserInfo(userInfo.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject params = new JSONObject();
		NetUtil.addToken(params);
		try {
			params.put("mail", mail);
			// 0 is the contract source: a checked futures box sends futureSelected 2 (FUTURES),
			// and an unchecked box sends 1 (SAC).
			if (comefrom == 0){
				if (status.isChecked()){
					params.put("futureSelected",FUTURES);
				}else {
					params.put("futureSelected",SAC);
				}
			}
			if (comefrom == 2){
				params.put("address", UserInfoHelper.getAddress());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The loading dialog is dismissed in both callbacks, on success and on failure.
		UIUtil.showLoadingDialog(this, "发送中...");
		App.doVolleyRequest(requestUrl, params, new BaseRequestListener() {
			@Override
			public void onRequestSuc(int resultCode, String resultInfo,
									 JSONObject resultJObj) {
				UIUtil.dismissLoadingDialog();
				if (resultCode==0) {
					UIUtil.toastShort(SendToMeActivity.this, "发送成功");
					//按来源跳转到下一步页面
					switch (comefrom){
						case CONTRACT:
							if (AttachStatus.getAttachStatus().getContractStatus().interviewStatus.isOk()){
								//面谈结束则显示合规附件，否则选择面谈
								BrokerAttachActivity2.startMe(SendToMeActivity.this);
							}else{
								SelectInterviewWayActivity.startMe(SendToMeActivity.this);
							}
							finish();
							break;
						case SAC:
							BrokerAttachActivity2.startMe(SendToMeActivity.this);
							finish();
							break;
						case FUTURES:
							// The futures send opens nothing new and only closes this screen.
							finish();
							break;
					}
				}else {
					UIUtil.showToastDialog(SendToMeActivity.this, resultInfo);
				}
			}

			@Override
			public void onRequestFail(VolleyError error) {
				UIUtil.dismissLoadingDialog();
			}
		});
	}
}
