/*
 * Keeps the local customer and customer-extend tables in step with the server through blocking
 * HTTP calls. Each call is skipped when NetUtil.goodNet reports a poor network, and each carries a
 * token from NetUtil.addToken. There are three flows. Pulling new customers stores them and then
 * confirms their cids back to the server. Pushing unsynced local edits sends batches of at most
 * 200, repeating until a round fails or finds nothing, and writes back what the server echoes. A
 * full download fetches every cid, wipes both tables, then refetches in pages of 500. addCustomers
 * and addCustomerExtends are shared by the pull and the full download.
 */
package com.torvotra.broker.service;

import android.text.TextUtils;
import android.util.Log;

import com.torvotra.broker.app.App;
import com.torvotra.broker.db.dbhelper.CustomerExtendHelper;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.dbhelper.UserLiteHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.db.model.UserLite;
import com.torvotra.broker.ui.customer.CustomerAsyncLoadHelper;
import com.torvotra.broker.util.BroadcastUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.Zlog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户同步工具类
 * 封装客户同步的细节
 */
public class CustomerSyncHelper {

    private static final boolean DEBUG = true;
    public static final String TAG = "CustomerSyncHelper";

    // 向服务器上传同步数据的数量限制
    private static final int MAX_UP_LOAD_COUNT = 200;

    // 向服务器获取新客详细信息时  需要客户cid的上限 ,超过此上限 ，需要分页获取
    private final static int MAX_DOWN_ID_COUNT = 500;

    // 同步客户接口返回 的是新客数据
    public static boolean syncCustomerFromServer() {
        if (NetUtil.goodNet()) {
            try {
                String url = App.BASE_URL + "bcustomer/syncnew";
                JSONObject requestJOjb = new JSONObject();
                NetUtil.addToken(requestJOjb);

                // The response comes back as the return value. A null result counts as no
                // response, so nothing is written locally.
                JSONObject resultJObj = App.getApp().doVolleyRequestSync(url,
                        requestJOjb);

                if (resultJObj != null) {
                    // A missing code defaults to -1, so a response without one is treated as a
                    // failure.
                    int code = resultJObj.optInt("code", -1);
                    if (code == 0) {
                        Zlog.d(TAG, "[sync local] new=" + resultJObj.toString());
                        JSONObject data = resultJObj.optJSONObject("data");
                        if (data != null) {

                            // 服务器下发的客户和客户扩展数据
                            JSONArray customerJArray = data.optJSONArray("customers");
                            JSONArray extendJArray = data.optJSONArray("extends");

                            // Customers are written before their extends. addCustomers returns
                            // null for a missing or empty array, which skips the confirmation
                            // below. Customers flagged deleted are removed locally and left out of
                            // the returned list, so only stored customers are confirmed.
                            List<Customer> customerList = addCustomers(customerJArray);
                            addCustomerExtends(extendJArray);


                            // 如果成功接收到数据，需要给服务器发送通知确认
                            if (customerList != null) {
                                notifyServer(customerList);
                            }
                        }
                    } else {
                        Zlog.d(TAG, "submitLocalChange bad! code:" + code
                                + ", msg" + resultJObj.optString("msg"));
                    }
                }
            } catch (Exception e) {
                Zlog.d(TAG, "syncCustomerFromServer fail! Exception");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Sends the cids of the stored customers as a JSON array under "cid". The outcome is only
     * logged: there is no retry, and nothing is reported to the caller.
     */
    private static void notifyServer(List<Customer> customerList) {
        // 2. 通知服务器已经收到***********************************************************************
        String confirmUrl = App.BASE_URL + "bcustomer/syncnewnotice";
        JSONObject confirmJobj = new JSONObject();
        NetUtil.addToken(confirmJobj);
        JSONArray cids = new JSONArray();
        for (Customer customer : customerList) {
            cids.put(customer.getCid());
        }
        try {
            // If this put throws, the exception is printed and the request still goes out without
            // the cid list.
            confirmJobj.put("cid", cids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject confirmResultJObj = App.getApp().doVolleyRequestSync(confirmUrl,
                confirmJobj);

        if (confirmResultJObj != null) {
            int confirmCode = confirmResultJObj.optInt("code", -1);
            if (confirmCode == 0) {
                Zlog.d(TAG, "submitLocalChange good!");
            } else {
                Zlog.d(TAG, "submitLocalChange bad! bad response when confirm - code:" + confirmCode
                        + ", msg" + confirmResultJObj.optString("msg"));
            }
        } else {
            Zlog.d(TAG, "submitLocalChange bad! bad response when confirm");
        }
        // 3. 通知服务器已经收到  end ***************************************************************
    }

    /**
     * Sends unsynced customers in rounds. Any round that gets a null response, a non-zero code, no
     * data array or an exception returns false. When no unsynced customer is found, the return
     * inside the try gives false, which is what ends the repeated calls.
     */
    public static boolean submitLocalChange() {
        boolean isSuccess = false;
        if (NetUtil.goodNet()) {
            // Set before any work so that the only way to end with true is a full round with no
            // failure branch taken.
            isSuccess = true;

            try {
                JSONArray customerJArray = getUnsyncedJSON();
                if (customerJArray == null || customerJArray.length() == 0) {
                    return false;
                }

                String url = App.BASE_URL + "bcustomer/modifycustomers";
                JSONObject requestJOjb = new JSONObject();
                NetUtil.addToken(requestJOjb);
                requestJOjb.put("customers", customerJArray);
                Zlog.d(TAG, "[submitLocalChange] up:" + requestJOjb.toString());
                JSONObject resultJObj = App.getApp().doVolleyRequestSync(url,
                        requestJOjb);

                if (resultJObj == null) {
                    isSuccess = false;
                } else {
                    int code = resultJObj.optInt("code", -1);
                    Zlog.d(TAG, "[submitLocalChange] down:" + resultJObj.toString());
                    if (code == 0) {// 更新客户信息给服务端成功
                        JSONArray backCustomerJArray = resultJObj.optJSONArray("data");
                        if (backCustomerJArray != null) {
                            // Any JSONException thrown while applying the echo is caught below and
                            // turns the round into a failure. Records written before the throw
                            // stay in the database.
                            handleResponseData(backCustomerJArray);
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                        Zlog.d(TAG, "submitLocalChange bad! code:" + code
                                + ", msg" + resultJObj.optString("msg"));
                    }
                }
            } catch (Exception e) {
                Zlog.d(TAG, "submitLocalChange bad! exception");
                e.printStackTrace();
                isSuccess = false;
            }
            // 每次最多提交一批，成功后继续提交剩余的未同步客户
            if (isSuccess) {
                // The result of the next round is ignored, so this call reports the outcome of its
                // own batch only. For example, 450 unsynced customers give rounds of 200, 200 and
                // 50, and then a fourth round that finds nothing, provided each applied echo
                // removes its batch from the unsynced set.
                submitLocalChange();
            }
        }
        return isSuccess;

    }


    /**
     * Builds the upload array. Each customer's JSON gets a "customerExtend" object holding an
     * "add" array of changed extends and a "deleted" string of comma-separated server ids. Returns
     * null when nothing is unsynced or a put fails. It can return an empty array when every
     * customer in the batch is skipped for a conflict.
     */
    private static JSONArray getUnsyncedJSON() {
        List<Customer> unSynced = CustomerHelper.getInstance().getUnSyncCustomers();

        int unSyncedSize = unSynced == null ? 0 : unSynced.size();
        if (unSyncedSize == 0) {
            Zlog.e(TAG, "[getUnsyncedJSON] no data need to sync!");
            return null;
        }
        // 每次最多上传200条
        if (unSyncedSize > MAX_UP_LOAD_COUNT) {
            // Only the first 200 entries of the list are sent; the rest wait for later rounds.
            unSyncedSize = MAX_UP_LOAD_COUNT;
        }
        JSONArray customerJArray = new JSONArray();
        for (int i = 0; i < unSyncedSize; i++) {
            Customer customer = unSynced.get(i);
            JSONObject customerUnsynced = Customer.toJson(customer);
            JSONObject extend = new JSONObject();
            JSONArray changed = new JSONArray();
            StringBuilder deleted = new StringBuilder();
            // Reset for every customer. After the loop it holds the flag of the last extend
            // examined.
            Integer isConflict = 0;
            List<CustomerExtend> extendList = customer.getCustomerExtendList();
            int extendsSize = extendList == null ? 0 : extendList.size();
            for (int j = 0; j < extendsSize; j++) {
                CustomerExtend customerExtend = extendList.get(j);
                if (customerExtend != null) {
                    // Status 2 means changed and is uploaded in full. Status 0 or -1 means deleted
                    // and only the server id is sent. Any other value, such as the 1 written by
                    // handleResponseData after a sync, is sent neither way.
                    int status = customerExtend.getStatus().byteValue();
                    isConflict = customerExtend.getIs_conflict();
                    // The break leaves isConflict at 1, so the check after the loop drops the
                    // whole customer from this batch, including extends already collected.
                    if (isConflict != null && isConflict.equals(1)) {//冲突数据不进行同步
                        break;
                    } else if (status == 2) {
                        JSONObject extendObj = CustomerExtend.customerExtendToJson(customerExtend);
                        changed.put(extendObj);
                    } else if (status == 0 || status == -1) {
                        // For server ids 11 and 12 this builds "11,12,"; the trailing comma is
                        // removed after the loop, giving "11,12".
                        deleted.append(customerExtend.getServer_auto_id()).append(",");
                    }
                }
            }
            if (isConflict == null || !isConflict.equals(1)) {
                //有删除，去掉最后一个","
                if (deleted.length() > 0) {
                    deleted.deleteCharAt(deleted.lastIndexOf(","));
                }
                try {
                    extend.put("add", changed);
                    extend.put("deleted", deleted.toString());
                    customerUnsynced.put("customerExtend", extend);
                    customerJArray.put(customerUnsynced);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    // One failing put abandons the whole batch. The null return makes
                    // submitLocalChange treat it as nothing to send.
                    return null;
                }
                XLog.e("XYX", "unsynced customer:" + customerJArray.toString());
            }
        }
        return customerJArray;
    }

    /**
     * For each echoed customer, this stores the returned extends with status 1, deletes extends by
     * the server ids listed under "deleted", and then stores or deletes the customer marked as
     * synced. getJSONObject throws if an entry has no "customerExtend" object, which stops the
     * remaining entries.
     */
    private static void handleResponseData(JSONArray backCustomerJArray) throws JSONException {
        for (int i = 0; i < backCustomerJArray.length(); i++) {
            // 1. 从结果中取出Customer和CustomerExtend
            JSONObject backCustomerJobj = backCustomerJArray.getJSONObject(i);

            //取出客户扩展数据
            JSONObject extendsObj = backCustomerJobj.getJSONObject("customerExtend");
            JSONArray addExtendJArray = extendsObj.optJSONArray("add");
            // optString returns an empty string when the key is missing, and the isEmpty check
            // below then skips deletion.
            String delExtendString = extendsObj.optString("deleted");

            if (addExtendJArray != null) {
                for (int j = 0; j < addExtendJArray.length(); j++) {
                    JSONObject addExtendJObj = addExtendJArray.getJSONObject(j);
                    // 客户扩展数据入库
                    CustomerExtend addExtend = CustomerExtend.fromJson(addExtendJObj);
                    // Status 1 takes the extend out of both the changed (2) and deleted (0 or -1)
                    // groups in getUnsyncedJSON.
                    addExtend.setStatus((byte) 1);
                    CustomerExtendHelper.getInstance().insertOrUpdate(addExtend);
                }
            }

            if (!TextUtils.isEmpty(delExtendString)) {
                String[] ids = delExtendString.split(",");
                for (int k = 0; k < ids.length; k++) {
                    String delId = ids[k];
                    // Empty pieces, such as those left by a trailing or doubled comma, are
                    // skipped.
                    if (!TextUtils.isEmpty(delId)) {
                        CustomerExtendHelper.getInstance()
                                .deleteByServId(delId);
                    }
                }
            }

            Customer customer = Customer.fromJson(backCustomerJobj);


            //更新要展示到客户列表页的其他字段
            customer.setIs_web_sync((byte) 1);
            // A customer the server reports as deleted loses its row and every extend with its
            // cid.
            if (customer.isDeleted()) {
                CustomerHelper.getInstance().deleteByServer(customer);
                CustomerExtendHelper.getInstance().deleteByCid(customer.getCid());
            } else {
                CustomerHelper.getInstance().insertOrUpdateByServer(customer);
            }

        }
    }

    /**
     * 下载所有的客户信息
     * 需要分次请求
     */
    public static boolean downloadAllCustomer() {
        Zlog.d(TAG, "downloadAllCustomer start...");
        boolean suc = false;
        if (NetUtil.goodNet()) {
            suc = true;
            List<String> ids = getAllIds();
            // Overwrites the true set above. If the id list could not be fetched, the method
            // returns false without touching local data.
            suc = ids != null; // 未取到客户id列表则下载失败
            if (suc) {
                // 完全删除用户自己所有的客户和扩展--再重新添加
                CustomerHelper.getInstance().clearAllData();
                CustomerExtendHelper.getInstance().clearAllData();
            }
            // An empty id list leaves both tables cleared and returns true.
            if (ids != null && ids.size() > 0) {
                // Ceiling division. For 1234 ids, 1234 / 500 = 2 with remainder 234, giving 3
                // rounds: [0,500), [500,1000) and [1000,1234).
                int downloadTimes = ids.size() / MAX_DOWN_ID_COUNT;
                if (ids.size() % MAX_DOWN_ID_COUNT != 0) {
                    downloadTimes++;
                }
                int start = 0;
                int end;
                List<String> downloadIds;
                for (int i = 0; i < downloadTimes; i++) {
                    // The last round always ends at ids.size(), which covers the shorter remainder
                    // page.
                    end = i == downloadTimes - 1 ? ids.size() : start + MAX_DOWN_ID_COUNT;
                    downloadIds = ids.subList(start, end);
                    Log.d("cust_test", "start=" + start + ";end=" + end);
                    suc = getCustomerByIds(downloadIds);
                    // Stops at the first failed page and returns false. Pages already stored are
                    // kept.
                    if (!suc)
                        break;
                    start = end;
                }
            }
        }
        return suc;
    }

    /**
     * Returns null unless the response has a data object and a cid_list array whose length equals
     * data.count. The response code is not checked. A missing count reads as 0, so an empty
     * cid_list then gives an empty list.
     */
    private static ArrayList<String> getAllIds() {
        //校验cid——list的大小
        String url = App.BASE_URL + "bcustomer/getallcustomeridsbybuser";
        JSONObject requestJOjb = new JSONObject();
        NetUtil.addToken(requestJOjb);

        JSONObject resultJObj = App.getApp().doVolleyRequestSync(url,
                requestJOjb);
        if (resultJObj != null) {
            JSONObject data = resultJObj.optJSONObject("data");
            if (data != null) {
                int count = data.optInt("count");
                JSONArray jaCidList = data.optJSONArray("cid_list");
                if (jaCidList != null) {
                    int realCount = jaCidList.length();
                    if (count == realCount) {//客户总数与列表长度一致
                        ArrayList<String> list = new ArrayList<String>(count);
                        for (int i = 0; i < count; i++) {
                            list.add(jaCidList.optString(i));
                        }
                        return list;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Requests full records for one page of cids and stores them with the same helpers the pull
     * uses. Any exception, including a data value that is not an object, ends in false.
     */
    private static boolean getCustomerByIds(List<String> ids) {
        try {
            boolean suc = true;
            String url = App.BASE_URL + "bcustomer/gettargetcustomerbybuser";
            JSONObject requestJOjb = new JSONObject();
            NetUtil.addToken(requestJOjb);

            JSONArray jaCidList = new JSONArray();
            for (int i = 0; i < ids.size(); i++) {
                // An index put with i counting up from 0 fills the array in order, the same as
                // appending.
                jaCidList.put(i, ids.get(i));
            }
            requestJOjb.put("cid_list", jaCidList);
            JSONObject resultJObj = App.getApp().doVolleyRequestSync(url,
                    requestJOjb);

            if (resultJObj == null) {
                suc = false;
                Zlog.d(TAG, "downloadIDSCustomer bad response!");
            } else {
                Zlog.d(TAG, "downloadIDSCustomer RESULT = " + resultJObj.toString());
                int code = resultJObj.optInt("code", -1);
                if (code == 0) {
                    if (resultJObj.has("data")) {
                        JSONObject data = resultJObj.optJSONObject("data");
                        JSONArray customerJArray = data.optJSONArray("customers");
                        JSONArray extendJArray = data.optJSONArray("extends");
                        addCustomers(customerJArray);
                        addCustomerExtends(extendJArray);
                        // Runs after every page, so a download of 3 pages reloads the customer
                        // list and sends the refresh broadcast 3 times.
                        CustomerAsyncLoadHelper.getInstance().loadAllCustomer(true);
                        BroadcastUtil.sendBroadcast("com.torvotra.broker.service.action.ACTION_BROADCAST_REFRESH_LOCAL_CUSTOEMR");
                    } else {
                        suc = false;
                        Zlog.d(TAG, "downloadAllCustomer bad response! code"
                                + code + ", msg:" + resultJObj.optString("msg"));
                    }
                } else {
                    suc = false;
                    Zlog.d(TAG, "downloadAllCustomer bad response! code"
                            + code + ", msg:" + resultJObj.optString("msg"));
                }

            }
            return suc;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 将同步回来的Customer数据进行入库处理
     *
     * @param jsonArray
     */
    private static List<Customer> addCustomers(JSONArray jsonArray) {
        // Returns null for a missing or empty array. Otherwise it returns the non-deleted
        // customers, all inserted in one call after the loop, while deleted ones are removed by
        // server cid as they are met.
        int customerSize = jsonArray == null ? 0 : jsonArray.length();
        List<Customer> customerList = null;
        if (customerSize > 0) {
            customerList = new ArrayList<>(customerSize);

            Customer customer;
            JSONObject customerJSON;
            for (int i = 0; i < customerSize; i++) {
                customerJSON = jsonArray.optJSONObject(i);
                customer = Customer.fromJson(customerJSON);
                // Marks each incoming customer as already in step with the server before it is
                // stored.
                customer.setIs_web_sync((byte) 1);
                if (!customer.isDeleted()) {
                    customerList.add(customer);
                } else {
                    CustomerHelper.getInstance().deleteByServerCid(customer.getCid());
                }
            }
            CustomerHelper.getInstance().insertCustomersByServer(customerList);
        }

        return customerList;
    }

    /**
     * 将同步回来的CustomerExtend数据进行入库处理
     *
     * @param jsonArray
     */
    private static void addCustomerExtends(JSONArray jsonArray) {
        // An extend is kept only if it is not deleted and hasCustomer is true; every other extend
        // is removed by its bappceid. The kept ones are inserted in one batch after the loop.
        int extendsSize = jsonArray == null ? 0 : jsonArray.length();

        if (extendsSize > 0) {
            List<CustomerExtend> extendList = new ArrayList<>(extendsSize);

            CustomerExtend extend;
            JSONObject extendJSON;
            for (int i = 0; i < extendsSize; i++) {
                extendJSON = jsonArray.optJSONObject(i);
                extend = CustomerExtend.fromJson(extendJSON);
                if (!extend.isDeleted() && extend.hasCustomer()) {
                    extendList.add(extend);
                } else {
                    CustomerExtendHelper.getInstance().deleteByCeid(extend.getBappceid());
                }

            }
            CustomerExtendHelper.getInstance().insertExtendsByServer(extendList);
        }


    }

    /**
     * Instance method, unlike the other sync methods. Sends every stored extend phone number and,
     * on success, replaces all UserLite rows with the records returned. It returns early when no
     * phone numbers are stored.
     */
    public void downloadMyCuser() {
        XLog.d("DOWN USER LITE");
        if (NetUtil.goodNet()) {
            JSONObject joRequest = new JSONObject();
            Set<String> phoneNumSet = CustomerExtendHelper.getInstance().getAllPhoneNumbers();

            if (phoneNumSet == null || phoneNumSet.size() <= 0) {
                return;
            }
            JSONArray jaPhones = new JSONArray();
            try {
                NetUtil.addToken(joRequest);
                for (String phoneNum : phoneNumSet) {
                    jaPhones.put(phoneNum);
                }
                // An exception while building the request is only printed, and the request is
                // still sent with whatever was added.
                joRequest.put("customerMobilephones", jaPhones);
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = App.BASE_URL + "bcustomer/getcuserbymobilephones200";
            JSONObject result = App.getApp().doVolleyRequestSync(url, joRequest);
            // optInt here defaults to 0, so a response with no code counts as success, unlike the
            // -1 default used elsewhere in this class.
            if (result != null && result.optInt("code") == 0) {
                // The old rows are cleared only after a successful response, so a failed request
                // keeps them.
                UserLiteHelper.getInstance().clearAll();
                JSONArray jaUserLite = result.optJSONArray("data");
                if (jaUserLite != null && jaUserLite.length() > 0) {
                    for (int i = 0; i < jaUserLite.length(); i++) {
                        UserLite userLite = new UserLite();
                        JSONObject jo = jaUserLite.optJSONObject(i);
                        // Missing string fields are saved as empty strings and a missing status as
                        // 0.
                        userLite.setTruename(jo.optString("truename"));
                        userLite.setMobilephone(jo.optString("mobilephone"));
                        userLite.setStatus(jo.optInt("status"));
                        userLite.setBapp_broker_id(jo.optString("bapp_broker_id"));
                        userLite.setBuser_name(jo.optString("buser_name"));
                        userLite.setAvater(jo.optString("avater"));
                        UserLiteHelper.getInstance().saveUserLite(userLite);
                    }
                }
            }
        }
    }

    private void sendBroadcast(String action) {
        BroadcastUtil.sendBroadcast(action);
    }

    private static void log(String msg) {
        Zlog.d(TAG, msg);
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }

}
