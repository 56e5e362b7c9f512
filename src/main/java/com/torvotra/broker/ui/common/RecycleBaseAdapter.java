/*
 * Backs a ListView with its own copy of the items and reuses row views. getView asks the
 * subclass's onCreateViewHolder for a holder only when no recycled view is given, and stores that
 * holder as the row's tag. Recycled rows read the holder back from the tag, then update is called
 * with the item and its position. setDataList replaces the copy and addDataList appends to it;
 * both end with notifyDataSetChanged so the list redraws.
 */
package com.torvotra.broker.ui.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 复用 ViewHolder 的 Adapter: 子类只需创建 RecycleViewHolder，由 holder 的 update 刷新每一行。
 */
public abstract class RecycleBaseAdapter<T> extends BaseAdapter implements IUpdateListView<T> {

    /**
     * Callers' elements are copied in with addAll, so later changes to a caller's list don't
     * change what the adapter shows.
     */
    private List<T> mDataList = new ArrayList<T>();

    protected abstract RecycleViewHolder<T> onCreateViewHolder(ViewGroup parent);

    @Override
    public void setDataList(List<T> dataList) {
        // Clearing first means a null argument leaves the list empty rather than keeping the old
        // rows.
        mDataList.clear();
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    public void setDataList(JSONArray jarr) {
        List<T> list = new ArrayList<T>();
        if (jarr != null) {
            for (int i = 0; i < jarr.length(); i++) {
                // The cast is unchecked, so an element of the wrong type only fails later, where a
                // subclass uses it as T.
                list.add((T) jarr.opt(i));
            }
        }
        setDataList(list);
    }

    @Override
    public void addDataList(List<T> dataList) {
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public T getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecycleViewHolder<T> holder;
        if (convertView == null) {
            holder = onCreateViewHolder(parent);
            convertView = holder.mParent;
            // The else branch reads this tag back, so a holder's mParent must be the row view that
            // is returned.
            convertView.setTag(holder);
        } else {
            holder = (RecycleViewHolder<T>) convertView.getTag();
        }
        holder.update(getItem(position), position);
        return convertView;
    }

    public static class RecycleViewHolder<T> {
        /** 该行的根 View */
        public View mParent;

        public RecycleViewHolder(View parent) {
            mParent = parent;
        }

        public RecycleViewHolder(View parent, RecycleBaseAdapter<T> adapter) {
            this(parent);
        }

        @SuppressWarnings("unchecked")
        protected <V extends View> V findView(int id) {
            return (V) mParent.findViewById(id);
        }

        protected void update(T data) {
        }

        /**
         * The position is dropped and the one-argument form is called, so a subclass may override
         * either form.
         */
        protected void update(T data, int position) {
            update(data);
        }
    }
}
