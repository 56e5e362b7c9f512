/*
 * A parser that copies the response's top-level "code" and "msg" into fields after the base
 * parsing.
 */
package com.torvotra.broker.im.friends;

import com.torvotra.broker.network.parser.BaseBrokerParser;

import org.json.JSONObject;

public class FriendApplyParser extends BaseBrokerParser {

    /**
     * Stays -1 until parser() gets a non-null object. After that, a missing "code" reads as 0,
     * because optInt defaults to 0.
     */
    private int errorCode = -1;
    private String errorInfo = "";

    public FriendApplyParser() {

    }

    @Override
    public void parser(JSONObject json) {
        super.parser(json);
        if (json != null) {
            errorCode = json.optInt("code");
            errorInfo = json.optString("msg");
        }

    }

    public int getCode() {
        return errorCode;
    }

    public String getMsg() {
        return errorInfo;
    }
}
