/*
 * Promotion screen that shows the user's invitation code through four sub-views. On each onResume,
 * getAttachStatus first fetches the user status and stores it in UserInfoHelper, and only then
 * calls getInvitationCode. Network callbacks post Messages, which handleMainMessage uses to close
 * the loading dialog and to hand the parsed InvitationCode to every sub-view through
 * onGetInvitationCode. A successful save in the edit view calls getInvitationCode again, so all
 * sub-views refresh.
 */
package com.torvotra.broker.ui.promotion;

import android.os.Message;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.InvitationCode;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广奖励 邀请码
 * 
 */
public class InvitationCodeActivity extends BaseTitleActivity {
	private PromoteImageView promoteImageView;
	private EditInvitationCodeView editInvitationCodeView;
	private InvitationRuleView invitationRuleView;
	private WarmRemindView warmRemindView;

	/**
	 * Always true, so loge and log both write through Zlog.et.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = InvitationCodeActivity.class.getSimpleName();
	/**
	 * Message code that carries a parsed InvitationCode in obj.
	 */
	private static final int EVENT_REQUEST_INVITATION_CODE = 1001;

	/**
	 * Message code that only dismisses the loading dialog.
	 */
	private static final int EVENT_CLOSE_DLG = 1002;

	@Override
	protected void handleMainMessage(Message msg) {
		// Any other what value is ignored.
		switch (msg.what) {
		case EVENT_REQUEST_INVITATION_CODE:
			// obj is set only on the success path of getInvitationCode, and onGetInvitationCode
			// skips null.
			InvitationCode invitationCode = (InvitationCode) msg.obj;
			onGetInvitationCode(invitationCode);
			break;
		case EVENT_CLOSE_DLG:
			UIUtil.dismissLoadingDialog();
			break;
		}
	}

	@Override
	public void initTitle() {
        setTitleContent(R.string.act_invitation_title);
	}

	@Override
	public void initViews() {
		setContentView(R.layout.act_promotion_invitation_code);

		promoteImageView = (PromoteImageView) findViewById(R.id.invitation_head);
		editInvitationCodeView = (EditInvitationCodeView) findViewById(R.id.invitation_edit);
		invitationRuleView = (InvitationRuleView) findViewById(R.id.invitation_rule);
		warmRemindView = (WarmRemindView) findViewById(R.id.invitation_remind);
		// Re-fetches after a save so the banner, rule and reminder views show the new code, not
		// just the edit view.
		editInvitationCodeView.setOnSaveInviteCodeCompleted(new EditInvitationCodeView.OnSaveInviteCodeCompleted() {

			@Override
			public void onSaveCompleted() {
				getInvitationCode();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
        // 每次进入本页面，都去服务端获取用户实时的状态
		getAttachStatus();
	}

	public void getInvitationCode() {
		// Both the success and failure callbacks post EVENT_CLOSE_DLG, so this dialog is dismissed
		// either way.
		UIUtil.showLoadingDialog(this, "加载中...");
		JSONObject jo = new JSONObject();
		try {
			jo.put("mobilephone", UserInfoHelper.getMobilePhone());
			NetUtil.addToken(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = App.BASE_URL + "system/getinvitecode";

		BaseRequestListener requestListener = new BaseRequestListener() {

			@Override
			public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) throws JSONException {
				// The dialog closes before the result code is checked, so a nonzero code still
				// closes it.
				Message msg = new Message();
				msg.what = EVENT_CLOSE_DLG;
				sendMainMessage(msg);

				if (code == 0) {
					JSONObject joInvitationCode = resultJObj.optJSONObject("data");
					// A response without a data object posts nothing, and the sub-views keep their
					// previous state.
					if (joInvitationCode != null) {
						InvitationCode invitationCode = InvitationCode.fromJson(joInvitationCode);
						Message msgInvitationCode = new Message();
						msgInvitationCode.obj = invitationCode;
						msgInvitationCode.what = EVENT_REQUEST_INVITATION_CODE;
						sendMainMessage(msgInvitationCode);
					}
				} else {
					Toast.makeText(InvitationCodeActivity.this, msgStr, Toast.LENGTH_SHORT).show();
				}
			}

			public void onRequestFail(com.android.volley.VolleyError error) {
				Message msg = new Message();
				msg.what = EVENT_CLOSE_DLG;
				sendMainMessage(msg);
			}
		};

		App.doVolleyRequest(url, jo, requestListener);
	}

    /**
     * 从服务端请求用户审核状态
     */
    private void getAttachStatus(){
        JSONObject params = new JSONObject();
        // Sends only the token, unlike getInvitationCode, which also adds the phone number.
        NetUtil.addToken(params);

        BaseRequestListener requestListener = new BaseRequestListener() {
            public void onRequestSuc(int code, String msg,
                                     JSONObject resultJObj) {
                // The result code is not checked. Without data, getInvitationCode is never called,
                // so no code loads on this resume.
                if (resultJObj.has("data")) {
                    try {
                        JSONObject data = resultJObj.getJSONObject("data");
                        UserInfoHelper.setAttachStatus(data
                                .optInt("status"));
                        UserInfoHelper.setIdAuditStatus(data.optInt("id_audit_status"));

                        // 状态更新后再获取邀请码
                        getInvitationCode();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed status request is ignored, which also means the invitation code is not
            // fetched.
            public void onRequestFail(VolleyError error) {
            }
        };

        App.doVolleyRequest(App.BASE_URL + "buser/getuserstatus", params, requestListener);
    }

	/**
	 * Every sub-view receives the same object, and a null code changes nothing.
	 */
	public void onGetInvitationCode(InvitationCode invitationCode) {
		if (invitationCode == null) {
			return;
		}

		promoteImageView.setInvitationCode(invitationCode);
		editInvitationCodeView.addInvitationCode(invitationCode);
		invitationRuleView.setInvitationCode(invitationCode);
		warmRemindView.setInvitationCode(invitationCode);
	}

	/**
	 * Same body as log; both go through the DEBUG switch.
	 */
	private void loge(String msg) {
		if (DEBUG) {
			Zlog.et(TAG, msg);
		}
	}

	private void log(String msg) {
		if (DEBUG) {
			Zlog.et(TAG, msg);
		}
	}


}
