/*
 * Builds the customer detail card by filling a list container with rows whose content depends on
 * the kind of user. One instance of each row creator is made up front and reused, and setData
 * picks which ones to add and in what order. A BUser gets only a tab header, a contact row and a
 * nickname row. Any other user also gets name and department rows, and may get commission and
 * trade history rows depending on customer status, subscription and stored funds.
 */
package com.torvotra.broker.ui.customer.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.AccountStatus;
import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.db.model.BUser;
import com.torvotra.broker.db.model.Fund;
import com.torvotra.broker.db.model.User;
import com.torvotra.broker.ui.common.ListContainerLayout;
import com.torvotra.broker.util.Zlog;

import de.greenrobot.dao.DaoException;

import java.util.List;

public class CustomerInfoItemViewCreator extends ListContainerLayout.ItemViewCreator<User> {
    TabItemViewCreator tabItemViewCreator;
    ContactInfoItemViewCreator contactInfoItemViewCreator;
    BaseInfoItemViewCreator baseInfoItemViewCreator;
    ListContainerLayout mMainContainer;
    CommissionItemViewCreator commissionItemViewCreator;
    TradeHistoryItemViewCreator tradeHistoryItemViewCreator;
    private Activity mContext;

    public CustomerInfoItemViewCreator(Activity context) {
        mContext = context;

        tabItemViewCreator = new TabItemViewCreator();
        contactInfoItemViewCreator = new ContactInfoItemViewCreator(context);
        baseInfoItemViewCreator = new BaseInfoItemViewCreator();
        commissionItemViewCreator = new CommissionItemViewCreator(context);
        tradeHistoryItemViewCreator = new TradeHistoryItemViewCreator(context);
    }

    @Override
    protected View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
        // The cast in setData expects the root of this layout to be a ListContainerLayout.
        return inflater.inflate(R.layout.view_customer_info_item, container, false);
    }

    @Override
    protected void setData(User user) {
        mMainContainer = (ListContainerLayout) getItemView();
        if (user instanceof BUser) {

            mMainContainer.addItemView(tabItemViewCreator, "经纪宝资料");
            mMainContainer.addItemView(contactInfoItemViewCreator, user);

            mMainContainer.addItemView(baseInfoItemViewCreator,
                    new ItemBean(user.getNickname(), "昵称"));
        } else {

            mMainContainer.addItemView(tabItemViewCreator, "投资大师资料");
            mMainContainer.addItemView(contactInfoItemViewCreator, user);

            // The same base-info creator is passed for every label/value row, each time with a new
            // ItemBean.
            mMainContainer.addItemView(baseInfoItemViewCreator,
                    new ItemBean(user.getTruename(), "姓名"));
            mMainContainer.addItemView(baseInfoItemViewCreator,
                    new ItemBean(user.getDepartment(), "营业部"));
            mMainContainer.addItemView(baseInfoItemViewCreator,
                    new ItemBean(user.getNickname(), "昵称"));
            // The status built from the broker id and the raw status code gates both optional rows
            // below.
            CustomerStatus customerStatus = CustomerStatus.getCustomerStatus2(
                    user.getBapp_broker_id(), user.getStatus());
            List<Fund> userFund = null;
            // A lookup failure is logged and leaves userFund null, which hides the commission row
            // but not the trade history row.
            try {
                userFund = user.getFundList();// 获取资产列表
            } catch (DaoException e) {
                Zlog.e("CustomerInfoItemViewCreator", "not found fundList");
            }

            // The commission row also needs at least one fund record; for example, a subscribed
            // customer of this broker with an empty fund list gets the trade history row only.
            if (customerStatus.isMyCustomer() && AccountStatus.isSubscribed(user.getStatus())
                    && (userFund != null && !userFund.isEmpty())) {
                mMainContainer.addItemView(commissionItemViewCreator, user);
            }

            if (customerStatus.isMyCustomer() && AccountStatus.isSubscribed(user.getStatus())) {
                mMainContainer.addItemView(tradeHistoryItemViewCreator, user);
            }
        }
    }

}
