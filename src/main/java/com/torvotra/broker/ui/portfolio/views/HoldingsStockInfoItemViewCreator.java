/*
 * Builds the row view for one stock holding in a ListContainerLayout. It inflates the row layout,
 * then fills it from a PortfolioStockBean with the name, market code and date, coloured profit
 * text and holding weight.
 */
package com.torvotra.broker.ui.portfolio.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.portfolio.beans.PortfolioStockBean;

public class HoldingsStockInfoItemViewCreator extends
        ListContainerLayout.ItemViewCreator<PortfolioStockBean> {

    @Override
    protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
        // Passing false lets the container supply layout parameters without attaching the row
        // here.
        return inflater.inflate(R.layout.view_holdings_stock_item, container, false);
    }

    @Override
    protected void setData(PortfolioStockBean itemBean) {
        setText(R.id.tv_stock_name, itemBean.stkName);
        setText(R.id.tv_stock_no, itemBean.getStockMkCode() + "  " + itemBean.getCreateDate());
        setText(R.id.tv_stock_profit_loss, itemBean.getProfitLoss());
        setText(R.id.tv_stock_holdings, itemBean.getHoldings());
    }
}
