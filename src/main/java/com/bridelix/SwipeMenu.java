/*
 * Holds one row's swipe-menu items in insertion order, plus that row's data object; the list
 * widget sets the data each time it binds the row, and getMenuItems returns the live list.
 */
package com.bridelix;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe: 一行的侧滑菜单(菜单项由 SwipeMenuCreator 添加)，getData 为该行的数据
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();
    private Object mData;

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }

    public Object getData() {
        return mData;
    }

    /**
     * Package-private, so only the list view in this package assigns the row data, which it does
     * on every bind.
     */
    void setData(Object data) {
        mData = data;
    }
}
