/*
 * Registers or removes this device's push installation ID with the broker server. bind and unBind
 * each build the same JSON body (user ID, installation ID and the Android device type), add the
 * auth token, and post it to their own endpoint through the app's Volley helper. Results only
 * produce log lines, plus a short toast when the server replies with code 0. A single lazily
 * created instance is handed out by getInstance.
 */
package com.torvotra.broker.ui.push;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.avos.avoscloud.AVInstallation;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册/解绑推送设备
 */
public class Push2BrokerHelper {
    private static final boolean DEBUG = true;
    private static final String URL_REQUEST_BIND_INSTALLATION_ID_BROKER_SERVER
            = App.BASE_URL + "syspushtoken/registerdevice";
    private static final String URL_REQUEST_UNBIND_INSTALLATION_ID_BROKER_SERVER
            = App.BASE_URL + "syspushtoken/exitdevice";

    private static final String TAG = Push2BrokerHelper.class.getSimpleName();
    private static Push2BrokerHelper instance = null;

    /**
     * Codes sent as device_type; both bind and unBind send the Android value.
     */
    public static final int DEVICE_TYPE_IOS = 1;
    public static final int DEVICE_TYPE_ANDROID = 2;

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static Push2BrokerHelper getInstance() {
        if (instance == null) {
            instance = new Push2BrokerHelper();
        }
        return instance;
    }

    private Push2BrokerHelper() {
    }

    /**
     * 绑定
     */
    public void bind() {
        JSONObject params = new JSONObject();
        try {
            // A JSONException here is only printed, so the request is still sent with whatever
            // fields were added before the failure.
            params.put("user_id", UserInfoHelper.getBid());
            params.put("device_id", AVInstallation.getCurrentInstallation().getInstallationId());
            params.put("device_type", DEVICE_TYPE_ANDROID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(params);

        App.doVolleyRequest(URL_REQUEST_BIND_INSTALLATION_ID_BROKER_SERVER, params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                loge("onRequestSuc url=" + URL_REQUEST_BIND_INSTALLATION_ID_BROKER_SERVER + ", code=" + code + ", msg="
                        + msg + ", resultObj=" + resultJObj.toString());
                // Code 0 in the server reply marks success; any other code is logged as a failure
                // and nothing is retried.
                if (code == 0) {
                    loge("onRequestSuc bind installationID success.");
                    Toast.makeText(App.getApp(), "绑定成功2", Toast.LENGTH_SHORT).show();
                } else {
                    loge("onRequestSuc bind installationID failed.");
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                // Transport errors are only logged with the URL; the error object itself is not
                // inspected.
                loge("onRequestFail [url=" + URL_REQUEST_BIND_INSTALLATION_ID_BROKER_SERVER + "]");
            }
        });
    }

    /**
     * 解绑
     */
    public void unBind() {
        // Builds the same body as bind field for field; only the endpoint, the log text and the
        // toast differ.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", UserInfoHelper.getBid());
            params.put("device_id", AVInstallation.getCurrentInstallation().getInstallationId());
            params.put("device_type", DEVICE_TYPE_ANDROID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetUtil.addToken(params);

        App.doVolleyRequest(URL_REQUEST_UNBIND_INSTALLATION_ID_BROKER_SERVER, params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject resultJObj) {
                loge("onRequestSuc url=" + URL_REQUEST_UNBIND_INSTALLATION_ID_BROKER_SERVER + ", code=" + code + ", msg="
                        + msg + ", resultObj=" + resultJObj.toString());
                if (code == 0) {
                    loge("onRequestSuc unbind installationID success.");
                    Toast.makeText(App.getApp(), "解绑成功2", Toast.LENGTH_SHORT).show();
                } else {
                    loge("onRequestSuc unbind installationID failed.");
                }
            }

            @Override
            public void onRequestFail(VolleyError error) {
                loge("onRequestFail [url=" + URL_REQUEST_UNBIND_INSTALLATION_ID_BROKER_SERVER + "]");
            }
        });
    }

    /**
     * Debug-level logger; the callbacks above log through loge instead.
     */
    private static void log(String msg) {
        Zlog.d(TAG, msg);
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }
}
