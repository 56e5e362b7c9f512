/*
 * Row of the USER table for a customer or contact: identity and contact fields, IM fields (client
 * id, friend status, conversation id) and a commission range. Its fund list is a lazy to-many
 * relation, resolved through the DaoSession set on the entity and matched to Fund rows by
 * c_user_id. The status label text and background come from CustomerStatus, keyed by
 * bapp_broker_id and status.
 */
package com.torvotra.broker.db.model;

import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.dao.FundDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Entity mapped to table USER.
 */
public class User implements Serializable {

    private Long id;
    private String c_user_id;
    private String truename;
    private String mobilephone;
    /**
     * Primitive, so it defaults to 0 when unset, unlike status and friend_status, which can be
     * null.
     */
    private int sex;
    /**
     * Boxed, so a missing status stays null and is passed as-is to
     * CustomerStatus.getCustomerStatus2.
     */
    private Integer status;
    private String addr;
    private Date birthday;
    private String display_name;
    private String avater;
    private String job;
    private String company;
    private String bapp_broker_id;
    private String buser_name;
    private String nickname;
    /**
     * Nothing here keeps minCommission at or below maxCommission.
     */
    private double maxCommission;
    private double minCommission;
    private String department;
    private String client_id;
    private Integer friend_status;
    private String conv_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Null means not loaded yet: getFundList fills it on its first call, and setFundList(null)
     * makes the next call query again.
     */
    private List<Fund> fundList;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    /**
     * Twenty-one positional arguments; the neighbouring Strings, and the two doubles with
     * maxCommission before minCommission, are easy to swap.
     */
    public User(Long id, String c_user_id, String truename, String mobilephone,
            int sex, Integer status, String addr, Date birthday,
            String display_name, String avater, String job, String company,
            String bapp_broker_id, String buser_name, String nickname,
            double maxCommission, double minCommission, String department,
            String client_id, Integer friend_status, String conv_id) {
        this.id = id;
        this.c_user_id = c_user_id;
        this.truename = truename;
        this.mobilephone = mobilephone;
        this.sex = sex;
        this.status = status;
        this.addr = addr;
        this.birthday = birthday;
        this.display_name = display_name;
        this.avater = avater;
        this.job = job;
        this.company = company;
        this.bapp_broker_id = bapp_broker_id;
        this.buser_name = buser_name;
        this.nickname = nickname;
        this.maxCommission = maxCommission;
        this.minCommission = minCommission;
        this.department = department;
        this.client_id = client_id;
        this.friend_status = friend_status;
        this.conv_id = conv_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Until this is called the entity is detached, and getFundList throws on its first call.
        // The session field is transient, so after Java deserialization, such as from an Intent
        // extra, it is null again.
        this.daoSession = daoSession;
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

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getBapp_broker_id() {
        return bapp_broker_id;
    }

    public void setBapp_broker_id(String bapp_broker_id) {
        this.bapp_broker_id = bapp_broker_id;
    }

    public String getBuser_name() {
        return buser_name;
    }

    public void setBuser_name(String buser_name) {
        this.buser_name = buser_name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public double getMaxCommission() {
        return maxCommission;
    }

    public void setMaxCommission(double maxCommission) {
        this.maxCommission = maxCommission;
    }

    public double getMinCommission() {
        return minCommission;
    }

    public void setMinCommission(double minCommission) {
        this.minCommission = minCommission;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public Integer getFriend_status() {
        return friend_status;
    }

    public void setFriend_status(Integer friend_status) {
        this.friend_status = friend_status;
    }

    public String getConv_id() {
        return conv_id;
    }

    public void setConv_id(String conv_id) {
        this.conv_id = conv_id;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Fund> getFundList() {
        // The query runs outside the lock, so two threads may both query; the inner check keeps
        // whichever list was stored first, and both callers return that list.
        if (fundList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            FundDao targetDao = daoSession.getFundDao();
            // Rows are matched by this user's c_user_id, not by id, and a null c_user_id is passed
            // straight to the query.
            List<Fund> fundListNew = targetDao._queryUser_FundList(c_user_id);
            synchronized (this) {
                if (fundList == null) {
                    fundList = fundListNew;
                }
            }
        }
        return fundList;
    }

    public void setFundList(List<Fund> fundList) {
        this.fundList = fundList;
    }

    /**
     * 用于显示
     */
    public String getStatusDesc() {
        // The status is looked up again on every call, so the result follows later changes to
        // status or bapp_broker_id.
        return CustomerStatus.getCustomerStatus2(getBapp_broker_id(), getStatus()).getStatusDesc();
    }

    public int getStatusBgResId() {
        // Returns a resource id used as the background of the status label.
        return CustomerStatus.getCustomerStatus2(getBapp_broker_id(), getStatus()).getStatusBgResId();
    }
}
