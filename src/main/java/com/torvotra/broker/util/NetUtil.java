/*
 * Adds the same set of session and device fields to requests in three forms: into a JSONObject, as
 * a string map, or appended to a URL query. The fields are the token, phone, device code and type,
 * app version, user id, app type, environment and IM client id. UserInfoHelper is read on every
 * call, so the values reflect the current login state. The class also checks connectivity and
 * Wi-Fi, and can read or toggle airplane mode.
 */
package com.torvotra.broker.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

    /**
     * Key names for the code, message and data fields of a JSON response.
     */
    public static final String CODE = "code";
    public static final String MSG = "msg";
    public static final String DATA = "data";

    /**
     * 每次请求会用到的token和其他属性
     * @param object
     */
    public static void addToken(JSONObject object){
        // A put error is printed and swallowed; fields written before the failing one stay in the
        // object and the later ones are skipped.
        try {
            object.put("token", UserInfoHelper.getToken());
            object.put("mobilephone",UserInfoHelper.getMobilePhone());
            object.put("deviceCode",UserInfoHelper.getDeviceKey());
            object.put("deviceType","Android");
            object.put("appVer",UserInfoHelper.getVerCode());
            object.put("userId",UserInfoHelper.getBid());
            // appType is the number 1 here, but the string "1" in the map and in the URL query.
            object.put("appType",1);
            object.put("envType",App.ENV_TYPE);
            object.put("client_id", UserInfoHelper.getImClientId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public static Map<String, String> getToken(){
        // Mirrors addToken(JSONObject) with every value as a String; numbers are converted by
        // concatenating them with "".
        Map<String,String> object = new HashMap<String,String>();
            object.put("token", UserInfoHelper.getToken());
            object.put("mobilephone",UserInfoHelper.getMobilePhone());
            object.put("deviceCode",UserInfoHelper.getDeviceKey());
            object.put("deviceType","Android");
            object.put("appVer",UserInfoHelper.getVerCode() + "");
            object.put("userId",UserInfoHelper.getBid());
            object.put("appType","1");
            object.put("envType",App.ENV_TYPE + "");
            object.put("client_id", UserInfoHelper.getImClientId());
        return object;
    }

    public static String addToken(String url){
        StringBuffer bf = new StringBuffer(url);
        // The first field starts with "?" unless the URL already has a query; for example "a/b"
        // becomes "a/b?token=…&mobilephone=…", while "a/b?x=1" becomes "a/b?x=1&token=…".
        if(url.contains("?"))
            bf.append("&token=" + UserInfoHelper.getToken());
        else
            bf.append("?token=" + UserInfoHelper.getToken());
        bf.append("&mobilephone=" + UserInfoHelper.getMobilePhone());
        bf.append("&deviceCode=" + UserInfoHelper.getDeviceKey());
        bf.append("&deviceType=Android");
        bf.append("&appVer=" + UserInfoHelper.getVerCode());
        bf.append("&userId=" + UserInfoHelper.getBid());
        bf.append("&appType=1");
        bf.append("&envType=" + App.ENV_TYPE);
        bf.append("&client_id=" + UserInfoHelper.getImClientId());
        return bf.toString();
    }

    public static final boolean goodNet() {
        ConnectivityManager manager = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = manager.getActiveNetworkInfo();
        // True when an active network exists and reports itself available; this does not test
        // whether a server is reachable.
        return networkinfo != null && networkinfo.isAvailable();
    }

    /**
     * @return true为wifi，false为其他
     */
    public static final boolean isWifi(){
        ConnectivityManager manager = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the type is -1, which never equals TYPE_WIFI, so the result is
        // false.
        int type = manager != null ? (manager.getActiveNetworkInfo() != null ? manager.getActiveNetworkInfo().getType() : -1 ) : 0;
        return type == ConnectivityManager.TYPE_WIFI;
    }

    public static final class AirPlaneMode {
        /**
         * 返回飞行模式是否打开
         *
         * @param context
         * @return
         */
        public static boolean isInAirPlaneMode(Context context) {
            // A missing setting is printed and treated as off.
            boolean isOn = false;
            ContentResolver contentResolver = context.getContentResolver();
            try {
                if (Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON) == 1) {
                    isOn = true;
                } else {
                    isOn = false;
                }
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return isOn;
        }

        /**
         * 参数为true,打开飞行模式;反之,关闭飞行模式
         *
         * @param context
         * @param enabled
         */
        public static final void setAirPlaneModeEnabled(Context context, boolean enabled) {
            try {
                // If writing the setting throws SecurityException, the user is sent to the
                // airplane-mode settings screen instead.
                Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);

                // Post the intent
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                // The broadcast tells listeners the new state under the "state" extra.
                intent.putExtra("state", enabled);
                context.sendBroadcast(intent);
            } catch (SecurityException e) {
                Intent settings = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                // NEW_TASK lets a non-activity context start the settings screen.
                settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(settings);
            }

        }
    }
}
