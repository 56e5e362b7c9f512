// Stand-in for LeanCloud Android SDK's com.avos.avoscloud.PushService (not served by any registry):
// keeps the notification icon and the activity a tapped push opens; no push server exists here.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;

public class PushService {

    static int notificationIcon;
    static Class<? extends Activity> defaultPushCallback;

    public static void setNotificationIcon(int icon) {
        notificationIcon = icon;
    }

    public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        defaultPushCallback = cls;
    }
}
