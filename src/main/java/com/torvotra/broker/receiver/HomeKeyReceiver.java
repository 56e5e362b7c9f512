/*
 * Sets App.isPressHomeKey when the system broadcasts close-system-dialogs with the home-key
 * reason. Any other reason leaves the flag untouched, and nothing here resets it.
 */
package com.torvotra.broker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torvotra.broker.app.App;

/**
 * 监听home键：按下home键后记录，回到前台时App会重新检查
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A missing reason extra is null and fails this equals check.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                App.isPressHomeKey = true;
            }
        }
    }
}
