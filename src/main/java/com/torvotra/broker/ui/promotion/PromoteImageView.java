/*
 * Banner at the top of the promotion screen, chosen by the invitation code's source. Organization
 * and Exam show the first banner and Person shows the second. Any other source shows the second
 * banner only when identity has passed and hides the view otherwise.
 */
package com.torvotra.broker.ui.promotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.InvitationCode;

/**
 * 推广活动封面图
 * 
 */
public class PromoteImageView extends LinearLayout {

	private ImageView imgPromoteImage;
	private ImageView imgMatte;

	private LayoutInflater mInflater;

	public PromoteImageView(Context context) {
		super(context);
		this.initView(context);
	}

	public PromoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public PromoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	public void initView(Context context) {
		mInflater = LayoutInflater.from(context);
		View root = mInflater.inflate(R.layout.view_promote_image, this, true);
		imgPromoteImage = (ImageView) root.findViewById(R.id.img_promote_img);
		imgMatte = (ImageView) root.findViewById(R.id.img_promote_matte);
	}

	public void setPromoteImage(int resId) {
		imgPromoteImage.setImageResource(resId);
	}

	public void setInvitationCode(InvitationCode invitationCode) {
        // Expects a non-null code. Every branch sets visibility, so a banner hidden by an earlier
        // call reappears when the source or status changes.
        switch (invitationCode.getSource()) {
            case Organization:
            case Exam:
                setVisibility(View.VISIBLE);
                setPromoteImage(R.drawable.me_activity_banner1);
                break;
            case Person:
                setVisibility(View.VISIBLE);
                setPromoteImage(R.drawable.me_activity_banner2);

                break;
            default:
                if(UserInfoHelper.isIdentityPassed()){
                    setVisibility(View.VISIBLE);
                    setPromoteImage(R.drawable.me_activity_banner2);
                } else {
                    setVisibility(View.GONE);
                }

                break;
        }
	}
}
