/*
 * Sends the withdrawal, income, KPI, trade and risk-reserve requests and reports each result back
 * through a caller-supplied Android Message. Each public request method builds a JSONObject of
 * parameters and hands it, with the Message, to requestURL. requestURL sends it through
 * App.doVolleyRequest and, when the reply comes, writes the server code into arg1 and a success or
 * failure flag into arg2. It also writes the extracted payload or the server message into obj,
 * then sends the Message to its target handler. Callers read the outcome with isSuccessed or
 * isNetworkFailed. A single lazily created instance, built on the application context, is shared
 * by all screens.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.os.Message;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawDepositHelper implements WithdrawConfig {

    private static final String TAG = "WithdrawDepositHelper";
    /**
     * Not final; it gates both log and loge, so turning it off silences every log line of this
     * helper.
     */
    private static boolean DEBUG = true;

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WithdrawDepositHelper mInstance;
    /**
     * Set once from App.getApp() in the private constructor.
     */
    private Context mContext;

    /**
     * Zero is also the server's success code, so a successful reply has 0 in both arg1 and arg2.
     */
    private static final int REQUEST_SUCCESS = 0;
    private static final int REQUEST_FAILED = -1;
    /**
     * Written into arg1 only on a transport failure, so it stays apart from any code the server
     * returns.
     */
    private static final int REQUEST_NETWORK_FAILED = -1001;

    /**
     * responseFrom compares the request URL against these constants with equals, so the exact
     * string passed to requestURL decides how the reply is parsed.
     */
    private static final String URL_REQUEST_BROKER_FINANCE_STATUS = App.BASE_URL + "finance/getbidfininfo";
    private static final String URL_REQUEST_SEND_WECHAT_AUTH_CODE = App.BASE_URL + "finance/handleweixinauth";

    private static final String URL_REQUEST_WITHDRAW_DEPOSIT_LIST = App.BASE_URL + "finance/withdraw";
    private static final String URL_REQUEST_WHICH_MONTH_PERFORMANCE = App.BASE_URL + "finance/thismonthperf";
    private static final String URL_REQUEST_WHICH_MONTH_DETAIL = App.BASE_URL + "finance/monthearn261";
    private static final String URL_REQUEST_WITHDRAW_DEPOSIT_STATUS = App.BASE_URL + "finance/withdrawstate";
    private static final String URL_REQUEST_MY_WITHDREW_LIST = App.BASE_URL + "finance/mywithdraw";
    private static final String URL_REQUEST_MY_INCOME_LIST = App.BASE_URL + "finance/myincome";
    private static final String URL_REQUEST_CHECK_MONTH_SETTLEMENT = App.BASE_URL + "buser/checkmonthclear";
    private static final String URL_REQUEST_CONFIRM_WITHDRAW_DEPOSIT = App.BASE_URL + "finance/confirmwithdraw";


    private static final String URL_REQUEST_MONTH_KPI_LIST = App.BASE_URL + "bkpi/gethistorykpi";
    private static final String URL_REQUEST_MONTH_KPI_DETAIL = App.BASE_URL + "bkpi/getkpibymonth";


    private static final String URL_REQUEST_TRADE_MONTH_LIST = App.BASE_URL + "finance/getcustamount";
    private static final String URL_REQUEST_MONTH_TRADE_DETAIL = App.BASE_URL + "finance/getcusttradedetail";

    private static final String URL_REQUEST_CUSER_TRADE_MONTH_LIST = App.BASE_URL + "finance/getcustmonthtradeamount";
    private static final String URL_REQUEST_CUSER_MONTH_TRADE_DETAIL = App.BASE_URL + "finance/getcustmonthtradedetail";

    private static final String URL_REQUEST_CURRENT_MONTH_TRADE_DETAIL = App.BASE_URL + "finance/getmonthcusttradedetail"; //{date yyyy-mm kind:0, page pagesize}

    private static final String URL_REQUEST_RISK_RESERVE_LIST = App.BASE_URL + "finance/gethissecurityguard";

    private static final String URL_REQUEST_BROKER_STATUS = App.BASE_URL + "buser/getuserstatus";

    private WithdrawDepositHelper(Context cxt) {
        this.mContext = cxt;
    }

    /**
     * The null check runs inside the class lock on every call, so two threads arriving together
     * cannot create two instances.
     */
    public static WithdrawDepositHelper getInstance() {
        synchronized (WithdrawDepositHelper.class) {
            if (mInstance == null) {
                mInstance = new WithdrawDepositHelper(App.getApp());
            }
        }
        return mInstance;
    }

    /**
     * Sends no parameters of its own, only what requestURL adds; the reply's obj is the "data"
     * object, or null when it is absent or not an object.
     */
    public void requestFinanceStatus(Message reqMsg) {
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_BROKER_FINANCE_STATUS, params, reqMsg);
    }
    private Object responseFinanceStatus(JSONObject resultJObj) {
        JSONObject obj = resultJObj.optJSONObject("data");
        return obj;
    }

    /**
     * If put throws, the error is only printed and no request goes out, so reqMsg is never
     * delivered to its handler.
     */
    public void requestSendWechatAuthCode(String code, Message reqMsg) {
        try {
            final JSONObject params = new JSONObject();
            params.put("code", code);
            requestURL(URL_REQUEST_SEND_WECHAT_AUTH_CODE, params, reqMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private Object responseSendWechatAuthCode(JSONObject resultJObj) {
        JSONObject obj = resultJObj.optJSONObject("data");
        return obj;
    }

    public void requestWithdrawDepositList(Message reqMsg) {
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_WITHDRAW_DEPOSIT_LIST, params, reqMsg);
    }
    private Object responseWithdrawDepositList(JSONObject resultJObj) {
        JSONObject obj = resultJObj.optJSONObject("data");
        return obj;
    }

    /**
     * The date string is passed through unchanged under the key "date".
     */
    public void requestWithdrawStatus(String date, Message reqMsg) {
        try {
            final JSONObject params = new JSONObject();
            params.put("date", date);
            requestURL(URL_REQUEST_WITHDRAW_DEPOSIT_STATUS, params, reqMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other parameterless calls, this relies on requestURL's default parsing, so obj ends
     * up holding the "data" object of the reply.
     */
    public void requesMyIncomeList(Message reqMsg) {
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_MY_INCOME_LIST, params, reqMsg);
    }

    public void requesCheckMonthSettlement(Message reqMsg) {
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_CHECK_MONTH_SETTLEMENT, params, reqMsg);
    }
    public void requestMyWithdrewList(Message reqMsg) {
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_MY_WITHDREW_LIST, params, reqMsg);
    }

    /**
     * Uses the monthly-detail endpoint with the month passed under "date".
     */
    public void requestMonthIncomeDeatilList(String date, Message reqMsg) {
        try {
            final JSONObject params = new JSONObject();
            params.put("date", date);
            requestURL(URL_REQUEST_WHICH_MONTH_DETAIL, params, reqMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestWithdrawDepositConfirm(Message reqMsg) {
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_CONFIRM_WITHDRAW_DEPOSIT, params, reqMsg);
    }

    public void requesMyKPIList(Message reqMsg) {
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_MONTH_KPI_LIST, params, reqMsg);
    }

    /**
     * Unlike the other month queries, the month goes under the key "month", not "date".
     */
    public void requesMonthKPIDeatilInfo(String mDate, Message reqMsg) {
        try {
            final JSONObject params = new JSONObject();
            params.put("month", mDate);
            requestURL(URL_REQUEST_MONTH_KPI_DETAIL, params, reqMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void requestTradeMonthList(Message reqMsg){
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_TRADE_MONTH_LIST, params, reqMsg);
    }

    /**
     * Here the put has its own try, so the request is still sent even when adding the client id
     * fails.
     */
    public void requestCuserTradeMonthList(Message reqMsg, String clientId){
        final JSONObject params = new JSONObject();
        try {
            params.put("cust_client_id", clientId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        requestURL(URL_REQUEST_CUSER_TRADE_MONTH_LIST, params, reqMsg);
    }

    /**
     * Paging keys are "page" and "pageSize" here; requestCurrentMonthTradeDetailInfo uses
     * lowercase "pagesize" instead.
     */
    public void requestMonthTradeDetailInfo(String date, int pageIndex, int pageSize, Message reqMsg) {
        try {
            final JSONObject params = new JSONObject();
            params.put("date", date);
            params.put("page", pageIndex);
            params.put("pageSize", pageSize);
            requestURL(URL_REQUEST_MONTH_TRADE_DETAIL, params, reqMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestCuserMonthTradeDetailInfo(String date, String clientId, Message reqMsg){
        try {
            final JSONObject params = new JSONObject();
            params.put("cust_client_id", clientId);
            params.put("date", date);
            requestURL(URL_REQUEST_CUSER_MONTH_TRADE_DETAIL, params, reqMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestCurrentMonthTradeDetailInfo(String date, int page, int pagesize, Message reqMsg){
        try {
            final JSONObject params = new JSONObject();
            // The caller's date is reformatted into the YYYY_MM_MY1 style by DateUtil before it is
            // sent, and kind is fixed at 0.
            params.put("date", DateUtil.StringToString(date, DateUtil.DateStyle.YYYY_MM_MY1));
            params.put("kind", 0);
            params.put("page", page);
            params.put("pagesize", pagesize);
            requestURL(URL_REQUEST_CURRENT_MONTH_TRADE_DETAIL, params, reqMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestBrokerStatus(Message reqMsg) {
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_BROKER_STATUS, params, reqMsg);
    }

    public void requestTotalRiskReserveList(Message reqMsg){
        final JSONObject params = new JSONObject();
        requestURL(URL_REQUEST_RISK_RESERVE_LIST, params, reqMsg);
    }


    /**
     * Shared send path for every request method; reply must be a Message with a target, because
     * both callbacks write into it and call sendToTarget.
     */
    public void requestURL(final String url, final JSONObject params, final Message reply) {
        // The string is taken before NetUtil.addToken runs, so the logged request parameters are
        // the ones the caller built.
        final String reqParams = params.toString();
        NetUtil.addToken(params);
        loge("requestURL [url=" + url + ", params=" + reqParams
                + ", reply.target=" + (reply == null ? "null" : reply.getTarget()));

        App.doVolleyRequest(url, params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                loge("onRequestSuc url=" + url + ", code=" + code
                        + ", msg=" + msg + ", resultObj=" + resultJObj.toString());
                // The raw server code is always stored, so callers can tell codes apart beyond
                // plain success or failure.
                reply.arg1 = code;
                if (0 == code) {
                    log(msg);
                    // When the reply has no "data" key, obj is left as it was in the Message,
                    // normally null from obtainMessage.
                    if (resultJObj.has("data")) {
                        Object obj = responseFrom(url, resultJObj);
                        reply.obj = obj;
                    }
                    reply.arg2 = REQUEST_SUCCESS;
                    reply.sendToTarget();

                } else {
                    loge("request failed (msg=" + msg + ")" + " [url=" + url + ", reqParams=" + reqParams + "]");
                    // For a nonzero server code, obj carries the server's msg text, which the
                    // screens pass to friendlyToast.
                    reply.arg2 = REQUEST_FAILED;
                    reply.obj = msg;
                    reply.sendToTarget();

                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                loge("onRequestFail [url=" + url +"]");
                // obj is not set on a transport failure, so callers that show msg.obj get whatever
                // the Message already held.
                reply.arg1 = REQUEST_NETWORK_FAILED;
                reply.arg2 = REQUEST_FAILED;
                reply.sendToTarget();
            }
        });
    }

    /**
     * Both values must be zero; for example, a server code of 3 leaves arg1 at 3 and fails the
     * check even though arg2 is set.
     */
    public static boolean isSuccessed(int code, int status) {
        return (code == REQUEST_SUCCESS) && (status == REQUEST_SUCCESS);
    }

    public static boolean isSuccessed(Message msg) {
        return isSuccessed(msg.arg1, msg.arg2);
    }

    /**
     * True only for the pair written by onRequestFail: arg1 -1001 and arg2 -1.
     */
    public static boolean isNetworkFailed(Message msg) {
        return (REQUEST_NETWORK_FAILED == msg.arg1) && (msg.arg2 == REQUEST_FAILED);
    }

    /**
     * For the KPI history URL the whole reply, including code and msg, is returned; any URL that
     * no branch names falls through to responseOptData.
     */
    private Object responseFrom(String url, JSONObject resultJObj) {
        Object result = null;
        if (URL_REQUEST_BROKER_FINANCE_STATUS.equals(url)) {
            result = responseFinanceStatus(resultJObj);

        } else if (URL_REQUEST_BROKER_FINANCE_STATUS.equals(url)) {
            result = responseSendWechatAuthCode(resultJObj);

        }else if (URL_REQUEST_WITHDRAW_DEPOSIT_LIST.equals(url)) {
            result = responseWithdrawDepositList(resultJObj);

        }else if (URL_REQUEST_MONTH_KPI_LIST.equals(url)) {
            result = resultJObj;

        }else {
            result = responseOptData(resultJObj);
        }
        return result;
    }

    /**
     * Reached from requestURL only when "data" exists. For {"code":0,"data":{"a":1}} it returns
     * {"a":1}, and if "data" is not an object optJSONObject yields null. A null input gives a new
     * empty object instead.
     */
    private JSONObject responseOptData(JSONObject object) {
        if (object != null) {
            if (object.has("data")) {
                object = object.optJSONObject("data");
            }
        } else {
            object = new JSONObject();
        }
        return object;
    }


    /**
     * Debug-level output through Zlog.d.
     */
    private static void log(String msg) {
        if (DEBUG) {
            Zlog.d(TAG, msg);
        }
    }

    /**
     * Error-level output through Zlog.et, used for the request and response traces.
     */
    private static void loge(String msg) {
        if (DEBUG) {
            Zlog.et(TAG, msg);
        }
    }
}
