/*
 * Contact entry of a customer in the CUSTOMER_EXTEND table. It is tied to its Customer by cid and
 * holds a type byte and a value, which ContactType can mark as mobile. fromJson and
 * customerExtendToJson map JSON "id" to server_auto_id and JSON "_id" to the local id, as Customer
 * does. generateExtend and copyFrom build new unsaved entries with status 2 and a fresh bappceid.
 * isSame, equals, isDeleted, isValid and isPersistence each compare or classify entries by a
 * different set of fields.
 */
package com.torvotra.broker.db.model;

import com.google.gson.Gson;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.XLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity mapped to table CUSTOMER_EXTEND.
 */
public class CustomerExtend implements Serializable {

    private Long id;

    /**
     * A primitive byte, so it defaults to 0 and is never null, unlike the boxed fields.
     */
    private byte type;

    private String value;
    private Integer fromwhichsys;
    private String create_time;
    private String update_time;
    private Byte status;
    private String cid;
    private String bappceid;
    private Long server_auto_id;
    private Integer is_conflict;

    public CustomerExtend() {
    }

    public CustomerExtend(Long id) {
        this.id = id;
    }

    public CustomerExtend(Long id, byte type, String value, Integer fromwhichsys,
                          String create_time, String update_time, Byte status, String cid,
                          String bappceid, Long server_auto_id, Integer is_conflict) {
        this.id = id;
        this.type = type;
        this.value = value;
        this.fromwhichsys = fromwhichsys;
        this.create_time = create_time;
        this.update_time = update_time;
        this.status = status;
        this.cid = cid;
        this.bappceid = bappceid;
        this.server_auto_id = server_auto_id;
        this.is_conflict = is_conflict;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getFromwhichsys() {
        return fromwhichsys;
    }

    public void setFromwhichsys(Integer fromwhichsys) {
        this.fromwhichsys = fromwhichsys;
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

    public Byte getStatus() {
        return status;
    }

    public void setStatus(Byte status) {
        this.status = status;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getBappceid() {
        return bappceid;
    }

    public void setBappceid(String bappceid) {
        this.bappceid = bappceid;
    }

    public Long getServer_auto_id() {
        return server_auto_id;
    }

    public void setServer_auto_id(Long server_auto_id) {
        this.server_auto_id = server_auto_id;
    }

    public Integer getIs_conflict() {
        return is_conflict;
    }

    public void setIs_conflict(Integer is_conflict) {
        this.is_conflict = is_conflict;
    }


    /**
     * 从服务器返回的json对象构造出CustomerExtend
     */
    public static CustomerExtend fromJson(JSONObject jsonObject) {
        // Null input returns null. Otherwise the passed object loses its "id" key.
        if (jsonObject == null) {
            return null;
        }

        // Both ids are read before "id" is removed. Without that key Gson would write the server
        // id into the local id field.
        long idValue = jsonObject.optLong("id", 0L);
        // The -1 default marks a missing "_id". There is no field named "_id", so without it id
        // stays as Gson left it, which is null.
        long _idvalue = jsonObject.optLong("_id", -1);

        jsonObject.remove("id");

        Gson gson = new Gson();
        CustomerExtend customerExtend = gson.fromJson(jsonObject.toString(), CustomerExtend.class);
        customerExtend.setServer_auto_id(idValue);
        if (_idvalue > -1) {
            customerExtend.setId(_idvalue);
        }

        return customerExtend;
    }

    /**
     * Gson output with "id" set to server_auto_id and "_id" set to the local id. JSONObject.put
     * with null removes the key, so an unsaved entry goes out with no "_id".
     */
    public static JSONObject customerExtendToJson(CustomerExtend customerExtend) {
        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            String customerJson = gson.toJson(customerExtend);
            jsonObject = new JSONObject(customerJson);

            jsonObject.put("id", customerExtend.getServer_auto_id());
            jsonObject.put("_id", customerExtend.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        XLog.e("--------customer extend : " + jsonObject.toString());

        return jsonObject;
    }

    /**
     * 仅通过type与value确定是否是相等的两个contact
     */
    public boolean isSame(CustomerExtend anthor){
        // Ignores id, cid and status. A null value never matches, not even another null value.
        return getType() == anthor.getType() && getValue() != null && getValue().equals(anthor.getValue());
    }


    public static CustomerExtend copyFrom(String cid,CustomerExtend src){
        // Only type and value are copied, under the given cid. The result has no id, status 2 and
        // a new bappceid, so it is a fresh unsaved row.
        return generateExtend(cid,src.getType(),src.getValue());
    }

    public static CustomerExtend generateExtend(String cid, byte type, String value){
        CustomerExtend extend = new CustomerExtend();
        extend.setType(type);
        extend.setValue(value);
        extend.setCid(cid);
        // New entries start at status 2. isDeleted treats only -1 and 0 as deleted.
        extend.setStatus((byte) 2);
        extend.setBappceid(StringUtil.generateID());
        return extend;
    }

    public boolean isPersistence(){
        // Counts as saved only when id is positive. A null id or an id of 0 counts as unsaved.
        return getId() != null && getId() > 0;
    }

    public boolean isDeleted(){
        // A null status counts as not deleted.
        return getStatus() != null && (getStatus() == -1 || getStatus() == 0);
    }

    /**
     * 是否是合法的CustomerExtend
     */
    public boolean isValid(){
        // Needs a non-null id, though unlike isPersistence it does not need a positive one. It
        // also needs a non-blank value, a type that ContactType accepts and a status that is not
        // deleted.
        return  !isDeleted() && id != null && !StringUtil.isTrimEmpty(getValue()) && ContactType.isValidType(getType());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomerExtend)) {
            return false;
        }
        CustomerExtend another = (CustomerExtend)o;
        boolean flag = true;

        // Ids decide only when at least one side has one. Two null ids fall through to the other
        // fields, and one null with one set id is unequal. In every case cid, status, type and
        // value must also match.
        if(getId() != null){
            flag = getId().equals(another.getId());
        }else if(another.getId() != null){
            flag = another.getId().equals(getId());
        }
        return flag && sameValue(getCid(), another.getCid()) && sameValue(getStatus(), another.getStatus()) && getType() == another.getType() && sameValue(getValue(), another.getValue());
    }

    private static boolean sameValue(Object a, Object b) {
        // Null-safe equality: two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }

    /**
     * 获取他的Customer
     */
    public Customer getCustomer(){
        // Queries CustomerHelper by cid on every call, and hasCustomer runs the same lookup.
        return CustomerHelper.getInstance().getCustomerByCid(getCid());
    }

    public boolean hasCustomer(){
        return getCustomer() != null;
    }

    public boolean isMobile(){
        return ContactType.isMobile(getType());
    }
}
