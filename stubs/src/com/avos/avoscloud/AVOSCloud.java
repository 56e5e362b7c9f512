// Stand-in for LeanCloud Android SDK's com.avos.avoscloud.AVOSCloud (not served by any registry):
// keeps the application context and the switches; there is no LeanCloud server behind it.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    static Context applicationContext;
    static String applicationId;
    static boolean debugLogEnabled;
    static boolean lastModifyEnabled;

    /**
     * The SDK uses clientKey; this ignores it.
     */
    public static void initialize(Context context, String appId, String clientKey) {
        applicationContext = context.getApplicationContext();
        applicationId = appId;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }

    public static void setLastModifyEnabled(boolean enabled) {
        lastModifyEnabled = enabled;
    }
}
