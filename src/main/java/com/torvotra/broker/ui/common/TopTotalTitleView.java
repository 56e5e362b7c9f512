/*
 * A header view that inflates view_top_total_title into itself and offers chained setters for
 * left, center and right labels, a money sum, a unit and a warning line. Blank text hides a label.
 * The left, center, right and unit labels become INVISIBLE, so the other labels keep their
 * positions, while the warning becomes GONE and frees its space. The sum is always shown and falls
 * back to a default text. Icon setters act only on a label that is visible, so call a label's text
 * setter before its icon setter.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.util.Arith;
import com.torvotra.broker.util.StringUtil;

/**
 * TopTotalTitleView
 * comments: title view on top with left/center/right texts, a sum, a unit and a warning
 */
public class TopTotalTitleView extends RelativeLayout {
    private LayoutInflater mInflater;
    /**
     * inflate with this as the parent returns this view itself, so setBackground colors the whole
     * header.
     */
    private View mRootView;
    private TextView tvTopLeft, tvTopRight, tvTopCenter;
    private TextView tvSum;
    private TextView tvUnit;
    private TextView tvWarn;

    public TopTotalTitleView(Context context) {
        super(context);
        initView();
    }

    public TopTotalTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopTotalTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Every constructor calls this once. Calling it again would inflate the layout a second time
     * into this view.
     */
    public void initView(){
        mInflater = LayoutInflater.from(getContext());
        mRootView = mInflater.inflate(R.layout.view_top_total_title, this);

        tvTopLeft = (TextView) mRootView.findViewById(R.id.tv_top_total_title_left);
        tvTopRight = (TextView) mRootView.findViewById(R.id.tv_top_total_title_right);
        tvTopCenter = (TextView) mRootView.findViewById(R.id.tv_top_total_title_center);
        tvSum = (TextView) mRootView.findViewById(R.id.tv_top_total_title_sum);
        tvUnit = (TextView) mRootView.findViewById(R.id.tv_top_total_title_unit);
        tvWarn = (TextView) mRootView.findViewById(R.id.tv_top_total_title_warning);
    }

    /**
     * Set background color
     */
    public TopTotalTitleView setBackground(int resId){
        // resId must be a color resource id, not a color value; getColor turns it into the color.
        mRootView.setBackgroundColor(getResources().getColor(resId));
        return this;
    }

    /**
     * set sum
     */
    public TopTotalTitleView setSum(CharSequence content, CharSequence defContent){
        // content is turned into a String before any check, so null content throws. If the result
        // of Arith.valueOfMoney is blank, defContent is shown instead.
        setContentInTv(tvSum, Arith.valueOfMoney(content.toString()), defContent);
        return this;
    }

    /**
     * set sum
     */
    public TopTotalTitleView setSum(CharSequence content){
        // Uses "0.00" as the text when the formatted sum is blank.
        return setSum(content, "0.00");
    }

    /**
     * setLeft
     */
    public TopTotalTitleView setLeft(CharSequence content){
        setContentForTv(tvTopLeft, content);
        return this;
    }

    /**
     * Each single-argument icon setter places the icon on the left side.
     */
    public TopTotalTitleView setLeftIcon(int iconResId){
        return setLeftIcon(iconResId, Orientation.Left);
    }

    public TopTotalTitleView setLeftIcon(int iconResId, Orientation orientation){
        setDrawableForTv(tvTopLeft, iconResId, orientation);
        return this;
    }

    public TopTotalTitleView setCenter(CharSequence content){
        setContentForTv(tvTopCenter, content);
        return this;
    }

    public TopTotalTitleView setCenterIcon(int iconResId){
        return setCenterIcon(iconResId, Orientation.Left);
    }

    public TopTotalTitleView setCenterIcon(int iconResId, Orientation orientation){
        setDrawableForTv(tvTopCenter, iconResId, orientation);
        return this;
    }

    public TopTotalTitleView setRight(CharSequence content){
        setContentForTv(tvTopRight, content);
        return this;
    }

    public TopTotalTitleView setRightIcon(int iconResId){
        return setRightIcon(iconResId, Orientation.Left);
    }

    public TopTotalTitleView setRightIcon(int iconResId, Orientation orientation){
        setDrawableForTv(tvTopRight, iconResId, orientation);
        return this;
    }

    /**
     * set unit
     */
    public TopTotalTitleView setUnit(CharSequence content){
        setContentForTv(tvUnit, content);
        return this;
    }

    public TopTotalTitleView setUnitIcon(int iconResId){
        return setUnitIcon(iconResId, Orientation.Left);
    }

    public TopTotalTitleView setUnitIcon(int iconResId, Orientation orientation){
        setDrawableForTv(tvUnit, iconResId, orientation);
        return this;
    }

    public TopTotalTitleView setWarn(CharSequence content){
        setContentForTv(tvWarn, content, View.GONE);
        return this;
    }

    public TopTotalTitleView setWarnIcon(int iconResId){
        return setWarnIcon(iconResId, Orientation.Left);
    }

    public TopTotalTitleView setWarnIcon(int iconResId, Orientation orientation){
        setDrawableForTv(tvWarn, iconResId, orientation);
        return this;
    }

    /**
     * Blank means blank after trimming, as judged by StringUtil.isTrimEmpty. A blank value hides
     * the view but keeps its old text. For example, setLeft("  ") makes the left label INVISIBLE
     * and does not change its text.
     */
    private void setContentForTv(TextView textView, CharSequence content, int inVisibleOrGone){
        if (!StringUtil.isTrimEmpty(content)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(content);
        }
        else{
            textView.setVisibility(inVisibleOrGone);
        }
    }

    private void setContentForTv(TextView textView, CharSequence content){
        setContentForTv(textView, content, INVISIBLE);
    }

    /**
     * Always makes the view visible, unlike setContentForTv, because the sum always shows either
     * its value or the default.
     */
    private void setContentInTv(TextView textView, CharSequence content, CharSequence defContent){
        if (textView.getVisibility() != View.VISIBLE) {
            textView.setVisibility(View.VISIBLE);
        }
        if (StringUtil.isTrimEmpty(content)) {
            textView.setText(defContent);
        }
        else{
            textView.setText(content);
        }
    }

    /**
     * A hidden label returns at once, so the icon is dropped, not kept for later. For example,
     * setWarn("") then setWarnIcon(id) leaves no icon. Each case sets all four compound drawables,
     * so a label holds at most one icon.
     */
    private void setDrawableForTv(TextView textView, int drawableResId, Orientation orientation){
        if(textView.getVisibility() != VISIBLE) return;
        switch (orientation){
            case Left:
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
                break;
            case Right:
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableResId, 0);
                break;
            case Top:
                textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableResId, 0, 0);
                break;
            case Bottom:
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, drawableResId);
                break;
            default:
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
                break;
        }
        // Spacing between icon and text comes from the margin_mall dimension.
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_mall));
    }

    /**
     * get view of Top Left
     */
    public TextView getTvTopLeft() {
        return tvTopLeft;
    }

    public TextView getTvTopRight() {
        return tvTopRight;
    }

    public TextView getTvSum() {
        return tvSum;
    }

    public TextView getTvUnit() {
        return tvUnit;
    }

    public TextView getTvWarn() {
        return tvWarn;
    }

    /**
     * Picks the side of the label on which setDrawableForTv places the compound drawable.
     */
    public enum Orientation{
        Left, Right, Top, Bottom
    }
}
