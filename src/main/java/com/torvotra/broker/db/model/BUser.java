/*
 * User subtype that keeps its own Integer status in place of User's, through overridden getter and
 * setter. It maps that status through BrokerStatus to a description and a background resource id.
 * The four-argument constructor sets status, buser_name, mobilephone and client_id.
 */
package com.torvotra.broker.db.model;

import com.torvotra.broker.bean.BrokerStatus;

public class BUser extends User {
    private Integer status;

    public BUser(){

    }

    public BUser(int broker_status, String nickname, String mobilephone,
                 String client_id) {
        super();
        setStatus(broker_status);
        setBuser_name(nickname);
        setMobilephone(mobilephone);
        setClient_id(client_id);
    }

    @Override
    public Integer getStatus() {
        return status;
    }

    @Override
    public void setStatus(Integer status) {
        this.status = status;
    }

    @Override
    public String getStatusDesc() {
        // Unboxes status and looks it up in BrokerStatus, so the status must be set before calling
        // this or getStatusBgResId.
        return BrokerStatus.valueOf(status.intValue()).getStatusDesc();
    }
    @Override
    public int getStatusBgResId() {
        return BrokerStatus.valueOf(status.intValue()).getStatusBgResId();
    }
}
