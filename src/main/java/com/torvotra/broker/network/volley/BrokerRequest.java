/*
 * Sends a Volley JSON request whose body is the given JSON object's text, decodes the response as
 * JSON and hands it to a caller-supplied parser, which is then delivered to the listener as the
 * result. Headers live in one map that the constructor seeds with the user agent and setCookie can
 * extend before queuing; caching is turned off.
 */
package com.torvotra.broker.network.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.torvotra.broker.app.App;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BrokerRequest extends JsonRequest<IBrokerParser> {

    /**
     * Filled in place by parseNetworkResponse and returned as the success value, so one parser
     * instance serves one request.
     */
    private IBrokerParser responseDataParser;
    private HashMap<String, String> mHeaders = new HashMap<String, String>();
    private String url;

    public BrokerRequest(int method, String url, JSONObject requestData, IBrokerParser dataParser,
                         Response.Listener<IBrokerParser> listener, Response.ErrorListener errorListener) {
        // Appends the current time so each sent URL differs: "a/b" becomes "a/b?time=…", while
        // "a/b?x=1" becomes "a/b?x=1&time=…".
        super(method, url + (url.contains("?") ? "&" : "?") + "time=" + System.currentTimeMillis(),
                requestData == null ? null : requestData.toString(), listener, errorListener);
        responseDataParser = dataParser;
        this.url = url;
        setUserAgent(App.getUserAgent());
        // The tag uses the URL without the time suffix, so requests to the same address share a
        // tag.
        this.setTag(url);
        //不缓存数据
        this.setShouldCache(false);
    }

    /**
     * 设置cookie
     */

    public void setCookie(String cookie) {
        mHeaders.put("Cookie", cookie);
    }

    /**
     * 设置UA
     */
    public void setUserAgent(String ua) {
        mHeaders.put("User-Agent", ua);
    }


    /**
     * 添加header
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    public BrokerRequest(String url, JSONObject requestData, IBrokerParser dataParser,
                         Response.Listener<IBrokerParser> listener, Response.ErrorListener errorListener) {
        // A null body means GET; any body, even an empty object, means POST.
        this(requestData == null ? Method.GET : Method.POST, url, requestData, dataParser,
                listener, errorListener);
    }

    @Override
    protected Response<IBrokerParser> parseNetworkResponse(NetworkResponse response) {
        // 解析json
        Response<IBrokerParser> result;
        try {
            // Falls back to UTF-8 when the response headers name no charset.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            JSONObject jsonObject = new JSONObject(jsonString);
            responseDataParser.parser(jsonObject);
            result = Response.success(responseDataParser, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    public void loge(String msg) {
        // Writes only when App.IS_DEBUG is true.
        if (App.IS_DEBUG) {
            Log.e("NetworkRequest", msg);
        }
    }

    public void logd(String msg) {
        if (App.IS_DEBUG) {
            Log.e("NetworkRequest", msg);
        }
    }
}
