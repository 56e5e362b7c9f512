/*
 * Row of the FUND table: a commission amount, a status, a next_set_time string and two ids.
 * c_user_id is the key User uses to load its fund list, so the rows are grouped per user by that
 * field.
 */
package com.torvotra.broker.db.model;

import java.io.Serializable;

/**
 * Entity mapped to table FUND.
 */
public class Fund implements Serializable {

    private Long id;
    /**
     * Must equal a User's c_user_id for this row to appear in that user's getFundList.
     */
    private String c_user_id;
    private String cust_id;
    /**
     * Stored as a double, so amounts are binary floating point; 0.1 + 0.2 does not give exactly
     * 0.3.
     */
    private double commission;
    private String status;
    private String next_set_time;

    public Fund() {
    }

    public Fund(Long id) {
        this.id = id;
    }

    public Fund(Long id, String c_user_id, String cust_id, double commission, String
                status, String next_set_time) {
        this.id = id;
        this.c_user_id = c_user_id;
        this.cust_id = cust_id;
        this.commission = commission;
        this.status = status;
        this.next_set_time = next_set_time;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getC_user_id() {
        return c_user_id;
    }

    public void setC_user_id(String c_user_id) {
        this.c_user_id = c_user_id;
    }

    public String getCust_id() {
        return cust_id;
    }

    public void setCust_id(String cust_id) {
        this.cust_id = cust_id;
    }

    public double getCommission() {
        return commission;
    }

    public void setCommission(double commission) {
        this.commission = commission;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNext_set_time() {
        return next_set_time;
    }

    public void setNext_set_time(String next_set_time) {
        this.next_set_time = next_set_time;
    }
}
