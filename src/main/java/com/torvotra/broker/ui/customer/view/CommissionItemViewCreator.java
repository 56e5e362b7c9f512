/*
 * Builds the commission row of a ListContainerLayout for a User. It shows the current commission
 * and, for the broker's own customer, an adjustment link that opens ChangeCommisionActivity with
 * the user attached.
 */
package com.torvotra.broker.ui.customer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.db.model.Fund;
import com.torvotra.broker.db.model.User;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.ui.customer.ChangeCommisionActivity;
import com.torvotra.broker.util.Arith;

import java.util.List;

public class CommissionItemViewCreator extends ListContainerLayout.ItemViewCreator<User> {

    /**
     * Kept as a plain Context only to start an activity from the click handler.
     */
    private Context mContext;

    public CommissionItemViewCreator(Activity context) {
        mContext = context;
    }

    @Override
    protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.view_commission_item, container, false);
    }

    @Override
    protected void setData(final User user) {
        setText(R.id.tv_tag, "当前佣金");
        TextView tvOpt = (TextView) findView(R.id.tv_opt);
        // The status is derived from the user's broker id and status code; isMyCustomer decides
        // whether the row becomes editable.
        CustomerStatus customerStatus = CustomerStatus.getCustomerStatus2(user.getBapp_broker_id(), user.getStatus());
        List<Fund> userFund = user.getFundList();
        // All three conditions are needed; otherwise tv_name is not set here and tv_opt keeps its
        // layout text with no click handler.
        if (customerStatus.isMyCustomer() && userFund != null && !userFund.isEmpty()) {
            // Only the first fund's commission is shown, formatted by Arith.
            setText(R.id.tv_name, Arith.valueOfCommissionZH(userFund.get(0).getCommission()));
            tvOpt.setText("佣金调整");
            tvOpt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_icon_right, 0);
            tvOpt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, ChangeCommisionActivity.class);
                    Bundle b = new Bundle();
                    // The whole user is passed as a Serializable under the key cuser, so User must
                    // stay serializable.
                    b.putSerializable("cuser", user);
                    i.putExtras(b);
                    mContext.startActivity(i);
                }
            });
        }
    }
}
