/*
 * Reminder panel whose text depends on identity status and code source. setInvitationCode always
 * makes the panel visible. Passed identity picks the fifth hint whatever the source; otherwise
 * Organization and Exam get the second hint, Person the third, and anything else the first.
 */
package com.torvotra.broker.ui.promotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.InvitationCode;

/**
 * 温馨提示
 * 
 */
public class WarmRemindView extends LinearLayout {
	private LayoutInflater mInflater;
	private TextView tvTitle;
	private TextView tvInfo;

	public WarmRemindView(Context context) {
		super(context);
		this.initView();
	}

	public WarmRemindView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public WarmRemindView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}

	public void initView() {
		// Uses getContext, which holds the context the constructors passed to super.
		mInflater = LayoutInflater.from(getContext());
		View root = mInflater.inflate(R.layout.view_warm_remind, this, true);
		tvTitle = (TextView) root.findViewById(R.id.tv_warm_remind_title);
		tvInfo = (TextView) root.findViewById(R.id.tv_warm_remind_info);
	}

	/**
	 * The code is read only when identity has not passed, and in that case it must be non-null.
	 */
	public void setInvitationCode(InvitationCode invitationCode) {
		setVisibility(View.VISIBLE);
		if (UserInfoHelper.isIdentityPassed()) {
            tvInfo.setText(R.string.act_hint_5);
        } else {
			switch (invitationCode.getSource()) {
			case Organization:
			case Exam:
                tvInfo.setText(R.string.act_hint_2); //org or exam
				break;
			case Person:
                tvInfo.setText(R.string.act_hint_3);
				break;
			default:
                tvInfo.setText(R.string.act_hint_1);
				break;
            }
        }
    }
}
