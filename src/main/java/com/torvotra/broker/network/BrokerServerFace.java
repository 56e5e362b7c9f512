/*
 * Static wrappers for broker server endpoints. Each method packs its arguments into a JSON body
 * and posts it through BrokerRequestHelper.SINGLETON with a parser and a callback. Most endpoints
 * sit under App.BASE_URL, while the two mute calls use App.IM_URL. The cancel methods pass the
 * same URL constant, so the endpoint URL also serves as the key for cancelling requests.
 */
package com.torvotra.broker.network;

import com.torvotra.broker.app.App;
import com.torvotra.broker.network.parser.BaseBrokerParser;
import com.torvotra.broker.network.parser.LoginParser;
import com.torvotra.broker.network.parser.RoutineCheckParser;
import com.torvotra.broker.network.volley.BrokerRequestHelper;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.IBrokerParser;
import com.torvotra.broker.util.NetUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 服务器接口：登录、例行检查、首页、推荐、奖励、会话静音
 * 均为 POST，由 BrokerRequestHelper 发送，结果交给传入的解析器
 */
public class BrokerServerFace {

    /**
     * Built once when the class loads from App.BASE_URL and App.IM_URL; each constant is also the
     * key that the matching cancel method passes to cancelRequest.
     */
    private static final String URL_LOGIN = App.BASE_URL + "system/login";
    private static final String URL_ROUTINE_CHECK = App.BASE_URL + "system/routinecheck";
    private static final String URL_CHECK_HOME_PAGE_UPGRADE = App.BASE_URL + "system/checkhomepageupgrade";
    private static final String URL_ACCEPT_TEAM_INVITE = App.BASE_URL + "buser/acceptteaminvite";
    private static final String URL_GET_SHARED_PRODUCTS = App.BASE_URL + "recommend/getsharedproducts";
    private static final String URL_GET_RECOMMEND_STATISTICS = App.BASE_URL + "recommend/getrecommendstatistics";
    private static final String URL_GET_RECOMMENDED_LIST = App.BASE_URL + "recommend/getrecommendedlist";
    private static final String URL_GET_REWARD_ONE_MONTH = App.BASE_URL + "finance/thismonthperf";
    private static final String URL_GET_MUTED_LIST = App.IM_URL + "namelist/getmutedlist";
    private static final String URL_MUTE = App.IM_URL + "namelist/mute";

    /**
     * 登录（不带已有token）
     */
    public static void login(String password, String mobile, BrokerRequestUiCallback<LoginParser> callback) {
        JSONObject params = new JSONObject();
        NetUtil.addToken(params);
        try {
            params.put("mobilephone", mobile);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Login goes through sendPostRequestNoToken. The typed callback is cast to the raw type to
        // match the helper's parameter.
        BrokerRequestHelper.SINGLETON.sendPostRequestNoToken(URL_LOGIN, params, new LoginParser(), (BrokerRequestUiCallback) callback);
    }

    /**
     * 例行检查：需要逐条提示用户的通知
     */
    public static void routineCheck(BrokerRequestUiCallback<RoutineCheckParser> callback) {
        // Sends a null body, because the endpoint takes no arguments here.
        BrokerRequestHelper.SINGLETON.sendPostRequest(URL_ROUTINE_CHECK, null, new RoutineCheckParser(), (BrokerRequestUiCallback) callback);
    }

    /**
     * 首页是否有新版本
     *
     * @param ver 本地首页版本
     */
    public static void checkHomePageUpgrade(long ver, BrokerRequestUiCallback<BaseBrokerParser> callback) {
        JSONObject params = new JSONObject();
        try {
            // The server compares this with its own home page version.
            params.put("webVer", ver);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrokerRequestHelper.SINGLETON.sendPostRequest(URL_CHECK_HOME_PAGE_UPGRADE, params, new BaseBrokerParser(), (BrokerRequestUiCallback) callback);
    }

    /**
     * 团队邀请
     *
     * @param accept 1 接受，-1 拒绝
     */
    public static void acceptTeamInvite(int accept, int orderId, BrokerRequestUiCallback<BaseBrokerParser> callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("accept", accept);
            params.put("orderId", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrokerRequestHelper.SINGLETON.sendPostRequest(URL_ACCEPT_TEAM_INVITE, params, new BaseBrokerParser(), (BrokerRequestUiCallback) callback);
    }

    /**
     * 可分享的理财产品
     */
    public static void getSharedProducts(BrokerRequestUiCallback callback, IBrokerParser parser) {
        // These list calls take a caller-supplied parser, so the caller decides how the reply is
        // parsed.
        BrokerRequestHelper.SINGLETON.sendPostRequest(URL_GET_SHARED_PRODUCTS, null, parser, callback);
    }

    public static void cancelGetSharedProducts() {
        // Cancels by endpoint URL, so every pending request to this endpoint is affected.
        BrokerRequestHelper.SINGLETON.cancelRequest(URL_GET_SHARED_PRODUCTS);
    }

    /**
     * 推荐状态统计
     */
    public static void getRecommendStatistics(BrokerRequestUiCallback callback, IBrokerParser parser) {
        BrokerRequestHelper.SINGLETON.sendPostRequest(URL_GET_RECOMMEND_STATISTICS, null, parser, callback);
    }

    public static void cancelGetRecommendStatics() {
        BrokerRequestHelper.SINGLETON.cancelRequest(URL_GET_RECOMMEND_STATISTICS);
    }

    /**
     * 某一状态的推荐列表
     *
     * @param tel 按手机号搜索，为空时不限
     */
    public static void getRecommendedList(int kind, String tel, int page, int pageSize,
                                          BrokerRequestUiCallback callback, IBrokerParser parser) {
        JSONObject params = new JSONObject();
        try {
            params.put("kind", kind);
            // Under org.json, putting a null tel removes the key, so a null tel sends no tel field
            // while an empty string sends one.
            params.put("tel", tel);
            params.put("page", page);
            params.put("pagesize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrokerRequestHelper.SINGLETON.sendPostRequest(URL_GET_RECOMMENDED_LIST, params, parser, callback);
    }

    public static void cancelGetRecommendedList() {
        BrokerRequestHelper.SINGLETON.cancelRequest(URL_GET_RECOMMENDED_LIST);
    }

    /**
     * 某月的奖励明细
     *
     * @param date yyyy-MM
     * @param kind 奖励类型，1 挂靠推荐奖
     */
    public static void getRewardOneMonth(String date, int pageSize, int page, int kind,
                                         BrokerRequestUiCallback callback, IBrokerParser parser) {
        JSONObject params = new JSONObject();
        try {
            params.put("date", date);
            params.put("kind", kind);
            params.put("page", page);
            params.put("pagesize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrokerRequestHelper.SINGLETON.sendPostRequest(URL_GET_REWARD_ONE_MONTH, params, parser, callback);
    }

    public static void cancelGetRewardOneMonth() {
        BrokerRequestHelper.SINGLETON.cancelRequest(URL_GET_REWARD_ONE_MONTH);
    }

    /**
     * 会话中被静音的会话id
     */
    public static void getMutedList(List<String> convIds, BrokerRequestUiCallback<BaseBrokerParser> callback) {
        JSONObject params = new JSONObject();
        try {
            // The id list is wrapped in a JSONArray and sent as conv_ids.
            params.put("conv_ids", new JSONArray(convIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BrokerRequestHelper.SINGLETON.sendPostRequest(URL_GET_MUTED_LIST, params, new BaseBrokerParser(), (BrokerRequestUiCallback) callback);
    }

    /**
     * 会话静音
     *
     * @param type 0 静音，1 取消静音
     */
    public static void mute(int type, String convId) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
            params.put("room_id", convId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends with a null callback, so the reply is parsed but no caller is told about success
        // or failure.
        BrokerRequestHelper.SINGLETON.sendPostRequest(URL_MUTE, params, new BaseBrokerParser(), null);
    }
}
