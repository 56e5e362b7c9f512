// Stands in for Umeng analytics' MobclickAgent (the 5.x calls the app makes: online config and page
// resume/pause). No analytics service is reached: the calls record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
