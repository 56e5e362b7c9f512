/*
 * Contract that every reply parser follows: parser reads a reply into fields, and getResponseData
 * returns the raw JSON.
 */
package com.torvotra.broker.network.volley;

import org.json.JSONObject;

public interface IBrokerParser {
    /**
     * Default code that several parsers use when a reply has no code field.
     */
    public static final int INVALID_CODE = -99999999;
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MSG = "msg";

    /**
     * 解析服务器返回的json数据
     */
    public void parser(JSONObject result);

    public JSONObject getResponseData();
}
