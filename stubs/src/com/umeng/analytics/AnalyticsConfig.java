// Stands in for Umeng analytics' AnalyticsConfig (the 5.x API the app calls; no served version has setAppkey).
// It only keeps the app key; nothing is reported anywhere.
package com.umeng.analytics;

public class AnalyticsConfig {

    private static String appkey;

    public static void setAppkey(String key) {
        appkey = key;
    }
}
