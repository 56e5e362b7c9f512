/*
 * Row creator for one entry that shows a fixed trade-volume label and, when its right-hand option
 * is tapped, opens the trade list for the bound user's client id.
 */
package com.torvotra.broker.ui.customer.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.model.User;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.withdraw.CuserTradeListActivity;

public class TradeHistoryItemViewCreator extends ListContainerLayout.ItemViewCreator<User> {
    private Context mContext;

    public TradeHistoryItemViewCreator(Activity context) {
        mContext = context;
    }

    @Override
    protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_enter_item1, container, false);
    }

    @Override
    protected void setData(final User itemBean) {
        setText(R.id.tv_left_name, "客户交易额");
        // The listener captures the user given to this setData call, so each bound row opens the
        // list for its own user.
        setOnClickListener(R.id.tv_right_opt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CuserTradeListActivity.startMe(mContext, itemBean.getClient_id());
            }
        });
    }

}
