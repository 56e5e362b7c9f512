/*
 * Forwards messages to android.util.Log at debug, info, warning and error level under a default
 * tag or a caller's tag; h sends network messages to a separate tag so they can be filtered apart.
 */
package com.torvotra.broker.util;

import android.util.Log;

import com.torvotra.broker.app.App;

/**
 * 调试日志，仅在 App.IS_DEBUG 时输出
 */
public class XLog {

    private static final String TAG = "KingBroker";
    private static final String TAG_HTTP = "KingBroker_http";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (App.IS_DEBUG) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        if (App.IS_DEBUG) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (App.IS_DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (App.IS_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * 网络请求与结果
     */
    public static void h(String msg) {
        if (App.IS_DEBUG) {
            // Logged at info level under TAG_HTTP.
            Log.i(TAG_HTTP, String.valueOf(msg));
        }
    }
}
