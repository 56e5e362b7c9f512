/*
 * Parses a one-month earnings reply. It reads code and msg, then takes the two amount strings from
 * the data object. Gson also maps that same data object into an EntityList of GainedWithDraw.
 */
package com.torvotra.broker.network.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvotra.broker.network.volley.IBrokerParser;
import com.torvotra.broker.ui.common.EntityList;
import com.torvotra.broker.ui.withdraw.GainedWithDraw;

import org.json.JSONObject;

public class RewardOneMonthParser implements IBrokerParser {
    public int code;
    public String msg;
    public String tradeamt;  // 佣金收益
    public String recomamt; // 推荐金额
    public EntityList<GainedWithDraw> data;
    private JSONObject response; // 响应请求

    @Override
    public void parser(JSONObject jsonObject) {
        // -99999999 is the same value as IBrokerParser.INVALID_CODE and is the result when the
        // code field is absent.
        code = jsonObject.optInt("code", -99999999);
        msg = jsonObject.optString("msg", "");
        response = jsonObject;
        if (jsonObject.has("data")) {
            JSONObject dataJSON = jsonObject.optJSONObject("data");
            // The amounts are kept as the strings that were sent. Each one defaults to "0" when
            // its key is absent.
            tradeamt = dataJSON.optString("tradeamt", "0");
            recomamt = dataJSON.optString("recomamt", "0");
            // The whole data object is given to Gson, so EntityList's fields are matched against
            // the keys of data itself.
            data = new Gson().fromJson(dataJSON.toString(), new TypeToken<EntityList<GainedWithDraw>>() {
            }.getType());

        }
    }

    @Override
    public JSONObject getResponseData() {
        return response;
    }
}
