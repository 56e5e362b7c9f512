/*
 * Reads a broker JSON response into two code/message pairs after the base parser has run. The
 * top-level "code" and "msg" are returned by getCode and getMsg. The nested data object's "err_no"
 * and "err_msg" are returned by getResultCode and getResultInfo.
 */
package com.torvotra.broker.im.contacts;

import com.torvotra.broker.network.parser.BaseBrokerParser;

import org.json.JSONObject;

public class AddFriendParser extends BaseBrokerParser {

    private String resultInfo = "";

    public String getResultInfo() {
        return resultInfo;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Stays -1 only when parser gets no data object; once "data" is present, optInt returns 0 for
     * a missing "err_no".
     */
    private int resultCode = -1;

    private int errorCode = -1;
    private String errorInfo = "";

    @Override
    public void parser(JSONObject jsonObject) {
        super.parser(jsonObject);

        if (jsonObject != null) {
            // For any non-null object, a missing "code" gives 0 and a missing "msg" gives an empty
            // string, so the -1 and empty defaults remain only on null input.
            errorCode = jsonObject.optInt("code");
            errorInfo = jsonObject.optString("msg");
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {

                try {
                    resultCode = data.optInt("err_no");
                    resultInfo = data.optString("err_msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public int getCode() {
        return errorCode;
    }

    public String getMsg() {
        return errorInfo;
    }
}
