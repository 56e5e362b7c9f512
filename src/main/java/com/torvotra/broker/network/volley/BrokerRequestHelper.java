/*
 * Single shared entry point that builds BrokerRequests and adds them to Volley queues.
 * Asynchronous GET and POST calls share one lazily created queue and report through a
 * BrokerRequestListener that wraps the UI callback. The blocking call uses a second queue and a
 * RequestFuture. Token POSTs add the token to the body through NetUtil.addToken, while the NoToken
 * variant sends the body as given. cancelRequest acts only on the asynchronous queue, matching
 * requests by their URL tag.
 */
package com.torvotra.broker.network.volley;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.torvotra.broker.app.App;
import com.torvotra.broker.util.NetUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public enum BrokerRequestHelper {
    SINGLETON;
    private RequestQueue volleyQueue;
    /**
     * Second queue, used only by sendSyncGETRequest.
     */
    private RequestQueue syncVolleyQueue;

    /**
     * Created on first use from the application context, so App must already be set up by then.
     */
    private RequestQueue getVolleyQueue() {
        if (volleyQueue == null) {
            volleyQueue = Volley.newRequestQueue(App.getApp().getApplicationContext());
        }
        return volleyQueue;
    }

    private RequestQueue getSyncVolleyQueue() {
        if (syncVolleyQueue == null) {
            syncVolleyQueue = Volley.newRequestQueue(App.getApp().getApplicationContext());
        }
        return syncVolleyQueue;
    }

    /**
     * No body is passed, so BrokerRequest picks GET and no token is added.
     */
    protected BrokerRequest getRequestForGet(String url, IBrokerParser dataParser,
                                             BrokerRequestUiCallback<IBrokerParser> uiCallback) {
        BrokerRequestListener listener = new BrokerRequestListener(uiCallback);
        BrokerRequest request = new BrokerRequest(url, null, dataParser, listener, listener);
        return request;
    }

    protected BrokerRequest getRequestForSync(String url, JSONObject postData,
                                              IBrokerParser dataParser, RequestFuture<IBrokerParser> uiCallback) {
        // A body is always supplied, created empty if null, so the two-argument BrokerRequest
        // constructor picks POST and the body carries the token. The future serves as both the
        // success listener and the error listener.
        if (postData == null) {
            postData = new JSONObject();
        }
        NetUtil.addToken(postData);

        BrokerRequest request = new BrokerRequest(url, postData, dataParser, uiCallback, uiCallback);
        return request;
    }


    protected BrokerRequest getRequestForPost(String url, JSONObject postData,
                                              IBrokerParser dataParser, BrokerRequestUiCallback<IBrokerParser> uiCallback) {
        BrokerRequestListener listener = new BrokerRequestListener(uiCallback);
        if (postData == null) {
            postData = new JSONObject();
        }
        NetUtil.addToken(postData);

        BrokerRequest request =
                new BrokerRequest(Request.Method.POST, url, postData, dataParser, listener, listener);
        return request;
    }

    /**
     * 创建不带token的Post请求
     */
    protected BrokerRequest getRequestForPostNoToken(String url, JSONObject postData,
                                                     IBrokerParser dataParser, BrokerRequestUiCallback<IBrokerParser> uiCallback) {
        BrokerRequestListener listener = new BrokerRequestListener(uiCallback);
        BrokerRequest request =
                new BrokerRequest(Request.Method.POST, url, postData, dataParser, listener, listener);
        return request;
    }

    public void sendGETRequest(String url, IBrokerParser dataParser,
                               BrokerRequestUiCallback<IBrokerParser> uiCallback) {
        getVolleyQueue().add(getRequestForGet(url, dataParser, uiCallback));
    }

    public void sendPostRequest(String url, JSONObject postData, IBrokerParser dataParser,
                                BrokerRequestUiCallback<IBrokerParser> uiCallback) {
        // Logged only when App.IS_DEBUG is true, and before the token is added, so the token does
        // not appear in this line.
        loge("request:" + url + ":" + (postData == null ? "" : postData.toString()));
        getVolleyQueue().add(getRequestForPost(url, postData, dataParser, uiCallback));
    }

    public void sendPostRequestNoToken(String url, JSONObject postData, IBrokerParser dataParser,
                                       BrokerRequestUiCallback<IBrokerParser> uiCallback) {
        loge("request:" + url + ":" + (postData == null ? "" : postData.toString()));
        getVolleyQueue().add(getRequestForPostNoToken(url, postData, dataParser, uiCallback));
    }

    /**
     * 同步请求
     */
    public IBrokerParser sendSyncGETRequest(String url, JSONObject postData, IBrokerParser dataParser) {
        RequestFuture<IBrokerParser> future = RequestFuture.newFuture();
        getSyncVolleyQueue().add(getRequestForSync(url, postData, dataParser, future));
        IBrokerParser parser = null;
        try {
            // Blocks the calling thread for up to 15 seconds, so it must not be called on the main
            // thread, where Volley delivers responses.
            parser = future.get(15, TimeUnit.SECONDS); // this will block
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
        }
        // Returns null on interruption, on timeout or on a request error such as ParseError.
        // Callers must check for null before reading any fields.
        return parser;
    }

    public void cancelRequest(final String tag) {
        // Cancels each request on the asynchronous queue whose tag equals the given string.
        // BrokerRequest tags are the URL without the time parameter, and the sync queue is not
        // touched.
        getVolleyQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
    }

    /**
     * Both log methods write at error level, and only when App.IS_DEBUG is true.
     */
    public void loge(String msg) {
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
