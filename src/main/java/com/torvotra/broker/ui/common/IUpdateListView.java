/*
 * Declares the two calls through which a paged list view receives lists; implementations decide
 * how each is shown.
 */
package com.torvotra.broker.ui.common;

import java.util.List;

/**
 * 分页列表的数据更新接口(MyPullToRefreshListView 使用)
 */
public interface IUpdateListView<T> {

    void setDataList(List<T> dataList);

    void addDataList(List<T> dataList);
}
