/*
 * Vertical key-value list built row by row: each addKVItem inflates one row, sets its two texts
 * and optional sizes, and appends it, with a divider before every row but the first when dividers
 * are on. The divider flag and text sizes are read when a row is added, so they must be set before
 * the rows they should affect.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

/**
 * 键值对列表: 每行左边是 key，右边是 value，可在行间显示分割线。
 */
public class KVListView extends LinearLayout {

    private boolean showDividerLine;
    private int keyTextSizeResId;
    private int valueTextSizeResId;

    public KVListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public KVListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setShowDividerLine(boolean show) {
        showDividerLine = show;
    }

    public void setKeyTextSizeResId(int resId) {
        keyTextSizeResId = resId;
    }

    public void setValueTextSizeResId(int resId) {
        valueTextSizeResId = resId;
    }

    public void addKVItem(CharSequence key, CharSequence value) {
        // Nothing precedes the first row, so it never gets a divider.
        if (showDividerLine && getChildCount() > 0) {
            View line = new View(getContext());
            line.setBackgroundColor(0xFFE5E5E5);
            // One pixel high and full width.
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
        // Inflated with this as parent but not attached, so the row keeps the layout params from
        // its layout file; addView below attaches it.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.view_kv_list_item, this, false);
        setText((TextView) item.findViewById(R.id.tv_kv_key), key, keyTextSizeResId);
        setText((TextView) item.findViewById(R.id.tv_kv_value), value, valueTextSizeResId);
        addView(item);
    }

    private void setText(TextView tv, CharSequence text, int sizeResId) {
        tv.setText(text);
        // A resource id of 0 keeps the layout's size; otherwise getDimension returns pixels, hence
        // COMPLEX_UNIT_PX.
        if (sizeResId != 0) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(sizeResId));
        }
    }

    /**
     * Removes dividers as well as rows.
     */
    public void clearAllViews() {
        removeAllViews();
    }
}
