/*
 * Parses a reply whose data object holds a total money value and a list array. Gson turns the list
 * into RecommendState beans. A null reply leaves every field untouched.
 */
package com.torvotra.broker.network.parser;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvotra.broker.bean.RecommendState;
import com.torvotra.broker.network.volley.IBrokerParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendStateParser implements IBrokerParser {

    public int code; // 返回的状态码
    public String msg; // 返回的消息
    public double money; // 总金额
    public List<RecommendState> datas;
    private JSONObject response; // 响应请求

    @Override
    public void parser(JSONObject result) {
        if (result != null) {
            // A missing code becomes -1 and a missing msg becomes an empty string. A reply without
            // a data object leaves money at 0 and datas null on a fresh parser.
            code = result.optInt("code", -1);
            msg = result.optString("msg", "");
            response = result;
            JSONObject jsonObject = result.optJSONObject("data");
            if (null != jsonObject) {
                money = jsonObject.optDouble("money", 0);
                JSONArray listArray = jsonObject.optJSONArray("list");
                // The list is turned back into text so that Gson can map it to
                // List<RecommendState> through the TypeToken's generic type.
                datas = new Gson().fromJson(listArray.toString(), new TypeToken<List<RecommendState>>() {
                }.getType());
            }
        }
    }

    @Override
    public JSONObject getResponseData() {
        return response;
    }
}
