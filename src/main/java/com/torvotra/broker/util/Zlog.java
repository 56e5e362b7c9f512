/*
 * Forwards tagged messages to android.util.Log at debug, warning and error level; there is no
 * default tag, so every call names its own.
 */
package com.torvotra.broker.util;

import android.util.Log;

import com.torvotra.broker.app.App;

/**
 * 带 tag 的调试日志；dt/et 在消息前加上当前线程名
 */
public class Zlog {

    public static void d(String tag, String msg) {
        if (App.IS_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void dt(String tag, String msg) {
        d(tag, withThread(msg));
    }

    public static void w(String tag, String msg) {
        if (App.IS_DEBUG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (App.IS_DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void et(String tag, String msg) {
        e(tag, withThread(msg));
    }

    private static String withThread(String msg) {
        // On the main thread "loaded" becomes "[main] loaded", and a null message becomes "[main]
        // null".
        return "[" + Thread.currentThread().getName() + "] " + msg;
    }
}
