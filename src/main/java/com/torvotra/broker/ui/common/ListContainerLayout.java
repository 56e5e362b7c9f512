/*
 * Non-recycling vertical list that turns each data item into a row through an ItemViewCreator and
 * adds the rows in order. setDataList clears and rebuilds with the creator stored by
 * setItemViewCreator, while appendDataList adds rows through an explicitly passed creator and
 * keeps the existing ones. The creator holds the row being built, so its helpers act on that row
 * while onCreateItemView and setData run.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;

import java.util.List;

/**
 * 竖直排列的条目容器(不滚动、不复用的简单列表)。每个条目由 ItemViewCreator 创建并填充数据，条目 View 的 tag 为其数据。
 */
public class ListContainerLayout extends LinearLayout {

    private ItemViewCreator mItemViewCreator;
    private LayoutInflater mInflater;

    public ListContainerLayout(Context context) {
        super(context);
        init();
    }

    public ListContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        mInflater = LayoutInflater.from(getContext());
    }

    /**
     * Stored untyped; the single-argument addItemView relies on later data fitting this creator's
     * type.
     */
    public void setItemViewCreator(ItemViewCreator<?> creator) {
        mItemViewCreator = creator;
    }

    /**
     * 用 setItemViewCreator 设置的 creator 添加一个条目
     */
    @SuppressWarnings("unchecked")
    public void addItemView(Object data) {
        // Needs setItemViewCreator to have been called first; both setDataList overloads go
        // through here for every item.
        addItemView(mItemViewCreator, data);
    }

    public <T> void addItemView(ItemViewCreator<T> creator, T data) {
        // The creator receives this layout as container, so it can inflate rows with layout params
        // that match it.
        addView(creator.createItemView(mInflater, this, data));
    }

    public <T> void appendDataList(ItemViewCreator<T> creator, List<T> dataList) {
        if (dataList != null) {
            for (T data : dataList) {
                addItemView(creator, data);
            }
        }
    }

    public void removeAllItemViews() {
        removeAllViews();
    }

    public void setDataList(List<?> dataList) {
        removeAllItemViews();
        if (dataList != null) {
            for (Object data : dataList) {
                addItemView(data);
            }
        }
    }

    public void setDataList(JSONArray jarr) {
        removeAllItemViews();
        if (jarr != null) {
            for (int i = 0; i < jarr.length(); i++) {
                // opt returns each element as stored, such as a JSONObject or a String, so the
                // creator's type must match those elements.
                addItemView(jarr.opt(i));
            }
        }
    }

    /**
     * 条目创建者: onCreateItemView 创建条目 View，setData 填充数据(期间 getItemView/findView/setText 指向当前条目)
     */
    public static abstract class ItemViewCreator<T> {
        /**
         * Overwritten for every row, so once a list is built it refers to the last row created.
         */
        private View mItemView;

        protected abstract View onCreateItemView(LayoutInflater inflater, ViewGroup container);

        protected abstract void setData(T data);

        View createItemView(LayoutInflater inflater, ViewGroup container, T data) {
            // The row is stored before setData runs, which is what lets findView and setText
            // inside setData reach it.
            mItemView = onCreateItemView(inflater, container);
            // Tagging the row with its data lets click handlers recover the item from the clicked
            // view.
            mItemView.setTag(data);
            setData(data);
            return mItemView;
        }

        public View getItemView() {
            return mItemView;
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            // Searches only the current row, so ids may repeat across rows.
            return (V) mItemView.findViewById(id);
        }

        public void setText(int viewId, CharSequence text) {
            ((TextView) findView(viewId)).setText(text);
        }

        public void setOnClickListener(int viewId, OnClickListener listener) {
            findView(viewId).setOnClickListener(listener);
        }
    }
}
