/*
 * Supplies ListContainerLayout with a tab header row: it inflates view_tab_item without attaching
 * it and sets its title from each String item.
 */
package com.torvotra.broker.ui.customer.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.common.ListContainerLayout;

/**
 * 客户资料分组的标题栏
 */
public class TabItemViewCreator extends ListContainerLayout.ItemViewCreator<String> {

    @Override
    protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_tab_item, container, false);
    }

    @Override
    protected void setData(String title) {
        setText(R.id.tv_tab_title, title);
    }
}
