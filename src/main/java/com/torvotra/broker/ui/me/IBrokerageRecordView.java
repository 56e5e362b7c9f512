/*
 * Callbacks through which the brokerage record loader reports loading, errors and results to a
 * screen.
 */
package com.torvotra.broker.ui.me;

import com.torvotra.broker.bean.BrokerageRecord;

import java.util.List;

public interface IBrokerageRecordView {
    void loadComplted(List<BrokerageRecord> records);

    void showLoading();

    void showError();

    void hideLoading();

    void openBrokerageRecord(BrokerageRecord record);
}
