/*
 * Parses a share recommendation reply whose data object holds up to two products, under the keys
 * "0" and "1", plus an emergency status. Each product becomes a RecommendInfo. The same product
 * JSON, tagged with isEmergency, is collected into an array and cached in preferences.
 * getLastRecommendInfo can rebuild the list from that cache later, and clearRecommendInfo
 * overwrites it. status must be read before setProduct runs, because each product copies it.
 */
package com.torvotra.broker.network.parser;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvotra.broker.bean.RecommendInfo;
import com.torvotra.broker.network.volley.IBrokerParser;
import com.torvotra.broker.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareProductResultParser implements IBrokerParser {
    /**
     * Preferences key under which the last product array is cached as JSON text.
     */
    public static final String PREFERENCE_KEY_RECOMMEND_INFO = "share_info";
    public int code; //服务器返回状态码
    public String msg; // 服务返回的状态信息
    public List<RecommendInfo> products; // 推荐的商品链表信息
    public int status; //服务器是否返回紧急推荐状态
    private JSONObject response; // 请求的结果

    @Override
    public void parser(JSONObject result) {
        response = result;
        code = result.optInt("code", -99999999);
        msg = result.optString("msg", "");
        JSONObject jsonObject = result.optJSONObject("data");
        if (null != jsonObject) {
            // products is recreated only when data is an object. Otherwise it keeps its earlier
            // value, which is null on a fresh parser.
            products = new ArrayList<RecommendInfo>(2);
            status = jsonObject.optInt("status", 0); // 缺省状态为0
            JSONArray array = new JSONArray();
            // Product "0" is always added before "1", and a missing key is skipped, so products
            // can hold 0, 1 or 2 entries. If both keys are missing, the cache is still written,
            // with the value "[]".
            setProduct(jsonObject.optJSONObject("0"), array);
            setProduct(jsonObject.optJSONObject("1"), array);

            // 保存数据
            saveLastRecommendInfo(array.toString());
        }
    }

    @Override
    public JSONObject getResponseData() {
        return response;
    }

    /**
     * 将json数据添加到链表中
     */
    private void setProduct(JSONObject pro, JSONArray array) {
        // 如果pro为null则忽略
        if (pro != null) {
            // If Gson cannot map a product, that product is skipped and the other one is not
            // affected.
            try {
                Gson gson = new Gson();
                RecommendInfo rec = gson.fromJson(pro.toString(), RecommendInfo.class);
                rec.isEmergency = status;
                products.add(rec);
                // isEmergency is also written into the source JSON, so the cached copy that
                // getLastRecommendInfo reads back carries the status.
                pro.put("isEmergency", status);
                array.put(pro);
            } catch (Exception e) {
                // ignore exception
            }
        }
    }

    private void saveLastRecommendInfo(String infoString) {
        // The cached text is read first so that the preference is written only when the new array
        // text differs. An identical reply causes no write.
        String lastInfo = PreferencesUtil.getString(PREFERENCE_KEY_RECOMMEND_INFO, null);
        // 只有数据不为空且与本地保存的数据不同时才保存
        if (infoString != null && !infoString.equals(lastInfo)) {
            PreferencesUtil.putString(PREFERENCE_KEY_RECOMMEND_INFO, infoString);
        }
    }

    /**
     * 清理上次获得的推荐信息
     */
    public static void clearRecommendInfo() {
        PreferencesUtil.putString(PREFERENCE_KEY_RECOMMEND_INFO, null);
    }

    /**
     * 读取上次分享的详细信息
     */
    public static List<RecommendInfo> getLastRecommendInfo() {
        String infoString = PreferencesUtil.getString(PREFERENCE_KEY_RECOMMEND_INFO, null);
        List<RecommendInfo> infos = null;
        // A missing or empty cache returns null rather than an empty list. Text that is not a JSON
        // array is logged and also yields null.
        if (!TextUtils.isEmpty(infoString)) {
            try {
                JSONArray array = new JSONArray(infoString);
                infos =
                        new Gson().fromJson(array.toString(),
                                new TypeToken<List<RecommendInfo>>() {
                                }.getType());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return infos;
    }
}
