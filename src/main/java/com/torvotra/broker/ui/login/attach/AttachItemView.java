/*
 * Wraps an ItemView and a progress bar in one inflated row and keeps the bar in step with the
 * item's state. Each state method (init, setStart, setProgressing, setCompleted) forwards to the
 * ItemView, then sets the bar's visibility and, in some of them, its click handling.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.common.ItemView;
import com.torvotra.broker.ui.common.MyProgressBarView;

public class AttachItemView extends LinearLayout {
    private LayoutInflater mInflater;
    private ItemView itemView;
    private MyProgressBarView progressBar;

    public AttachItemView(Context context) {
        super(context);
        initView();
    }

    public AttachItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AttachItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mInflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated layout's views directly to this
        // LinearLayout.
        View root = mInflater.inflate(R.layout.view_attach_item, this);
        itemView = (ItemView) root.findViewById(R.id.attach_item);
        progressBar = (MyProgressBarView) root.findViewById(R.id.attach_progressbar);
    }

    public void init(CharSequence personInfo, OnClickListener listener) {
        itemView.init(personInfo, listener);
        progressBar.setVisibility(GONE);
    }

    /**
     * Resolves a string resource id to its text and defers to the CharSequence overload.
     */
    public void init(int personInfo, OnClickListener listener) {
        init(getResources().getText(personInfo), listener);
    }

    public void setStart(int mTitle, OnClickListener listener, boolean isShowBar) {
        itemView.setStart(mTitle, listener);
        if (isShowBar)
            progressBar.setVisibility(VISIBLE);
        else {
            progressBar.setVisibility(GONE);
        }
        // The listener is set on the bar even when isShowBar hides it.
        progressBar.setOnClickListener(listener);
    }

    @Deprecated
    public void setProgressing(OnClickListener recordListener) {
        itemView.setProgressing(recordListener);
        progressBar.setVisibility(VISIBLE);
    }

    public void setProgressing(OnClickListener itemListener, OnClickListener recordListener) {
        itemView.setProgressing(itemListener, recordListener);
        progressBar.setVisibility(VISIBLE);
        progressBar.setClickable(true);
        // In the progressing state, tapping the bar runs the same handler as the item, not the
        // record handler.
        progressBar.setOnClickListener(itemListener);
    }

    public void setCompleted(CharSequence status, OnClickListener listener) {
        itemView.setCompleted(status, listener);
        progressBar.setVisibility(GONE);
        // Clicks are turned off so a hidden bar in the completed state keeps no active click
        // handling.
        progressBar.setClickable(false);
    }

    public ItemView getItemView() {
        return itemView;
    }

    public MyProgressBarView getProgressBar() {
        return progressBar;
    }

}
