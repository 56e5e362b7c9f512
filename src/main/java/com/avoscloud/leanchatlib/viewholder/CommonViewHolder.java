/*
 * Base for RecyclerView item holders: the constructor inflates the given layout as the item view,
 * and subclasses fill the row from one item in bindData.
 */
package com.avoscloud.leanchatlib.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * 列表项 holder：由布局创建，bindData 填数据
 */
public abstract class CommonViewHolder<T> extends RecyclerView.ViewHolder {

    public CommonViewHolder(Context context, ViewGroup root, int layoutRes) {
        // attachToRoot is false because RecyclerView attaches item views itself; root is still
        // passed so the layout's params resolve against the parent.
        super(LayoutInflater.from(context).inflate(layoutRes, root, false));
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public abstract void bindData(T t);
}
