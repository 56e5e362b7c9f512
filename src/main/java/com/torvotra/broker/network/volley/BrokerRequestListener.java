/*
 * Connects Volley's success and error callbacks to a BrokerRequestUiCallback, dismissing any
 * loading dialog first in both cases.
 */
package com.torvotra.broker.network.volley;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;

import org.json.JSONObject;

public class BrokerRequestListener implements Response.Listener<IBrokerParser>,
        Response.ErrorListener {

    private BrokerRequestUiCallback<IBrokerParser> uiCallback;

    public BrokerRequestListener(BrokerRequestUiCallback<IBrokerParser> uiCallback) {

        this.uiCallback = uiCallback;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        UIUtil.dismissLoadingDialog();
        // Every network or parse failure shows the same generic toast, whatever the error.
        UIUtil.toastShort(App.getApp(), "网络连接异常，请稍后再试。");
        ErrorMsg ms = new ErrorMsg();
        // Only the error's message is copied; code stays 0.
        ms.message = volleyError.getMessage();
        if (this.uiCallback != null) {
            this.uiCallback.onRequestFailed(ms);
        }
    }

    @Override
    public void onResponse(IBrokerParser response) {
        UIUtil.dismissLoadingDialog();
        JSONObject data = response.getResponseData();
        if (data != null) {
            if (App.IS_DEBUG) {
                XLog.e(data.toString());
            }
            // A reply reaches onRequestSuccessful only if it has response data and App.filterCode
            // accepts it. Otherwise the UI callback gets neither a success nor a failure call.
            if (App.getApp().filterCode(data)) {
                if (uiCallback != null) {
                    uiCallback.onRequestSuccessful(response);
                }
            }
        }
    }
}
