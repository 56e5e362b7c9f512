/*
 * Step row with a title, a status text and a record link. Each public state method sets the title
 * or status text and then routes through set, which shows or hides the status and the record link
 * and sets the row's click handling in one place.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

/**
 * 挂靠步骤条目: 标题 + 状态文字 + "查看记录"。
 * 标题串可带一个 %1$s 占位(补空)。
 */
public class ItemView extends LinearLayout {

    private TextView tvTitle;
    private TextView tvStatus;
    private TextView tvRecord;

    public ItemView(Context context) {
        super(context);
        initView();
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_item_view, this);
        tvTitle = (TextView) findViewById(R.id.tv_item_view_title);
        tvStatus = (TextView) findViewById(R.id.tv_item_view_status);
        tvRecord = (TextView) findViewById(R.id.tv_item_view_record);
    }

    /**
     * 初始状态: 只显示标题
     */
    public void init(CharSequence title, OnClickListener listener) {
        // Formatting with "" fills a %1$s placeholder with nothing, e.g. "Step %1$s" becomes "Step
        // "; a title without placeholders stays as it is.
        tvTitle.setText(String.format(title.toString(), ""));
        set(null, null, listener);
    }

    /**
     * 可以开始的步骤
     */
    public void setStart(int title, OnClickListener listener) {
        // The format argument "" fills the resource's %1$s placeholder the same way.
        tvTitle.setText(getResources().getString(title, ""));
        set("去完成", null, listener);
    }

    /**
     * The row itself is left unclickable; only the record link reacts.
     */
    public void setProgressing(OnClickListener recordListener) {
        setProgressing(null, recordListener);
    }

    /**
     * 进行中: 有记录时显示"查看记录"
     */
    public void setProgressing(OnClickListener itemListener, OnClickListener recordListener) {
        set("进行中", recordListener, itemListener);
    }

    public void setCompleted(CharSequence status, OnClickListener listener) {
        set(status, null, listener);
    }

    /**
     * A null status hides the status text, and a null record listener hides the record link.
     */
    private void set(CharSequence status, OnClickListener recordListener, OnClickListener listener) {
        tvStatus.setText(status);
        tvStatus.setVisibility(status == null ? View.GONE : View.VISIBLE);
        tvRecord.setVisibility(recordListener == null ? View.GONE : View.VISIBLE);
        tvRecord.setOnClickListener(recordListener);
        setOnClickListener(listener);
        // setOnClickListener(null) does not clear clickability on its own, so this call is what
        // stops a row without a listener from responding to taps.
        setClickable(listener != null);
    }
}
