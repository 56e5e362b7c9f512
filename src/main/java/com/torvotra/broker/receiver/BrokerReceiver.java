/*
 * Reacts to connectivity broadcasts. When an active, available network is reported, it logs the
 * network type. On every such report except the first one this receiver instance sees, it replays
 * deferred service tasks and then queues a follow-up and to-do sync, provided a user is logged in.
 * When there is no network, or it is unavailable, it only logs.
 */
package com.torvotra.broker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.service.BrokerIntentService;

public class BrokerReceiver extends BroadcastReceiver {
  public static final String TAG = BrokerReceiver.class.getSimpleName();
  /**
   * Per-instance flag, so only the first connectivity report reaching this object is skipped;
   * later reports on the same instance trigger syncing.
   */
  private boolean isFirstChange = true;

  @Override public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
      ConnectivityManager mConnectivityManager =
          (ConnectivityManager) context.getSystemService(
              Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo  =
          mConnectivityManager.getActiveNetworkInfo();
      // A null result means no active network, so a disconnect falls through to the else branch
      // rather than being treated as a network switch.
      if (netInfo != null && netInfo.isAvailable()) {
        /* 网络切换 */
        String name = netInfo.getTypeName();
        Log.e(TAG,"net type:"+name);
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
          /* WIFI */
        } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
          /* ETHERNET */
        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
          /* MOBILE */
        }
        /* 首次收到的广播不触发同步 */
        if (isFirstChange) {
          isFirstChange = false;
        } else {
          if (UserInfoHelper.isLogin()) {
            // Both calls only enqueue intents, and the service handles them one at a time on its
            // worker thread, so replayed tasks are queued ahead of the follow-up sync.
            BrokerIntentService.reStartUnCompletedTask(context);
            BrokerIntentService.syncFollowUpAndTodo(context);
          } else {
            Log.e(TAG,"没有登陆，不进行数据同步");
          }
        }
      } else {
         /* 网络断开 */
        Log.e(TAG,"网络断开");
      }
    }
  }
}
