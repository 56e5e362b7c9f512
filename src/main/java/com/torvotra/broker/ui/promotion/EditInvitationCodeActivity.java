/*
 * Opens a screen for changing one invitation code. startMe packs the code string and its source
 * type into intent extras, and initData rebuilds an InvitationCode from them, hands it to the edit
 * view and the reminder view, and registers a save listener that closes the screen. initData reads
 * the view fields, so it relies on initViews having set them first.
 */
package com.torvotra.broker.ui.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.InvitationCode;
import com.torvotra.broker.ui.base.BaseTitleActivity;

/**
 * 修改邀请码
 * 
 */
public class EditInvitationCodeActivity extends BaseTitleActivity {

	private EditInvitationCodeView editInvitationCodeView;
	private WarmRemindView warmRemindView;
	private InvitationCode invitationCode;
	public static final String EXTRA_PARAM_INVITE_CODE = "extra_param_invite_code";
	public static final String EXtrA_PARAM_INVITE_TYPE = "extra_param_invite_type";

	public static void startMe(Context context, InvitationCode invitationCode) {
		// Forwards only the code string and source type, so the activity works on a rebuilt copy
		// rather than on the caller's object.
		startMe(context, invitationCode.getInviteCode(), invitationCode.getSourceType());
	}

	public static void startMe(Context context, String inviteCode, int inviteType) {
		Intent intent = new Intent(context, EditInvitationCodeActivity.class);
		intent.putExtra(EXTRA_PARAM_INVITE_CODE, inviteCode);
		intent.putExtra(EXtrA_PARAM_INVITE_TYPE, inviteType);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, because it dereferences view fields that are only filled in
		// initViews.
		initData();
	}

	@Override
	public void initViews() {
		setContentView(R.layout.act_edit_invitation_code);
		editInvitationCodeView = (EditInvitationCodeView) findViewById(R.id.invitation_edit);
		warmRemindView = (WarmRemindView) findViewById(R.id.invitation_remind);
	}

	@Override
	public void initTitle() {
		setTitleContent("修改邀请码");
	}

	/**
	 * 初始化业务数据部分
	 */
	public void initData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		// Without a code extra nothing is bound, and the views keep their layout defaults.
		if (!intent.hasExtra(EXTRA_PARAM_INVITE_CODE)) {
			return;
		}

		invitationCode = new InvitationCode();
		invitationCode.setInviteCode(intent.getStringExtra(EXTRA_PARAM_INVITE_CODE));
		// A missing type extra falls back to -1, which is the value passed to setSource.
		invitationCode.setSource(intent.getIntExtra(EXtrA_PARAM_INVITE_TYPE, -1));
		editInvitationCodeView.editInvitationCode(invitationCode);
		editInvitationCodeView.setOnSaveInviteCodeCompleted(new EditInvitationCodeView.OnSaveInviteCodeCompleted() {

			@Override
			public void onSaveCompleted() {
				// Reached only after the server answers a save with code 0, so a failed save
				// leaves the screen open.
				finish();
			}
		});
		warmRemindView.setInvitationCode(invitationCode);
	}
}
