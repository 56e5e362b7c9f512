/*
 * Customer row of the CUSTOMER table. It holds a local id, a server id, a cid and sync flags, and
 * links to CustomerExtend contact rows through cid. Once attached to a DaoSession it loads that
 * contact list lazily and can delete, update or refresh itself. Detached instances throw
 * DaoException from those calls. fromJson and toJson move ids between the two forms: JSON "id"
 * carries server_auto_id and JSON "_id" carries the local id. Display helpers build a name, a
 * phone string, a follow prompt, an avatar and a first-letter sort key, and compareTo orders
 * customers by that key.
 */
package com.torvotra.broker.db.model;

import com.google.gson.Gson;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.bean.SortKey;
import com.torvotra.broker.db.dao.CustomerDao;
import com.torvotra.broker.db.dao.CustomerExtendDao;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.dbhelper.UserLiteHelper;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.XLog;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table CUSTOMER.
 */
public class Customer implements Serializable,SortKey,Comparable<Customer>{

    /**
     * Local database row id, sent and read as JSON "_id".
     */
    private Long id;
    /**
     * Key that links this customer to its CustomerExtend rows and is used to count follow records.
     */
    private String cid;
    private String truename;
    /**
     * isDeleted treats -1 and 0 here as deleted.
     */
    private Byte status;
    private String bid;
    private Byte is_bapp_sync;
    private Byte is_web_sync;
    private String create_time;
    private String update_time;
    private Integer fromwhichsys;
    private String latest_follow;
    private Integer total_follow;
    private Integer total_todo;
    private String latest_todo;
    private String b_user_name;
    /**
     * Server-side id, sent and read as JSON "id".
     */
    private Long server_auto_id;
    private String b_customer_extend_value;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CustomerDao myDao;

    /**
     * Contact rows for this customer. Null means not loaded yet, and the next
     * getCustomerExtendList call queries them by cid.
     */
    private List<CustomerExtend> customerExtendList;
    /**
     * Cache for getSortKey. It is not a constructor column, and Gson includes it in toJson output
     * once it has been set.
     */
    private String sortKey;

    public Customer() {
    }

    public Customer(Long id) {
        this.id = id;
    }

    public Customer(Long id, String cid, String truename, Byte status,
                    String bid, Byte is_bapp_sync, Byte is_web_sync,
                    String create_time, String update_time, Integer fromwhichsys,
                    String latest_follow, Integer total_follow, Integer total_todo,
                    String latest_todo, String b_user_name, Long server_auto_id,
                    String b_customer_extend_value) {
        this.id = id;
        this.cid = cid;
        this.truename = truename;
        this.status = status;
        this.bid = bid;
        this.is_bapp_sync = is_bapp_sync;
        this.is_web_sync = is_web_sync;
        this.create_time = create_time;
        this.update_time = update_time;
        this.fromwhichsys = fromwhichsys;
        this.latest_follow = latest_follow;
        this.total_follow = total_follow;
        this.total_todo = total_todo;
        this.latest_todo = latest_todo;
        this.b_user_name = b_user_name;
        this.server_auto_id = server_auto_id;
        this.b_customer_extend_value = b_customer_extend_value;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null, so delete, update and refresh
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getCustomerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public Byte getIs_bapp_sync() {
        return is_bapp_sync;
    }

    public void setIs_bapp_sync(Byte is_bapp_sync) {
        this.is_bapp_sync = is_bapp_sync;
    }

    public Byte getIs_web_sync() {
        return is_web_sync;
    }

    public void setIs_web_sync(Byte is_web_sync) {
        this.is_web_sync = is_web_sync;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public Integer getFromwhichsys() {
        return fromwhichsys;
    }

    public void setFromwhichsys(Integer fromwhichsys) {
        this.fromwhichsys = fromwhichsys;
    }

    public String getLatest_follow() {
        return latest_follow;
    }

    public void setLatest_follow(String latest_follow) {
        this.latest_follow = latest_follow;
    }

    public Integer getTotal_follow() {
        return total_follow;
    }

    public void setTotal_follow(Integer total_follow) {
        this.total_follow = total_follow;
    }

    public Integer getTotal_todo() {
        return total_todo;
    }

    public void setTotal_todo(Integer total_todo) {
        this.total_todo = total_todo;
    }

    public String getLatest_todo() {
        return latest_todo;
    }

    public void setLatest_todo(String latest_todo) {
        this.latest_todo = latest_todo;
    }

    public String getB_user_name() {
        return b_user_name;
    }

    public void setB_user_name(String b_user_name) {
        this.b_user_name = b_user_name;
    }

    public Long getServer_auto_id() {
        return server_auto_id;
    }

    public void setServer_auto_id(Long server_auto_id) {
        this.server_auto_id = server_auto_id;
    }

    public String getB_customer_extend_value() {
        return b_customer_extend_value;
    }

    public void setB_customer_extend_value(String b_customer_extend_value) {
        this.b_customer_extend_value = b_customer_extend_value;
    }


    /**
     * Lazy load with a double check. The query by cid runs outside the lock and only the first
     * result is kept, so two threads may both query but both get back the same stored list. A
     * session is needed only while the list is still null, so customers from generateCustomer work
     * without one.
     */
    public List<CustomerExtend> getCustomerExtendList() {
        if (customerExtendList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerExtendDao targetDao = daoSession.getCustomerExtendDao();
            List<CustomerExtend> customerExtendListNew = targetDao
                    ._queryCustomer_CustomerExtendList(cid);
            synchronized (this) {
                if (customerExtendList == null) {
                    customerExtendList = customerExtendListNew;
                }
            }
        }
        return customerExtendList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCustomerExtendList() {
        customerExtendList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Creates an unsaved customer with a fresh cid, both sync flags set to 0 and an empty,
     * non-null contact list. Extend helpers can then run before the customer is attached to a
     * session.
     */
    public static Customer generateCustomer() {
        Customer customer = new Customer();
        customer.setCid(StringUtil.generateCID());
        customer.setIs_web_sync((byte) 0);
        customer.setIs_bapp_sync((byte) 0);
        customer.customerExtendList = new ArrayList<CustomerExtend>();
        return customer;
    }

    /**
     * A status of -1 or 0 counts as deleted.
     */
    public boolean isDeleted() {
        return (getStatus() == -1) || (getStatus() == 0);
    }

    /**
     * 从服务器返回的json对象构造出Customer
     */
    public static Customer fromJson(JSONObject jsonObject) {
        // Null input returns null. Otherwise the passed object is changed: its "id" and
        // "is_bapp_sync" keys are removed.
        if (jsonObject == null) {
            return null;
        }
        // The server id is read before the key is removed, and defaults to 0 when absent. Removing
        // "id" stops Gson from copying the server id into the local id field.
        long idValue = jsonObject.optLong("id", 0);
        jsonObject.remove("id");

        // The -1 default marks a missing "_id". Customer has no field named "_id", so Gson ignores
        // that key, and the local id is set only from this value.
        long _idvalue = jsonObject.optLong("_id",-1);

        // Dropping the key leaves is_bapp_sync null on the new object, whatever the server sent.
        if (jsonObject.has("is_bapp_sync")) {
            jsonObject.remove("is_bapp_sync");
        }

        // 序列化json成Customer对象
        Gson gson = new Gson();
        // Gson matches the remaining keys to fields by name and skips unknown keys.
        Customer customer = gson.fromJson(jsonObject.toString(), Customer.class);

        customer.setServer_auto_id(idValue);//设置上id
        if(_idvalue>-1){
            customer.setId(_idvalue);
        }

        return customer;
    }

    /**
     * Gson serialises every non-transient field, skipping daoSession and myDao. The contact list
     * is then removed, the id fields are put back in server form, and is_bapp_sync is dropped.
     * Passing null to JSONObject.put removes that key, so a customer with no local id is sent
     * without "_id".
     */
    public static JSONObject toJson(Customer customer) {
        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            String customerJson = gson.toJson(customer);
            jsonObject = new JSONObject(customerJson);

            if (jsonObject.has("customerExtendList")) {
                jsonObject.remove("customerExtendList");
            }
            jsonObject.put("id", customer.getServer_auto_id());
            jsonObject.put("_id",customer.getId());

            if(jsonObject.has("is_bapp_sync")){// 不用传 is_bapp_sync
                jsonObject.remove("is_bapp_sync");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XLog.e("--------customer : " + jsonObject.toString());
        return jsonObject;
    }
    public CharSequence getFollowPrompt(){
        // Fills the follow-prompt string resource with this customer's follow count from
        // FollowDoneHelper, wrapped by redWrap, then renders it through htmlFormat. Each call runs
        // a new count by cid.
        return StringUtil.htmlFormat(StringUtil.getString(R.string.customer_list_item_follow_prompt,StringUtil.redWrap(""+ FollowDoneHelper.getInstance().getCountByCid(getCid()))));
    }

    public String getTruename2(){
        // When truename is null or blank, falls back to the comma-joined mobile numbers, which can
        // be "".
        return StringUtil.isTrimEmpty(truename)?getPhoneNumberStr():getTruename();
    }

    /**
     * Returns null, not an empty list, when there are no contact rows. Entries marked deleted are
     * still included.
     */
    public List<String> getMobilePhones(){
        List<String> moblies = null;
        if(hasExtendData()){
            moblies = new ArrayList<String>();
            for(CustomerExtend extend:customerExtendList){
                if(ContactType.isMobile(extend.getType())){
                    moblies.add(extend.getValue());
                }
            }
        }
        return moblies;
    }

    /**
     * Like getMobilePhones, but it skips entries whose isDeleted is true. It still returns null
     * when there are no contact rows.
     */
    public List<String> getAvailabelMobilePhones(){
        List<String> moblies = null;
        if(hasExtendData()){
            moblies = new ArrayList<String>();
            for(CustomerExtend extend:customerExtendList){
                if(ContactType.isMobile(extend.getType()) && !extend.isDeleted()){
                    moblies.add(extend.getValue());
                }
            }
        }
        return moblies;
    }

    /**
     * Joins the mobile values with commas and drops the final comma. Values "A" and "B" give
     * "A,B". When no rows are of mobile type, the builder is empty and "" is returned.
     */
    public String getPhoneNumberStr(){
        if(hasExtendData()) {
            StringBuilder sb = new StringBuilder();
            for (CustomerExtend extend : customerExtendList) {
                if(ContactType.isMobile(extend.getType())) {
                    sb.append(extend.getValue()).append(',');
                }
            }
            String phones = sb.toString();
            return phones.endsWith(",") ? phones.substring(0, phones.length() - 1) : "";
        }
        return "";
    }

    public boolean hasExtendData(){
        // Goes through getCustomerExtendList, so it may trigger the lazy load, and it throws
        // DaoException when detached with no list loaded.
        return getCustomerExtendList() != null && !getCustomerExtendList().isEmpty();
    }

    @Override
    public String getSortKey() {
        // Computed from truename on the first call, or again while the cached key is empty. A
        // later change to truename does not change a non-empty cached key.
        if(sortKey == null || sortKey.isEmpty()){
            sortKey = StringUtil.getFirstLetter(truename);
        }
        return sortKey;
    }


    /**
     * 用于显示
     */
    public String getCustomerStatusDesc(){
        return CustomerStatus.getCustomerStatusInfo(this);
    }
    public CustomerStatus getCustomerStatus(){
        return CustomerStatus.parseCustomer(this);
    }

    /**
     * 获取我的联系人，通过customer中的集合进行搜索
     */
    public UserLite getMyUserLite(){
        // Every mobile number is passed, deleted ones included. UserLiteHelper tries them in order
        // and returns the first stored match. With no numbers the empty string makes it return
        // null.
        return UserLiteHelper.getInstance().findOneByPhoneNumbers(getPhoneNumberStr());
    }

    /**
     * 获取用户的头像
     * @return 有头像的用户返回头像路径，否则返回""
     */
    public String getAvatar(){
        // Returns "" when no stored UserLite matches any of the customer's numbers.
        UserLite userLite = getMyUserLite();
        return userLite != null?userLite.getAvater():"";
    }

    @Override
    public int compareTo(Customer another) {
        // Natural String order of the first-letter keys, so customers with the same key compare as
        // equal.
        return getSortKey().compareTo(another.getSortKey());
    }
}
