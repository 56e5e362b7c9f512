/*
 * Explains the invitation rules. It shows the current or default code, a title and a description
 * picked by the code's source, an underlined change link that opens EditInvitationCodeActivity,
 * and an underlined detail link that opens a dialog. setInvitationCode is the entry point: it
 * hides the view when the source is Nothing and identity has passed. Otherwise it binds the code
 * and both listeners and chooses the texts. Passed identity hides the change link for every
 * source.
 */
package com.torvotra.broker.ui.promotion;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.InvitationCode;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.StringUtil;

/**
 * 邀请规则说明
 * 
 */
public class InvitationRuleView extends LinearLayout {
	private LayoutInflater mInflater;
	private TextView tvTitle1;
	private TextView tvCode;
	private TextView tvChange;
	private TextView tvTitle2;
	private TextView tvDetail;

	public InvitationRuleView(Context context) {
		super(context);
		this.initView(context);
	}

	public InvitationRuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public InvitationRuleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		final View root = mInflater.inflate(R.layout.view_invitation_rule, this, true);
		tvTitle1 = (TextView) root.findViewById(R.id.tv_invitation_rule_title1);
		tvCode = (TextView) root.findViewById(R.id.tv_invitation_rule_code);
		tvChange = (TextView) root.findViewById(R.id.tv_invitation_rule_change);
		setUnderLine(tvChange);
		tvTitle2 = (TextView) root.findViewById(R.id.tv_invitation_rule_title2);
		tvDetail = (TextView) root.findViewById(R.id.tv_invitation_rule_detail);
		setUnderLine(tvDetail);

	}

	private void setUnderLine(TextView tv) {
		// setFlags replaces all paint flags with just the underline, which clears anti-aliasing,
		// so the next line turns anti-aliasing back on.
		tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv.getPaint().setAntiAlias(true);
	}

	private void setInviteCode(InvitationCode invitationCode) {
		// A missing or blank code shows the default-code string instead.
		if (invitationCode == null || StringUtil.isTrimEmpty(invitationCode.getInviteCode())) {
			tvCode.setText(R.string.invite_default_code);
		} else {
			tvCode.setText(invitationCode.getInviteCode());
		}
	}

	public void setInvitationCode(InvitationCode invitationCode) {
		// Expects a non-null code, since getSource is read here before the null checks in the
		// listener helpers.
		if (invitationCode.getSource() == InvitationCode.Source.Nothing && UserInfoHelper.isIdentityPassed()) {
            setVisibility(View.GONE);
            return;
        }
        // 其他情况 都要展示，通道只显示不一样的点
        setVisibility(View.VISIBLE);
        setInviteCode(invitationCode);
        setDetailListener(invitationCode);
        setChangeListener(invitationCode);
		// Organization and Exam share all texts, and Person differs only in the second title. Any
		// other source, such as Nothing before identity passes, shows the input prompt and hides
		// the change link.
		switch (invitationCode.getSource()) {
		case Organization:
		case Exam:
			tvTitle1.setText(R.string.cur_invitation);
			tvTitle2.setText(R.string.act_content_2);
			tvChange.setVisibility(View.VISIBLE);
			break;
		case Person:
			tvTitle1.setText(R.string.cur_invitation);
			tvTitle2.setText(R.string.act_content_3);
			tvChange.setVisibility(View.VISIBLE);
			break;
		default:
			tvTitle1.setText(R.string.can_input_invitation);
			tvTitle2.setText(R.string.act_content_1);
			tvChange.setVisibility(View.GONE);
			break;
		}
		
		// Applied after the switch so it overrides the change link visibility that the source set.
		if (UserInfoHelper.isIdentityPassed()) {
            tvChange.setVisibility(View.GONE);
        }

	}

	private void setChangeListener(final InvitationCode invitationCode) {
		if (tvChange == null || invitationCode == null) {
			return;
		}
		tvChange.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes this code's string and source type to the edit screen.
				EditInvitationCodeActivity.startMe(getContext(), invitationCode);
			}
		});
	}

	private void setDetailListener(final InvitationCode invitationCode) {
		if (tvDetail == null || invitationCode == null) {
			return;
		}
		tvDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                int msgResId;
                // Person sources get the second detail text, and every other source gets the
                // first.
                if(invitationCode.getSource() == InvitationCode.Source.Person){
                    msgResId = R.string.act_detail_2;
                } else {
                    msgResId = R.string.act_detail_1;
                }

                CustomAlertDialog.build(getContext())
                        .setDialogTitle(R.string.act_detail)
                        .setMessageContent(msgResId)
                        .setLeftButton("").show();

			}
		});
	}

}
