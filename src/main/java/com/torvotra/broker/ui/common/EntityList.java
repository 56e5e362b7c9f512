/*
 * Holds one page of a paged response: the page number, the total page count and the items. With no
 * setters or constructor arguments, fields are filled only by reflection, and detail stays null
 * when the data lacks it.
 */
package com.torvotra.broker.ui.common;

import java.util.List;

/**
 * 分页数据(由 Gson 从 {page, totalPage, detail[]} 解析)
 */
public class EntityList<T> {

    private int page;
    private int totalPage;
    private List<T> detail;

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<T> getDetail() {
        return detail;
    }
}
