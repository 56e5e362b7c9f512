/*
 * Reads and writes typed values in the app's default SharedPreferences, fetched through
 * App.getApp() on every call, so no instance is kept here. Writes use apply, which updates memory
 * at once and saves to disk in the background.
 */
package com.torvotra.broker.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.torvotra.broker.app.App;

/**
 * 应用的 SharedPreferences 读写
 */
public class PreferencesUtil {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getApp());
    }

    public static String getString(String key) {
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // Each write opens its own editor and applies only that key.
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * value 为空时保存 defValue
     */
    public static void putString(String key, String value, String defValue) {
        // Null and "" both count as empty, so putString("k", "", "0") stores "0".
        putString(key, TextUtils.isEmpty(value) ? defValue : value);
    }

    public static void removeString(String key) {
        getPreferences().edit().remove(key).apply();
    }

    public static int getInt(String key) {
        // A missing key reads as 0.
        return getInt(key, 0);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    /**
     * The int default is widened to long.
     */
    public static long getLong(String key, int defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
