/*
 * Holds the app-wide constants for the broker client. It groups a local image folder, preference
 * keys with the matching server field names and fallback values, and the type, status and follow
 * codes. It also holds import switches and broadcast action strings. Because this is an interface,
 * each field is implicitly public static final, and all but the storage path are compile-time
 * constants.
 */
package com.torvotra.broker.app;

import android.os.Environment;

public interface BrokerConfig {

    /**
     * Computed once, when the interface is first initialised, by turning the external storage
     * directory into text and appending a folder name; the trailing slash lets file names be
     * appended directly.
     */
    String SAVED_IMAGE_TEMP_PATH = Environment.getExternalStorageDirectory() + "/Broker/";

    String KEY_CUSTOMER_CONFLICT_COUNT = "com.torvotra.broker.KEY_CUSTOMER_CONFLICT_COUNT";

    /**
     * The KEY_ preference names, FILED_ field names and DEFAULT_ values come in sets for the same
     * three items: service phone, futures phone and contact address.
     */
    String KEY_BROKER_SERVICE_PHONENUM = "key_broker_service_phonenum";

    String KEY_BROKER_FUTUTES_PHONENUM = "key_broker_futures_phonenum";

    String KEY_BROKER_CONTACT_ADDRESS = "key_broker_contact_address";

    String FILED_SERVICE_PHONENUM = "servicePhone";

    String FILED_FUTURES_PHONENUM = "service_phone_future";

    String FILED_CONTACT_ADDRESS = "contactAddress";

    String DEFAULT_SERVICE_PHONENUM = "00000";

    /**
     * Unlike the single-value service default, the futures default is JSON array text holding two
     * numbers.
     */
    String DEFAULT_FUTURES_PHONENUM = "[\"010-00000000\",\"13000000000\"]";

    int TYPE_NOT_INPUT = -1;

    int TYPE_INDIVIDUAL = 0;

    /**
     * Type codes go up in steps of 10, and TYPE_NOT_INPUT marks a type that was never entered.
     */
    int TYPE_ORG = 10;

    int TYPE_EDU = 20;

    /**
     * Status values -1 and 0 are both deletion states, 1 is normal and 2 marks a local add or
     * change.
     */
    byte STATUS_ADMIN_DEL = -1;

    byte STATUS_DEL = 0;

    byte STATUS_NORMAL = 1;

    byte STATUS_ADD_OR_CHANGED = 2;

    byte WEBSYNC_STATUS_NOT_SYNC = 0;

    byte WEBSYNC_STATUS_SYNC = 1;

    int LIMIT_SEARCH_CUSTOMER_BY_PHONENUM_LENGTH = 3;

    String CUSTOMER_SPREAD_URL = "";

    String DEFAULT_DATA_SEPARATOR = ",";

    //经纪宝账号状态
    String ACCOUNT_STATUS_VIRTUAL_BROKER_ID = "gggggggggggggggggggggggggggggggg";

    //是否允许导入与已有客户冲突的联系人
    boolean IMPORT_CONTACT_ALLOW_IMPORT_CONFLICT = true;

    //是否显示无手机号的联系人
    boolean IMPORT_CONTACT_SHOW_CONTACT_WITHOUT_PHONENUM = false;

    //是否导入无手机号的联系人
    boolean IMPORT_CONTACT_ALLOW_IMPORT_CONTACT_WITHOUT_PHONENUM = false;

    String SIGN_MONEY_CN = "￥";

    String WITHHOLDING_SIGN = "-";

    int FOLLOW_DELETE = -1;
    int FOLLOW_PENDING = 1;
    int FOLLOW_ALREADY = 2;

    boolean APP_CONFIG_IS_NEED_INVITE_CODE_WHEN_REGISTER = false;//注册时是否需要邀请码
    String DEFAULT_CONTACT_ADDRESS = "示例市示例区示例路1号示例大厦";

    /**
     * App本地存储经纪人客户状态
     */
    int CUSTOMER_STATUS_INVALID = -1;
    int CUSTOMER_STATUS_NOT_REGISTER = 0;
    int CUSTOMER_STATUS_NOT_SUBSCRIBE = 1;
    int CUSTOMER_STATUS_OTHERS_CUSTOMER = 2;
    int CUSTOMER_STATUS_SUBSCRIBE = 3;
    int CUSTOMER_STATUS_MY_CUSTOMER = 4;

    int CODE_MSG_VIOLATE_110 = -110;

    int FROM_IMPORT = 1010;    //从手机导入联系人获取的数据为客户
    int FROM_ADD = 1020;    //从APP新增客户

    /**
     * Every broadcast action shares the service action prefix, which keeps these intent actions
     * distinct across the app.
     */
    String ACTION_BROADCAST_DOWNLOAD_ALL_CUSER_COMPLETED = "com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSER_COMPLETED";
    String ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_FAILED = "com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_FAILED";
    String ACTION_BROADCAST_REFRESH_LOCAL_CUSTOEMR = "com.torvotra.broker.service.action.ACTION_BROADCAST_REFRESH_LOCAL_CUSTOEMR";
    String ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_COMPLETED = "com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_COMPLETED";
    String ACTION_BROADCAST_CUSTOMERLIST_EXIST_CONFLICT = "com.torvotra.broker.service.action.ACTION_BROADCAST_CUSTOMERLIST_EXIST_CONFLICT";

    /**
     * Plain int flags for conflict, 1 for a conflict and 0 for none.
     */
    int CONFLICT = 1;
    int NOT_CONFLICT = 0;


    /**
     * Only the success action is deprecated; the failed action below it is not.
     */
    @Deprecated
    String ACTION_BROADCAST_SYNC_CUSTOMER_SUCCESS = "com.torvotra.broker.service.action.ACTION_BROADCAST_SYNC_CUSTOMER_SUCCESS";
    String ACTION_BROADCAST_SYNC_CUSTOMER_FAILED = "com.torvotra.broker.service.action.ACTION_BROADCAST_SYNC_CUSTOMER_FAILED";

    /*********** IM好友状态 **** Begin *******/
    int IM_FRIEND_STATUS_INVALID = 0;//非IM好友客户,初始化状态

    int IM_FRIEND_STATUS_APPLYING = 1;//申请注册成为好友

    int IM_FRIEND_STATUS_GOOD_FRIEND = 2; //好友

    int IM_FRIEND_STATUS_VERY_GOOD = 3; //密友

    /**
     * Blacklist is the only negative IM friend status; the others run from 0 to 3.
     */
    int IM_FRIEND_STATUS_BLACKLIST = -1; //拉黑

    /*********** IM好友状态 **** End *******/
    /****** 回复消息 ******/
    int REPLY_STATUS_FAILED = 0;//未回复
    int REPLY_STATUS_SUCCESSED = 1;//已回复

}
