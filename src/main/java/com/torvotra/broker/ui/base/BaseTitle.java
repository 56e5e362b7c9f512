/*
 * Deprecated title bar that inflates view_pub_title into itself and caches its back, right,
 * left-text, right-image, title and root views for the setters below. Callers can swap the whole
 * content for a custom view through OnCreateTitleView.
 */
package com.torvotra.broker.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

/**
 * 说明: 标题栏View
 */
@Deprecated
public class BaseTitle extends RelativeLayout {

	/**
	 * Public copies of the back and right-text view ids, so a shared click listener can tell the
	 * two apart by getId().
	 */
	public static final int TITLE_LIFT_ID = R.id.title_back;
	public static final int TITLE_RIGHT_ID = R.id.title_right_text;
	private TextView backBtn;
	private TextView rightBtn;
	private TextView titleTv;
    private TextView leftText;
	private ImageView rightImg;
	private Context context;
    private View titleRootV;

    public BaseTitle(Context context) {
		super(context);
		// Each constructor stores the context before init, which inflates with it.
		this.context = context;
		init();
	}

	public BaseTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public BaseTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		// Passing this as root attaches the inflated layout directly, so the findViewById calls
		// below resolve within it.
		LayoutInflater.from(context).inflate(R.layout.view_pub_title, this);
		backBtn = (TextView) findViewById(R.id.title_back);
		rightBtn = (TextView) findViewById(R.id.title_right_text);
        leftText = (TextView) findViewById(R.id.title_left_text);
		rightImg = (ImageView) findViewById(R.id.title_right_img);
		titleTv = (TextView) findViewById(R.id.title_name);
        titleRootV = findViewById(R.id.title_layout);
	}

    public void setNewTitle(OnCreateTitleView creator){
        if(creator != null){
            // A null creator or a null returned view leaves the bar untouched; otherwise every
            // existing child is removed before the new view is added.
            View newTitleView = creator.onCreateTitleView(LayoutInflater.from(getContext()), this);
            if(newTitleView != null){
                removeAllViews();
                addView(newTitleView);
                invalidate();
            }
        }
    }

	public void setLeftOnClickListener(OnClickListener listener) {
		backBtn.setOnClickListener(listener);
	}

	public void setRightOnClickListener(OnClickListener listener) {
		rightBtn.setOnClickListener(listener);
	}

	public void showLiftView() {
		backBtn.setVisibility(VISIBLE);
	}

	public void setTitleContent(String titleStr) {
		titleTv.setText(titleStr);
	}

	public void setTitleContent(int titleStr) {
		titleTv.setText(titleStr);
	}

    public void setLeftOnlyText(int str){
        // Hides the back button entirely and shows the separate left text view in its place.
        backBtn.setVisibility(GONE);
        leftText.setVisibility(VISIBLE);
        leftText.setText(str);
    }

	public void setRightText(int array) {
		rightBtn.setText(array);
	}

	public void setRightText(String str) {
		rightBtn.setText(str);
	}
	
	public void setRightBg(int resId) {
		rightBtn.setBackgroundResource(resId);
	}

	public void setRightImg(int resId) {
		// The right text button is hidden, so the image takes its place rather than sitting beside
		// it.
		rightBtn.setVisibility(GONE);
		rightImg.setVisibility(VISIBLE);
		rightImg.setImageResource(resId);
	}

	public TextView getBackBtn() {
		return backBtn;
	}

	public TextView getRightBtn() {
		return rightBtn;
	}

    public RelativeLayout getTitleRootV(){
        // The cast needs title_layout in view_pub_title to be a RelativeLayout.
        return (RelativeLayout) titleRootV;
    }

    public static interface OnCreateTitleView{
        View onCreateTitleView(LayoutInflater inflater, ViewGroup parent);
    }
}
