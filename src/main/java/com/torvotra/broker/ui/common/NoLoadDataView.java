/*
 * A prompt view with three text slots (top, center, bottom) inflated from one layout, where an
 * integer bit mask decides which slots are shown, accept text, or are returned by the getters. All
 * slots start invisible and STYLE_TOP is stored, but visibility is only applied when setStyle
 * runs, so no slot appears until then. noData and hasData swap visibility between this view and a
 * target view. Drawables are attached only to visible slots, so setStyle must come before the draw
 * setters.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

public class NoLoadDataView extends RelativeLayout{
  
  // 样式
  public static final int STYLE_TOP = 1;
  /**
   * Each style is a separate bit, so styles combine with |: STYLE_TOP | STYLE_BOTTOM is 5 and
   * shows the top and bottom slots.
   */
  public static final int STYLE_CENTER = 1<<1;
  public static final int STYLE_BOTTOM = 1<<2;
  
  /**
   * Side of the text on which a slot's drawable is placed.
   */
  public enum Orientation{
    Left, 
    Right, 
    Top, 
    Bottom
  }

  private TextView tvTopInfo;
  private TextView tvCenterInfo;
  private TextView tvBottomInfo;
  private LayoutInflater mInflater;
  private int mStyle;

  public NoLoadDataView(Context context) {
    super(context);
    initView();
  }

  public NoLoadDataView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public NoLoadDataView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  private void initView() {
    mInflater = LayoutInflater.from(getContext());
    // Inflating with this as root attaches the layout's children directly to this RelativeLayout.
    View noLoadDataView = mInflater.inflate(R.layout.view_no_load_data, this);
    tvTopInfo = (TextView) noLoadDataView.findViewById(R.id.tv_top_prompt_info);
    tvCenterInfo = (TextView) noLoadDataView.findViewById(R.id.tv_center_prompt_info);
    tvBottomInfo = (TextView) noLoadDataView.findViewById(R.id.tv_bottom_prompt_info);
    // INVISIBLE rather than GONE keeps each slot's space in the layout.
    tvTopInfo.setVisibility(View.INVISIBLE);
    tvCenterInfo.setVisibility(View.INVISIBLE);
    tvBottomInfo.setVisibility(View.INVISIBLE);
    mStyle = STYLE_TOP;
  }

  public NoLoadDataView noData(View targetView) {
    if (null != targetView) {
      targetView.setVisibility(GONE);
    }
    setVisibility(VISIBLE);
    return this;
  }

  public NoLoadDataView hasData(View targetView) {
    if (null != targetView) {
      targetView.setVisibility(VISIBLE);
    }
    setVisibility(GONE);
    return this;
  }
  
  public NoLoadDataView setStyle(int style){
    mStyle = style;
    // Each slot's visibility is recomputed from the new mask, so slots dropped from the mask are
    // hidden again.
    initTextViewByStyle();
    return this;
  }
  
  private void initTextViewByStyle(){
    if (isTop()) {
      tvTopInfo.setVisibility(View.VISIBLE);
    }else {
      tvTopInfo.setVisibility(View.INVISIBLE);
    }
    if (isCenter()) {
      tvCenterInfo.setVisibility(View.VISIBLE);
    }else {
      tvCenterInfo.setVisibility(View.INVISIBLE);
    }
    if (isBottom()) {
      tvBottomInfo.setVisibility(View.VISIBLE);
    }else {
      tvBottomInfo.setVisibility(View.INVISIBLE);
    }
  }
  
  private boolean isTop(){
    // With style 6 (center and bottom), 6 & 1 is 0, so the top slot counts as off.
    return (mStyle & STYLE_TOP) > 0;
  }
  
  private boolean isCenter(){
    return (mStyle & STYLE_CENTER) > 0;
  }
  
  private boolean isBottom(){
    return (mStyle & STYLE_BOTTOM) > 0;
  }
  
  public TextView getTvTopInfo(){
    // Returns null for slots outside the mask, so callers must check before use.
    return isTop() ? tvTopInfo : null;
  }
  
  public TextView getTvCenterInfo(){
    return isCenter() ? tvCenterInfo : null;
  }
  
  public TextView getTvBottomInfo(){
    return isBottom() ? tvBottomInfo : null;
  }
  
  public void setTopText(CharSequence text){
    // Text setters check only the mask, not visibility, and silently ignore slots outside it.
    if (isTop()) {
      tvTopInfo.setText(text);
    }
  }
  
  public void setTopText(int resId){
    if (isTop()) {
      tvTopInfo.setText(resId);
    }
  }
  
  public void setCenterText(CharSequence text){
    if (isCenter()) {
      tvCenterInfo.setText(text);
    }
  }
  
  public void setCenterText(int resId){
    if (isCenter()) {
      tvCenterInfo.setText(resId);
    }
  }
  
  public void setBottomText(CharSequence text){
    if (isBottom()) {
      tvBottomInfo.setText(text);
    }
  }
  
  public void setBottomText(int resId){
    if (isBottom()) {
      tvBottomInfo.setText(resId);
    }
  }
  
  public void setTopDraw(int drawResId){
    // The one-argument overloads place the drawable above the text.
    setDrawableForTv(tvTopInfo, drawResId, Orientation.Top);
  }
  
  public void setTopDraw(int drawResId, Orientation orientation){
    setDrawableForTv(tvTopInfo, drawResId, orientation);
  }
  
  public void setCenterDraw(int drawResId){
    setDrawableForTv(tvCenterInfo, drawResId, Orientation.Top);
  }
  
  public void setCenterDraw(int drawResId, Orientation orientation){
    setDrawableForTv(tvCenterInfo, drawResId, orientation);
  }
  
  public void setBottomDraw(int drawResId){
    setDrawableForTv(tvBottomInfo, drawResId, Orientation.Top);
  }
  
  public void setBottomDraw(int drawResId, Orientation orientation){
    setDrawableForTv(tvBottomInfo, drawResId, orientation);
  }
  
  private void setDrawableForTv(TextView textView, int drawableResId, Orientation orientation){
    // The drawable is dropped unless the slot is currently VISIBLE, which depends on a prior
    // setStyle.
    if (textView.getVisibility() == View.VISIBLE) {
      switch (orientation) {
        case Left:
          // Arguments are left, top, right, bottom resource ids with 0 meaning none, so each call
          // replaces all four drawables of the slot.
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
      // The gap between drawable and text comes from a dimension resource and is reapplied on
      // every call.
      textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.margin_mall));
    }
  }
}
