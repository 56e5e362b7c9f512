/*
 * Classifies how a customer relates to the logged-in broker, and the numeric status doubles as a
 * rank: not registered 0, registered but not subscribed 1, another broker's 2, subscribed 3, mine
 * 4. parseCustomer looks up each of the customer's mobile numbers in a static cache of UserLite
 * records and keeps the highest rank found. getCustomerStatusByUser does the same over User
 * objects, skipping BUser entries. The cache loads when the enum initialises and is reloaded on
 * demand or whenever it is found empty. compareUsers orders mixed User lists, with BUser entries
 * placed before plain users.
 */
package com.torvotra.broker.bean;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.db.dbhelper.UserLiteHelper;
import com.torvotra.broker.db.model.BUser;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.User;
import com.torvotra.broker.db.model.UserLite;
import com.torvotra.broker.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 客户关联类型
 */
public enum CustomerStatus {

    /**
     * The first argument is the rank that parseCustomer and getCustomerStatusByUser maximise.
     */
    MY_CUSTOMER(4, R.string.customer_account_desc_my, R.drawable.shape_blue_bg_2radiu), // 我的客户
    OTHERS_CUSTOMER(2, R.string.customer_account_desc_other, R.drawable.shape_gray_bg_2radiu), // 其他人或者未关联的客户
    SUBSCRIBE(3, R.string.customer_account_desc_subscribed, R.drawable.shape_blue_bg_2radiu), // 已关注，没有关联
    NOT_SUBSCRIBE(1, R.string.customer_account_desc_not_subscribe_has_regist, R.drawable.shape_gray_bg_2radiu), // 已注册未关注
    NOT_REGISTER(0, R.string.customer_account_desc_not_register, R.drawable.shape_gray_bg_2radiu), // 未注册
    /**
     * Its rank of -1 is never chosen by the status methods, which all start from NOT_REGISTER.
     */
    INVALID(-1, "无效", R.drawable.shape_gray_bg_2radiu); // 无效的

    // 占位经纪人id，表示未关联经纪人
    private static final String UNBOUND_BROKER_ID = "gggggggggggggggggggggggggggggggg";

    // Begin Cache
    private static Map<String, UserLite> sUserLiteMap = loadUserLiteMap(true);

    public static Map<String, UserLite> loadUserLiteMap(boolean bForce) {
        // Reloads when forced or when the cache is null or empty; otherwise it returns the cached
        // map.
        if (bForce || sUserLiteMap == null || sUserLiteMap.isEmpty()) {
            sUserLiteMap = UserLiteHelper.getInstance().getUserMap();
        }
        return sUserLiteMap;
    }

    public static void notifyUpdateCUserLiteCache() {
        // Call after user data changes so that parseCustomer sees the new records.
        loadUserLiteMap(true);
    }
    // End Cache

    private int status;
    private String statusDesc;

    private int statusBgResId;

    CustomerStatus(int status, int statusDescResId, int bgResId) {
        // The description is resolved to text once, when the enum initialises.
        this(status, StringUtil.getString(statusDescResId), bgResId);
    }

    CustomerStatus(int status, String statusDesc, int bgResId) {
        this.status = status;
        this.statusDesc = statusDesc;
        this.statusBgResId = bgResId;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public int getStatusBgResId() {
        return statusBgResId;
    }

    public boolean isValid() {
        return this != INVALID;
    }

    public boolean isDefault() {
        return this == NOT_REGISTER;
    }

    public boolean isMyCustomer() {
        return this == MY_CUSTOMER;
    }

    @Override
    public String toString() {
        return statusDesc;
    }

    public static boolean isValid(int status) {
        return valueOf(status).isValid();
    }

    public static CustomerStatus valueOf(int status) {
        // Any value outside 0 to 4, including -1, gives INVALID.
        switch (status) {
            case 0:
                return NOT_REGISTER;
            case 1:
                return NOT_SUBSCRIBE;
            case 2:
                return OTHERS_CUSTOMER;
            case 3:
                return SUBSCRIBE;
            case 4:
                return MY_CUSTOMER;
            default:
                return INVALID;
        }
    }

    public static CustomerStatus parseCustomer(Customer customer) {
        // Begin Cache
        if (sUserLiteMap == null || sUserLiteMap.isEmpty()) {
            // Fills the cache if it was empty, so a customer is not wrongly shown as NOT_REGISTER.
            loadUserLiteMap(true);
        }
        // End Cache
        CustomerStatus currentStatus = NOT_REGISTER;
        List<String> phoneNumList = customer.getMobilePhones();
        // A customer with no mobile numbers stays NOT_REGISTER.
        if (phoneNumList != null && !phoneNumList.isEmpty()) {
            for (String phoneNum : phoneNumList) {
                // Begin Cache
                UserLite uLite = sUserLiteMap.get(phoneNum);
                // End Cache
                if (uLite != null) {
                    CustomerStatus statusTmp = getCustomerStatus2(uLite.getBapp_broker_id(), uLite.getStatus());
                    // Strictly greater, so ties keep the earlier status. For example, numbers
                    // giving OTHERS (2) then SUBSCRIBE (3) end as SUBSCRIBE.
                    if (statusTmp.getStatus() > currentStatus.getStatus()) {
                        currentStatus = statusTmp;
                    }
                }
            }
        }
        return currentStatus;
    }

    public static String getCustomerStatusInfo(Customer customer) {
        return parseCustomer(customer).getStatusDesc();
    }
    public static CustomerStatus getCustomerStatusByUser(List<User> userList) {
        CustomerStatus currentStatus = NOT_REGISTER;
        if (userList != null && !userList.isEmpty()) {
            for (User user : userList) {
                // BUser entries never affect the customer's status.
                if(user instanceof BUser)
                    continue;
                CustomerStatus statusTmp = getCustomerStatus2(user.getBapp_broker_id(), user.getStatus());
                if (statusTmp.getStatus() > currentStatus.getStatus()) {
                    currentStatus = statusTmp;
                }
            }
        }
        return currentStatus;
    }

    @Deprecated
    public static CustomerStatus getCustomerStatus(String bappBrokerId, int brokerStatus) {
        CustomerStatus status = NOT_REGISTER;
        CustomerStatus currentStatus;
        // The older rule treats a blank id as unbound and never returns NOT_REGISTER.
        if (StringUtil.isTrimEmpty(bappBrokerId) || bappBrokerId.equals(UNBOUND_BROKER_ID)) {
            if (AccountStatus.isSubscribed(brokerStatus)) {//已关注
                currentStatus = SUBSCRIBE;
            } else {
                currentStatus = NOT_SUBSCRIBE;//未关注
            }
        } else if (bappBrokerId.equals(UserInfoHelper.getBid())) {
            currentStatus = MY_CUSTOMER;
        } else {
            currentStatus = OTHERS_CUSTOMER;
        }
        return currentStatus;
    }

    public static CustomerStatus getCustomerStatus2(String bappBrokerId, int brokerStatus) {
        CustomerStatus status = NOT_REGISTER;
        CustomerStatus currentStatus;
        // A match with the current broker's id wins before any subscription check.
        if (!StringUtil.isTrimEmpty(bappBrokerId) && bappBrokerId.equals(UserInfoHelper.getBid())) {
            currentStatus = MY_CUSTOMER;//自己的客户
        } else if (UNBOUND_BROKER_ID.equals(bappBrokerId)) {
            if (AccountStatus.isSubscribed(brokerStatus)) {//已关注
                currentStatus = SUBSCRIBE;
            } else if (AccountStatus.isNotSubscribed(brokerStatus)) {//未关注
                currentStatus = NOT_SUBSCRIBE;
            } else {
                // A status that is neither subscribed nor not subscribed counts as not registered.
                currentStatus = NOT_REGISTER;
            }
        } else {//非自己账户
            currentStatus = OTHERS_CUSTOMER;
        }
        return currentStatus;
    }

    public static int compareUsers(User lhs, User rhs) {
        // A null sorts before a non-null, and two nulls are equal.
        if (lhs == null || rhs == null) {
            if (lhs != null) {
                return 1;
            } else if (rhs != null) {
                return -1;
            } else {
                return 0;
            }
        }
        int ret = 0;
        // The sum encodes which sides are BUser: -1 for the left only, -2 for the right only, -3
        // for both, 0 for neither.
        if (lhs instanceof BUser) {
            ret += -1;
        }
        if (rhs instanceof BUser) {
            ret += -2;
        }
        switch (ret) {
            case -3:
                // Two BUsers are ordered by their broker status alone.
                ret = BrokerStatus.compare(lhs.getStatus(), rhs.getStatus());
                break;
            case 0:
                CustomerStatus l = CustomerStatus
                        .getCustomerStatus2(lhs.getBapp_broker_id(), lhs.getStatus());
                CustomerStatus r = CustomerStatus
                        .getCustomerStatus2(rhs.getBapp_broker_id(), rhs.getStatus());
                // The rank difference: MY_CUSTOMER (4) against OTHERS_CUSTOMER (2) gives 2.
                ret = l.getStatus() - r.getStatus();
                break;
            case -2:
                // Only the right side is a BUser, so the result is positive and the BUser sorts
                // first.
                ret = 2;
                break;
            case -1:
                ret = -1;
                break;
        }
        return ret;
    }
}
