/*
 * Callback pair for network requests: onRequestSuc gets a flag, message and JSON result;
 * onRequestFail gets the VolleyError.
 */
package com.torvotra.broker.ui.base;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/*
*   统一封装请求及错误处理
* */
public interface BaseRequestListener {
    void onRequestSuc(int flag, String msg, JSONObject rs) throws JSONException;
    /**
     * 失败的Listener
    */
    void onRequestFail(VolleyError error);
}
