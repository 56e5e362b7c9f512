/*
 * Adapter base that keeps its own copy of the data and answers count, item and id from it, leaving
 * getView to subclasses.
 */
package com.torvotra.broker.ui.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView Adapter 基类: 持有数据列表，子类只需实现 getView。
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    private List<T> mData = new ArrayList<T>();

    /**
     * Replaces the contents rather than the reference, so null yields an empty list and later
     * edits to the caller's list do not reach the adapter.
     */
    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list; edits made through it show only after notifyDataSetChanged.
     */
    public List<T> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
