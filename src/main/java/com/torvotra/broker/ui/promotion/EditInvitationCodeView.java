/*
 * Compound view for entering or changing an invitation code and posting it to the server. A click
 * on the save button reads the trimmed text and passes it to updateInviteCode. That method sends
 * the code, the user's phone and a token to buser/saveinvitecode through App.doVolleyRequest. On
 * code 0 it shows a toast and calls the registered OnSaveInviteCodeCompleted listener.
 * addInvitationCode and editInvitationCode set the visibility and title for the add and change
 * cases.
 */
package com.torvotra.broker.ui.promotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.InvitationCode;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加或修改邀请码界面
 * 
 * 
 */
public class EditInvitationCodeView extends LinearLayout {
	private LayoutInflater mInflater;
	private TextView tvTitle;
	private EditText etCode;
	private Button btnSave;

	/**
	 * Called only after a save that the server answers with code 0.
	 */
	public static interface OnSaveInviteCodeCompleted {
		public void onSaveCompleted();
	}

	/**
	 * Holds one listener at a time, and a later setter call replaces it; when it is null,
	 * callBackOnSaveCompleted does nothing.
	 */
	private OnSaveInviteCodeCompleted onSaveInviteCodeCompleted;

	public void setOnSaveInviteCodeCompleted(OnSaveInviteCodeCompleted l) {
		this.onSaveInviteCodeCompleted = l;
	}

	public EditInvitationCodeView(Context context) {
		super(context);
		this.initView(context);
	}

	public EditInvitationCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public EditInvitationCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public void initView(Context context) {
		mInflater = LayoutInflater.from(context);

		// Inflating with attachToRoot true adds the layout's views as children of this
		// LinearLayout.
		final View root = mInflater.inflate(R.layout.view_edit_invitation_code, this, true);
		tvTitle = (TextView) root.findViewById(R.id.tv_edit_invitation_code_title);
		etCode = (EditText) root.findViewById(R.id.et_edit_invitation_code_value);
		btnSave = (Button) root.findViewById(R.id.btn_edit_invitation_code_save);

		btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// getInviteCode trims the text, so input made only of spaces becomes empty and
				// updateInviteCode drops it.
				updateInviteCode(getInviteCode());
			}
		});

	}

	/**
	 * Blank resource text leaves the previous title in place, and the method returns this so
	 * setters can be chained.
	 */
	public EditInvitationCodeView setTitle(int resId) {
		String temp = StringUtil.getString(resId);
		if (!StringUtil.isTrimEmpty(temp)) {
			tvTitle.setText(temp);
		}
		return this;
	}

	public EditInvitationCodeView setTitle(String title) {
		if (!StringUtil.isTrimEmpty(title)) {
			tvTitle.setText(title);
		}
		return this;
	}

	/**
	 * A blank code leaves whatever text the field already holds.
	 */
	public EditInvitationCodeView setDefaultCode(String code) {
		if (!StringUtil.isTrimEmpty(code)) {
			etCode.setText(code);
		}
		return this;
	}

	public String getInviteCode() {
		return etCode.getText().toString().trim();
	}

	/**
	 * 设置添加邀请码
	 * 
	 * @param invitationCode
	 */
	public void addInvitationCode(InvitationCode invitationCode) {
		// Hidden when identity has passed, when there is no code object, or when a code already
		// exists. For example, a code of "  " trims to empty, so the view shows with the add
		// title.
		if (UserInfoHelper.isIdentityPassed() || invitationCode == null || !StringUtil.isTrimEmpty(invitationCode.getInviteCode())) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			setTitle(R.string.input_invitation);
		}
	}

	/**
	 * 设置修改邀请码
	 * 
	 * @param invitationCode
	 */
	public void editInvitationCode(InvitationCode invitationCode) {
		// Unlike addInvitationCode, this stays visible when a code already exists and prefills it
		// for editing.
		if (UserInfoHelper.isIdentityPassed() || invitationCode == null) {
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
			setTitle(R.string.change_invitation);
			setDefaultCode(invitationCode.getInviteCode());
		}
	}

	/**
	 * 保存邀请码
	 */
	private void updateInviteCode(String inviteCode) {
		// Empty input sends no request and gives the user no feedback.
		if (StringUtil.isTrimEmpty(inviteCode)) {
			return;
		}
		JSONObject jo = new JSONObject();
		try {
			jo.put("inviteCode", inviteCode);
			jo.put("mobilephone", UserInfoHelper.getMobilePhone());
			NetUtil.addToken(jo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = App.BASE_URL + "buser/saveinvitecode";

		BaseRequestListener requestListener = new BaseRequestListener() {

			@Override
			public void onRequestSuc(int code, String msgStr, JSONObject resultJObj) throws JSONException {
				// Any nonzero code shows the server message in a dialog and does not call the
				// listener.
				if (code == 0) {
					friendlyToast("保存成功");
					callBackOnSaveCompleted();
				} else {
					UIUtil.showToastDialog(getContext(), msgStr);
				}
			}

			public void onRequestFail(VolleyError error) {
				// Network failures show Volley's error message as a toast.
				friendlyToast(error.getMessage());
			}
		};
		App.doVolleyRequest(url, jo, requestListener);
	}

	private void friendlyToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	private void callBackOnSaveCompleted() {
		if (onSaveInviteCodeCompleted != null) {
			onSaveInviteCodeCompleted.onSaveCompleted();
		}
	}
}
