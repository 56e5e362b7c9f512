/*
 * A view that inflates view_warm_remind_view into itself and shows a title and an info line. Both
 * can be set from text or a string resource id, and the title can carry an icon on its left. The
 * getters return the two TextViews for styling the setters do not cover.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

public class WarmRemindView extends LinearLayout {

    private LayoutInflater mInflater;
    private TextView tvTitle;
    private TextView tvInfo;

    public WarmRemindView(Context context) {
        super(context);
        initView();
    }

    public WarmRemindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WarmRemindView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void initView(){
        mInflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this view, so the lookups below search its new
        // children.
        View root = mInflater.inflate(R.layout.view_warm_remind_view, this, true);

        tvTitle = (TextView) root.findViewById(R.id.tv_warm_remind_title);
        tvInfo = (TextView) root.findViewById(R.id.tv_warm_remind_info);

    }

    public void setRemindInfo(CharSequence info) {
        tvInfo.setText(info);
    }

    public void setRemindInfo(int info) {
        tvInfo.setText(info);
    }

    public void setRemindTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    public void setRemindTitle(int title) {
        tvTitle.setText(title);
    }

    /**
     * Sets the icon as the left drawable and passes null for the other three sides, which removes
     * any drawables already there.
     */
    public void setRemindTitleIcon(int drawResId){
        tvTitle.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(drawResId), null, null, null);
    }

    public TextView getTitle(){
        return tvTitle;
    }

    public TextView getInfo(){
        return tvInfo;
    }
}
