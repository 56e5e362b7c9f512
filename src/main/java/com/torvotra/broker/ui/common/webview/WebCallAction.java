/*
 * Handler contract for native calls from web pages, plus the action codes that select a handler.
 * Each handler receives the whole decoded JSON payload.
 */
package com.torvotra.broker.ui.common.webview;

import org.json.JSONObject;

/**
 * WebViewCall的参数接口
 */
public interface WebCallAction {

    int ACTION_URL_NORMAL = 0;                      // 普通跳转
    int ACTION_BROKER = 1;                          // 经纪人两融申请
    int ACTION_IMASTER = 2;                         // 证券宝申请
    int ACTION_TRADE_AMOUNT = 3;                    // 营业部加减仓记录
    int ACTION_SHARE = 4;                           // 分享
    /**
     * Pages do not send this code; BrokerWebView uses it for tel: links, with the link under the
     * url key.
     */
    int ACTION_PHONE_CALL = 1001;                   // 拨打电话
    int ACTION_BROKER_ATTACH = 13;                  //经纪人通知
    int ACTION_RECOMMEND_QRCODE = 14;               //经纪人邀请二维码
    int ACTION_RECOMMEND_LIST = 15;                 //经纪人邀请列表
    int ACTION_RECOMMEND = 16;                      //经纪人邀请某个人
    int ACTION_OPEN_PDF = 23;                       //打开pdf
    /**
     * BrokerWebView also selects this code when a payload has code 91 and no action.
     */
    int ACTION_SET_INVITE_CODE = 1000;              // 设置邀请码
    int ACTION_CONFIRM_COMPLAINT_REWORD_NOTICE = 24 ;   //确认金控信投诉奖励说明

    int ACTION_FUTURES_BROKER_ATTACH = 50;         //催办期货居间经纪人
    int ACTION_FUTURES_BROKER_MANAGE = 51;         //期货经纪人管理

    int ACTION_REMOTE_INTERVIEW_CONFIRM = 333;        // 确认远程面签
    /**
     * Negative codes are valid map keys; BrokerWebView treats only -1 as "no action".
     */
    int ACTION_REMOTE_INTERVIEW_UNCONFIRM = -333;     // 取消远程面签

    void handleWebAction(JSONObject json);
}
