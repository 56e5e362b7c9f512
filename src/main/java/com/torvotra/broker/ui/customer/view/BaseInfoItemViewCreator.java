/*
 * Supplies rows for a ListContainerLayout that show an ItemBean's name and tag in the
 * view_base_info_item layout.
 */
package com.torvotra.broker.ui.customer.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.common.ListContainerLayout;

public class BaseInfoItemViewCreator extends ListContainerLayout.ItemViewCreator<ItemBean> {

    @Override
    protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_base_info_item, container, false);
    }

    @Override
    protected void setData(ItemBean itemBean) {
        // Both fields are written as given, so the item passed in must be non-null.
        setText(R.id.tv_name, itemBean.name);
        setText(R.id.tv_tag, itemBean.tag);
    }
}
