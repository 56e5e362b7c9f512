/*
 * Builds JSON request bodies for portfolio work and posts each one through the inherited
 * requestURL to a path under getPortfolioUrl() or getIMUrl(). The work covers listing a user's
 * portfolios, following or unfollowing one, listing or reading a group's portfolios, setting a
 * group's portfolio and fetching share content. Each public method takes a caller-supplied Message
 * and an anonymous BaseRequestListener. On a zero result code the listener parses the reply and
 * passes the result to responseSuccess with that Message; otherwise it passes the server's msg to
 * responseFailed. Network errors in most methods mark the Message with setFailed and send it to
 * its target. One shared instance comes from getInstance.
 */
package com.torvotra.broker.ui.portfolio;

import android.os.Message;

import com.android.volley.VolleyError;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.portfolio.beans.Portfolio;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组合相关网络请求管理类
 *
 */

public class PortfolioNetManager extends NIL {
    /**
     * Single shared instance, created lazily by getInstance and reused by every caller afterwards.
     */
    private static PortfolioNetManager mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PortfolioNetManager getInstance() {
        if (mInstance == null) {
            mInstance = new PortfolioNetManager();
        }
        return mInstance;
    }

    /**
     * The body is empty, so this hook does nothing here; each request below handles its reply in
     * its own listener instead.
     */
    @Override
    protected void handleResponse(Message reply, int code, String msg, JSONObject resultJObj) {
    }

    /**
     * 加载谁的组合列表
     *
     * @param reqMsg
     */
    public void loadWhosePortfolioList(final Message reqMsg, final String whoseId) {
        // A null, empty or whitespace-only id sends no request, and reqMsg is never sent, so the
        // caller gets no reply at all.
        if (!StringUtil.isTrimEmpty(whoseId)) {
            JSONObject jo = new JSONObject();
            // This is the only request in this class whose body goes through NetUtil.addToken.
            NetUtil.addToken(jo);
            try {
                // JSONObject.put throws only for a null key or a non-finite number, so this empty
                // catch is not expected to run for a String value.
                jo.put("owner", whoseId);
            } catch (Exception e) {
            }

            // Posts the owner id to portfolio/listmine under the portfolio base URL.
            requestURL(getPortfolioUrl() + "portfolio/listmine", jo, new BaseRequestListener() {
                @Override
                public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                    // Success needs both a zero code and a data key. A zero code without data is
                    // reported through responseFailed with the server msg.
                    if (code == 0 && resultJObj.has("data")) {
                        JSONArray dataArr = resultJObj.optJSONArray("data");
                        List<Portfolio> portfolioList = new ArrayList<>();
                        // optJSONObject returns null for entries that are not objects, and those
                        // are skipped. For example, a data array of [obj, null, obj] gives a list
                        // of two portfolios.
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject portfolioJsonObj = dataArr.optJSONObject(i);
                            if (portfolioJsonObj != null) {
                                Portfolio portfolio = Portfolio.formJSONObject(portfolioJsonObj);
                                portfolioList.add(portfolio);
                            }
                        }
                        // The list, which may be empty, is the result carried by reqMsg.
                        responseSuccess(reqMsg, portfolioList);
                    } else {
                        responseFailed(reqMsg, msg);
                    }
                }

                @Override
                public void onRequestFail(VolleyError error) {
                    // The VolleyError itself is dropped; the caller only sees reqMsg marked as
                    // failed.
                    setFailed(reqMsg);
                    reqMsg.sendToTarget();
                }
            });
        }
    }

    /**
     * 关注或取消关注配置方案
     *
     * @param reqMsg
     * @param isAttentionTo
     * @param portfolio
     */
    public void attentionToPortfolio(final Message reqMsg, final boolean isAttentionTo, Portfolio portfolio) {
        // The flag picks the endpoint: true posts to addfavourite, false posts to deletefavourite.
        // The body is the same in both cases.
        String baseUrl;
        if (isAttentionTo) {
            baseUrl = "portfolio/addfavourite";
        } else {
            baseUrl = "portfolio/deletefavourite";
        }

        JSONObject jo = new JSONObject();
        try {
            // The portfolio is identified by its symbol and its owner, and the owner is sent under
            // the client_id key.
            jo.put("symbol", portfolio.symbol);
            jo.put("client_id", portfolio.owner);
        } catch (Exception e) {
        }
        requestURL(getPortfolioUrl() + baseUrl, jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                if (code == 0) {
                    // The result object is the isAttentionTo flag itself, so the handler can tell
                    // whether a follow or an unfollow succeeded.
                    responseSuccess(reqMsg, isAttentionTo);
                } else {
                    responseFailed(reqMsg, msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                setFailed(reqMsg);
                reqMsg.sendToTarget();
            }
        });
    }

    /**
     * 根据群ID获取组合列表
     *
     * @param reqMsg
     * @param mGroupId
     */
    public void loadPortfolioListByGroupId(final Message reqMsg, String mGroupId) {
        // A blank group id sends nothing and leaves reqMsg unsent.
        if (!StringUtil.isTrimEmpty(mGroupId)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("gid", mGroupId);
            } catch (Exception e) {
            }
            // This request goes to the IM base URL, not the portfolio one.
            requestURL(getIMUrl() + "group/memberportfolios", jo, new BaseRequestListener() {
                @Override
                public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                    if (code == 0 && resultJObj.has("data")) {
                        JSONArray dataArr = resultJObj.optJSONArray("data");
                        List<Portfolio> groupPortfolioList = new ArrayList<>();
                        // Each data entry stands for one group member, and its gnick is copied
                        // onto every portfolio in its portfolios array. This flattens all members
                        // into one list. For example, two members holding 2 and 1 portfolios give
                        // three items, each tagged with its member's gnick.
                        for (int i = 0; i < dataArr.length(); i++) {
                            JSONObject myPortfolio = dataArr.optJSONObject(i);
                            String gnick = myPortfolio.optString("gnick");
                            JSONArray myPortfolioJsonArr = myPortfolio.optJSONArray("portfolios");
                            // A member whose portfolios array is missing or empty adds nothing to
                            // the list.
                            if (myPortfolioJsonArr != null && myPortfolioJsonArr.length() > 0) {
                                for (int j = 0; j < myPortfolioJsonArr.length(); j++) {
                                    Portfolio portfolio = Portfolio.formJSONObject(myPortfolioJsonArr.optJSONObject(j));
                                    portfolio.gnick = gnick;
                                    groupPortfolioList.add(portfolio);
                                }
                            }
                        }
                        responseSuccess(reqMsg, groupPortfolioList);
                    } else {
                        responseFailed(reqMsg, msg);
                    }
                }

                @Override
                public void onRequestFail(VolleyError error) {
                    setFailed(reqMsg);
                    reqMsg.sendToTarget();
                }
            });
        }
    }

    /**
     * 根据群ID获取组合
     *
     * @param reqMsg
     * @param groupId
     */
    public void loadPortfolioByGroupId(final Message reqMsg, String groupId) {
        if (!StringUtil.isTrimEmpty(groupId)) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("gid", groupId);
            } catch (Exception e) {
            }
            requestURL(getIMUrl() + "group/getfolio", jo, new BaseRequestListener() {
                @Override
                public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                    // responseSuccess is reached only when the code is zero and data is a JSON
                    // object. Every other case falls through to responseFailed below.
                    if (code == 0) {
                        JSONObject resObj = resultJObj.optJSONObject("data");
                        if (resObj != null) {
                            Portfolio portfolio = null;
                            // A Portfolio is built only when symbol, name and total_gain are all
                            // present. Otherwise success is still reported, with a null portfolio.
                            if (resObj.has("symbol") && resObj.has("name") && resObj.has("total_gain")) {
                                portfolio = new Portfolio();
                                portfolio.symbol = resObj.optString("symbol");
                                portfolio.name = resObj.optString("name");
                                portfolio.total_gain = resObj.optDouble("total_gain");
                            }

                            // arg1 carries the creater flag as 1 or 0, and is 0 when the field is
                            // absent. It is set before responseSuccess so that it travels with the
                            // result.
                            reqMsg.arg1 = resObj.optBoolean("creater", false) ? 1 : 0;
                            responseSuccess(reqMsg, portfolio);
                            // Returns early so the failure call below is not also made.
                            return;
                        }
                    }
                    responseFailed(reqMsg, msg);
                }

                @Override
                public void onRequestFail(VolleyError error) {
                }
            });
        }
    }

    /**
     * 设置群组合
     *
     * @param reqMsg
     * @param groupId
     */
    public void setGroupPortfolio(final Message reqMsg, String groupId, String symbol) {
        // Unlike the other group calls, blank input here gets an immediate failed reply instead of
        // silence.
        if (StringUtil.isTrimEmpty(groupId) || StringUtil.isTrimEmpty(symbol)) {
            setFailed(reqMsg);
            reqMsg.sendToTarget();
            return;
        }

        JSONObject jo = new JSONObject();
        try {
            jo.put("gid", groupId);
            jo.put("type", 5);
            jo.put("content", symbol); // 组合代码
        } catch (Exception e) {
        }
        requestURL(getIMUrl() + "group/updategroup", jo, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                if (code == 0) {
                    // The server's msg string is the success result.
                    responseSuccess(reqMsg, msg);
                } else {
                    responseFailed(reqMsg, msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                setFailed(reqMsg);
                reqMsg.sendToTarget();
            }
        });
    }

    /**
     * 获取分享到微信的内容
     */
    public void getShareContent(final Message reqMsg, int shareType) {
        // share_type is passed through from the caller unchanged.
        JSONObject params = new JSONObject();
        try {
            params.put("share_type", shareType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String requestUrl = getIMUrl() + "friend/sharetoweixin";

        requestURL(requestUrl, params, new BaseRequestListener() {

            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                if (code == 0) {
                    JSONObject data = resultJObj.optJSONObject("data");
                    // The result is the data object, or null when the reply has no data object.
                    responseSuccess(reqMsg, data);
                } else {
                    responseFailed(reqMsg, msg);
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {

            }
        });
    }
}
