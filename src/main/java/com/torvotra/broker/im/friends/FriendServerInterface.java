/*
 * Provides static calls to the IM server. Each call builds a JSON body, adds the login token with
 * NetUtil.addToken, chooses a parser and posts to a path under App.IM_URL through
 * BrokerRequestHelper.SINGLETON. The result arrives on the caller's BrokerRequestUiCallback. Calls
 * that need the current user's id read it from UserInfoHelper.getImClientId. JSONException from
 * put is caught and logged, so the request is still sent with whatever fields were set.
 */
package com.torvotra.broker.im.friends;

import android.content.Context;
import android.text.TextUtils;

import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.im.contacts.AddFriendParser;
import com.torvotra.broker.network.parser.BaseBrokerParser;
import com.torvotra.broker.network.volley.BrokerRequestHelper;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.util.NetUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 服务器接口
 */
public class FriendServerInterface {

    public static void getFriendDetail(String friendId, BrokerRequestUiCallback callback, Context contex){
        JSONObject params = new JSONObject();
        try {
            // target_client_id names the friend whose details FriendDetailParser reads from the
            // reply.
            params.put("target_client_id", friendId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(params);
        FriendDetailParser dataParser = new FriendDetailParser();
        BrokerRequestHelper.SINGLETON.sendPostRequest(App.IM_URL+"namelist/getimuserdetail", params, dataParser, callback);
    }

    /***
     * 删除好友
     * @param friendId clientId
     * @param type     2 双删 1单删
     */
    public static void deleteFriend(String friendId, int type, BrokerRequestUiCallback callback, Context contex){
        JSONObject params = new JSONObject();
        try {
            // fromid is the current user's own id. deletetype is sent as an int, while most other
            // numeric fields in this class are sent as strings.
            params.put("fromid", UserInfoHelper.getImClientId());
            params.put("targetid", friendId);
            params.put("deletetype", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(params);
        BaseBrokerParser dataParser = new BaseBrokerParser();
        BrokerRequestHelper.SINGLETON.sendPostRequest(App.IM_URL+"friend/frienddelete", params, dataParser, callback);
    }

    /**
     * 添加好友
     *
     * @param type 类型：1 好友，2 组，3 公众号
     * @param sourceType 来源：1扫码，2微信，3二维码， 4好友推荐，5手机联系人，6微信好友，7微信群，8搜索
     */
    public static void addFriend(String clientID, int type, String applyReason,
                                  String commitName,int sourceType,
                                  BrokerRequestUiCallback callback, Context context){
        JSONObject jo = new JSONObject();
        try {
            String ownID = UserInfoHelper.getImClientId();
            jo.put("fromid", ownID);
            // Numeric arguments are sent as strings; for example, a sourceType of 8 is sent as
            // "8". fromtype always comes from App.IM_SOURCE_TYPE, whatever the caller passes.
            jo.put("fromtype", String.valueOf(App.IM_SOURCE_TYPE));
            jo.put("targetid", clientID);
            jo.put("targettype", String.valueOf(type));
            jo.put("applyreason", applyReason);
            jo.put("comment", commitName);
            jo.put("sourcetype", String.valueOf(sourceType));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reply is read with AddFriendParser. The two group confirmations use it as well.
        AddFriendParser dataParser = new AddFriendParser();
        NetUtil.addToken(jo);
        BrokerRequestHelper.SINGLETON.sendPostRequest(App.IM_URL+"friend/friendapply", jo, dataParser, callback);
    }

    /**
     * 接受或拒绝的接口
     * @param agree  传1代表同意，传0代表拒绝
     */
    public static void applyFriend(String clientID, int agree, BrokerRequestUiCallback callback, Context context){
        JSONObject jo = new JSONObject();
        try {
            String ownID = UserInfoHelper.getImClientId();
            // This endpoint uses myClientId and fClientId as key names, and agree is sent as a
            // string, so 1 becomes "1".
            jo.put("myClientId", ownID);
            jo.put("fClientId", clientID);
            jo.put("agree", String.valueOf(agree));
        } catch (Exception e) {
            e.printStackTrace();
        }
        FriendApplyParser dataParser = new FriendApplyParser();
        NetUtil.addToken(jo);
        BrokerRequestHelper.SINGLETON.sendPostRequest(App.IM_URL+"friend/confirmfriend", jo, dataParser, callback);
    }

    /**
     * 设置好友备注名
     * @param clientId 好友ID
     * @param remark  备注名称
     */
    public static void setFriendRemark(Context context, BrokerRequestUiCallback callback, String clientId, String remark){
        JSONObject jo = new JSONObject();
        String myId = UserInfoHelper.getImClientId();
        try {
            // Here the current user's id goes under client_id, and the friend's id goes under
            // fClientId.
            jo.put("client_id", myId);
            jo.put("fClientId", clientId);
            jo.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(jo);
        BaseBrokerParser dataParser = new BaseBrokerParser();
        BrokerRequestHelper.SINGLETON.sendPostRequest(App.IM_URL+"friend/addfriendsremark", jo, dataParser, callback);
    }

    /**
     * 管理员确认群邀请
     *
     * @param isAgree   0-拒绝 1-接受
     * */
    public static void managerConfirmInvitation(String tclientId, String fclientId, String isAgree, String gid, String invid,
                                                BrokerRequestUiCallback callback){
        JSONObject jo = new JSONObject();
        try {
            // Both client ids are given by the caller instead of being read from UserInfoHelper.
            // isAgree is sent as given, for example "1" to accept.
            jo.put("tclient_id", tclientId);
            jo.put("fclient_id", fclientId);
            jo.put("agree", isAgree);
            jo.put("gid", gid);
            jo.put("invid", invid);
            NetUtil.addToken(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AddFriendParser dataParser = new AddFriendParser();
        BrokerRequestHelper.SINGLETON.sendPostRequest(App.IM_URL+"group/managerconfirm", jo, dataParser, callback);
    };

    /**
     * 用户同意加群
     *
     * @param isAgree   0-拒绝 1-接受
     * @param fclientId 管理员的clientId
     * */
    public static void confirmGroupInvitation(String isAgree, String fclientId, String gid, String invid,
                                              BrokerRequestUiCallback callback){
        JSONObject jo = new JSONObject();
        try {
            jo.put("agree", isAgree);
            // fclientid is the administrator's id. The body contains no id for the current user,
            // only the token.
            jo.put("fclientid", fclientId);
            jo.put("gid", gid);
            jo.put("invid", invid);
            NetUtil.addToken(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AddFriendParser dataParser = new AddFriendParser();
        BrokerRequestHelper.SINGLETON.sendPostRequest(App.IM_URL+"group/userconfirm", jo, dataParser, callback);
    };

    /**
     * 获取港股详情
     * @param stockStrList 港股code列表
     */
    public static void getHkStockDetails(String stockStrList, BrokerRequestUiCallback callback) {
        // A null or empty stockStrList skips building the parameters. The field string is sent
        // exactly as written.
        if (!TextUtils.isEmpty(stockStrList)) {
            HashMap<String, String> params = new HashMap<>();
            params.put("funcno", "50000");
            params.put("version", "1");
            params.put("stock_list", stockStrList);
            params.put("field", "1:2:21:22:23:24:28:45:46:48");
        }
    }
}
