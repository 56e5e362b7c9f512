// Stand-in for LeanCloud Android SDK's com.avos.avoscloud.AVInstallation (not served by any registry):
// the current installation, with an id made once and kept in the app's SharedPreferences.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVInstallation {

    private static AVInstallation current;

    private final String installationId;
    private final Map<String, Object> values = new HashMap<String, Object>();

    private AVInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            String id = null;
            SharedPreferences sp = null;
            if (AVOSCloud.applicationContext != null) {
                sp = AVOSCloud.applicationContext.getSharedPreferences("avoscloud_installation", Context.MODE_PRIVATE);
                id = sp.getString("installationId", null);
            }
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                if (sp != null) {
                    sp.edit().putString("installationId", id).apply();
                }
            }
            current = new AVInstallation(id);
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /** Nothing to send to: calls back on the main thread, as the SDK does. */
    public void saveInBackground(final SaveCallback callback) {
        // Always reports success, unlike the SDK, whose save can fail with an AVException.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.done(null);
                }
            }
        });
    }
}
