/*
 * Base class for network interface classes. requestURL adds the shared token to the JSON params
 * and hands the POST to App's Volley helper. Subclasses reply to the requester through an Android
 * Message: arg2 is 1 on success or -1 on failure, and obj holds the result data or the error text.
 */
package com.torvotra.broker.network;

import android.os.Message;

import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.NetUtil;

import org.json.JSONObject;

/**
 * 网络接口层：请求的发送，和以 Message 回复请求方的约定
 * （msg.obj 为结果数据或失败信息，msg.arg2 为成功/失败，msg.arg1 留给子类）
 */
public abstract class NIL {

    /**
     * These are the arg2 codes that isSuccess reads back. A Message whose arg2 was never set is 0,
     * so it counts as failed.
     */
    private static final int RESPONSE_SUCCESS = 1;
    private static final int RESPONSE_FAILED = -1;

    /**
     * 组合服务地址（config.property 的 PORTFOLIO_URL）
     */
    public static String getPortfolioUrl() {
        return App.PORTFOLIO_URL;
    }

    public String getIMUrl() {
        return App.IM_URL;
    }

    /**
     * 带上公共参数（token 等）发送 POST 请求
     */
    public void requestURL(String url, JSONObject params, BaseRequestListener listener) {
        NetUtil.addToken(params);
        App.doVolleyRequest(url, params, listener);
    }

    /**
     * 子类处理请求结果
     */
    protected abstract void handleResponse(Message reply, int code, String msg, JSONObject resultJObj);

    public void responseSuccess(Message reply, Object data) {
        reply.arg2 = RESPONSE_SUCCESS;
        reply.obj = data;
        // sendToTarget delivers the Message to its Handler, so call only one of the two response
        // methods for each reply.
        reply.sendToTarget();
    }

    public void responseFailed(Message reply, String msg) {
        setFailed(reply);
        reply.obj = msg;
        reply.sendToTarget();
    }

    public void setFailed(Message reply) {
        reply.arg2 = RESPONSE_FAILED;
    }

    public static boolean isSuccess(Message msg) {
        return msg.arg2 == RESPONSE_SUCCESS;
    }
}
