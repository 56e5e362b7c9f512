/*
 * Sends in-process broadcasts through one LocalBroadcastManager, created lazily from the
 * application context, so the intents stay inside the app.
 */
package com.torvotra.broker.util;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.torvotra.broker.app.App;

public class BroadcastUtil {

    public static LocalBroadcastManager localBroadcastManager;
    public static void sendBroadcast(String tag){
        // The intent carries only the tag as its action, so receivers must register a filter on
        // that exact string.
        Intent i = new Intent(tag);
        if (localBroadcastManager == null){
            localBroadcastManager = LocalBroadcastManager.getInstance(App.getApp());
        }
        localBroadcastManager.sendBroadcast(i);
    }

    public static LocalBroadcastManager getLocalBroadcastManager(){
        if(localBroadcastManager ==null){
            localBroadcastManager = LocalBroadcastManager.getInstance(App.getApp());
        }
        return localBroadcastManager;
    }
}
