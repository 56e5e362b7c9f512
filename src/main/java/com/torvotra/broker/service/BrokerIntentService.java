/*
 * Static entry methods wrap each sync job in an explicit Intent carrying an action and two
 * optional string extras, then start this IntentService. The service handles those intents one at
 * a time in onHandleIntent. With a good network, the action is routed to a handler that drives
 * CustomerSyncHelper, reloads in-memory caches, checks for conflicting customers and announces the
 * outcome by broadcast. Without one, the intent is stored in a static map keyed by action, and
 * customer-sync actions broadcast a failure. reStartUnCompletedTask replays and clears that map
 * when connectivity returns. Full-download progress is kept in preferences, so once a full
 * download has completed, later requests switch to incremental sync.
 */
package com.torvotra.broker.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.ui.customer.CustomerAsyncLoadHelper;
import com.torvotra.broker.ui.customer.ImportContactHelper;
import com.torvotra.broker.ui.followup.FollowSync;
import com.torvotra.broker.util.AppUtil;
import com.torvotra.broker.util.BroadcastUtil;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PreferencesUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.Zlog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class BrokerIntentService extends IntentService {
  private static final String TAG = "BrokerIntentService";
  private static final boolean DEBUG = true;

  /**
   * Each action string selects one case in onHandleIntent and also serves as the key in
   * mUncompletedTask, so a new request for the same action replaces an older cached one.
   */
  private static final String
      ACTION_SYNC_CUSTOMER_AND_UPLOAD_LOCAL_CHANGED =
      "com.torvotra.broker.service.action.sync_customer_and_upload_local_changed";
  private static final String
      ACTION_DOWNLOAD_ALL_CUSTOMER_FROM_SERVER =
      "com.torvotra.broker.service.action.download_all_customer_from_server";
  private static final String ACTION_UPLOAD_CUSTOMER_CHANGED_TO_SERVER =
      "com.torvotra.broker.service.action.upload_customer_changed_to_server";
  private static final String ACTION_SYNC_CUSTOMER_FROM_SERVER =
      "com.torvotra.broker.service.action.sync_customer_from_server";
  private static final String ACTION_CHECK_CUSTOMER_CONFLICT =
      "com.torvotra.broker.service.action.action_check_customer_conflict";
  @Deprecated private static final String ACTION_INIT_FULL_DOWNLOAD =
      "com.torvotra.broker.service.action.action_init_full_download";
  private static final String ACTION_DOWNLOAD_ALL_CUSER_LITE_FROM_SERVER =
      "com.torvotra.broker.service.action.download_all_cuser_from_server";
  private static final String ACTION_SYNC_FOLLOW_UP_AND_TODO =
      "com.torvotra.broker.service.action.ACTION_SYNC_FOLLOW_UP_AND_TODO";

  /**
   * Created per service instance and shared by all handlers, which call it in sequence on the
   * worker thread.
   */
  private CustomerSyncHelper mCustomerSyncHelper = new CustomerSyncHelper();

  /**
   * Both extras are put on every intent; the single-argument overloads pass null for them.
   */
  private static final String EXTRA_PARAM1 = "com.torvotra.broker.service.extra.PARAM1";
  private static final String EXTRA_PARAM2 = "com.torvotra.broker.service.extra.PARAM2";

  /**
   * The platform instantiates services through a public no-argument constructor; the name given to
   * the superclass names its worker thread.
   */
  public BrokerIntentService() {
    super("BrokerIntentService");
  }

  public BrokerIntentService(String name) {
    super(name);
  }

  /**
   * 启动服务，从服务器下载全部客户。服务正在执行任务时会排队等待。
   */
  public static void downloadAllCustomerFromServer(Context context, String param1, String param2) {
    loge("downloadAllCustomerFromServer context="+context);
    startService(context, ACTION_DOWNLOAD_ALL_CUSTOMER_FROM_SERVER, param1, param2);
  }

  public static void downloadAllCustomerFromServer(Context context) {
    // Delegates with null extras, as every short overload here does.
    downloadAllCustomerFromServer(context, null, null);
  }

  /**
   * 上传客户变更
   * */
  public static void uploadCustomerChangedToServer(Context context, String param1, String param2) {
    loge( "uploadCustomerChangedToServer context="+context);
    startService(context, ACTION_UPLOAD_CUSTOMER_CHANGED_TO_SERVER, param1, param2);
  }

  public static void uploadCustomerChangedToServer(Context context) {
    uploadCustomerChangedToServer(context,null, null);
  }

  /**
   * 同步服务器客户变更
   * */
  public static void syncCustomerFromServer(Context context, String param1, String param2) {
    loge("syncCustomerFromServer context="+context);
    startService(context, ACTION_SYNC_CUSTOMER_FROM_SERVER, param1, param2);
  }

  public static void syncCustomerFromServer(Context context) {
    syncCustomerFromServer(context, null, null);
  }

  /**
   * 同步客户+上传本地修改+刷新本地客户
   * */
  public static void syncCustomerAndUploadLocalChanged(Context context, String param1, String param2) {
    loge("syncCustomerAndUploadLocalChanged context="+context);
    startService(context, ACTION_SYNC_CUSTOMER_AND_UPLOAD_LOCAL_CHANGED,param1,param2);
  }

  public static void syncCustomerAndUploadLocalChanged(Context context) {
    syncCustomerAndUploadLocalChanged(context, null, null);
  }

  public static void downloadAllCUserFromServer(Context context, String param1, String param2) {
    loge("downloadAllCUserFromServer context="+context);
    startService(context, ACTION_DOWNLOAD_ALL_CUSER_LITE_FROM_SERVER,param1,param2);
  }

  public static void downloadAllCUserFromServer(Context context) {
    downloadAllCUserFromServer(context, null, null);
  }

  public static void checkCustomerConflic(Context context, String param1, String param2) {
    loge("checkCustomerConflic context="+context);
    startService(context, ACTION_CHECK_CUSTOMER_CONFLICT, param1, param2);
  }

  public static void checkCustomerConflic(Context context) {
    checkCustomerConflic(context, null, null);
  }

  /**
   * 初始化全部下载
   * */
  @Deprecated
  public static void fullDownloadAllData(Context context) {
    loge("initLoadAllCustomer" + " context="+context);
    startService(context, ACTION_INIT_FULL_DOWNLOAD,null,null);
  }
  /**
   * 同步 跟进记录 同步跟进事项
   * */
  public static void syncFollowUpAndTodo(Context context) {
    loge("syncFollowUpAndTodo context="+context);
    startService(context, ACTION_SYNC_FOLLOW_UP_AND_TODO, null, null);
  }

  /**
   * Builds an explicit intent aimed at this class, so the action only reaches this service; null
   * params still become extras whose value reads back as null.
   */
  private static void startService(Context context, String action, String param1, String param2) {
    Intent startIntent = new Intent(context, BrokerIntentService.class);
    startIntent.setAction(action);
    startIntent.putExtra(EXTRA_PARAM1, param1);
    startIntent.putExtra(EXTRA_PARAM2, param2);
    startService(context, startIntent);
  }

  /**
   * Separate overload so reStartUnCompletedTask can resend a stored Intent unchanged, with its
   * original action and extras.
   */
  private static void startService(Context context, Intent startIntent) {
    context.startService(startIntent);
  }

  /**
   * Unlike BrokerReceiver, this receiver has no first-broadcast skip and only replays cached
   * tasks; it does not queue a follow-up sync.
   */
  @Deprecated
  public static class BrokerBroadcastReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
        ConnectivityManager mConnectivityManager =
            (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo  =
            mConnectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()) {
          /* 网络切换 */
          String name = netInfo.getTypeName();
          if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            /* WIFI */
          } else if (netInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
            /* ETHERNET */
          } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            /* MOBILE */
          }
          if (UserInfoHelper.isLogin()) {
            BrokerIntentService.reStartUnCompletedTask(context);
          } else {
            XLog.e("没有登陆，不进行数据同步");
          }
        }
      }
    }
  }

  /**
   * Static, so it outlives service instances and is shared with the receivers; keyed by action, it
   * holds at most one intent per action. For example, two offline upload requests leave one entry
   * and are replayed once.
   */
  private static Map<String, Intent> mUncompletedTask = new HashMap<>();

  /**
   * 网络切换的时候 重新启动
   * */
  public static void reStartUnCompletedTask(Context context) {
    // Entries are resent in HashMap key order, not in the order they were first requested.
    loge("reStartUnCompletedTask");
    if (!mUncompletedTask.isEmpty()) {
      Set<String> actions = mUncompletedTask.keySet();
      for (String action : actions) {
        Intent startIntent = mUncompletedTask.get(action);
        startService(context, startIntent);
      }
      // The map is emptied after resending; a replayed intent that again finds no good network is
      // cached again by onHandleIntent.
      mUncompletedTask.clear();
    }
  }

  /**
   * 没有网络 或者 网络中断了 添加到缓存里面，网络恢复的时候 重新启动
   * */
  private void addTaskUnCompleteCache(Intent intent) {
    if (intent != null) {
      // Any action is cached here, including the conflict check and follow-up sync, not just the
      // ones that broadcast a failure.
      mUncompletedTask.put(intent.getAction(), intent);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Runs each time the service is created; an IntentService stops itself once its queue is
    // empty, so this can run many times per process.
    AppUtil.enableStrictMode();
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    // The platform may pass null, in which case nothing is handled or cached.
    if (intent != null) {
      log( "onHandleIntent(intent["+intent.getAction()+"]);");
      final String action = intent.getAction();
      final String param1 = intent.getStringExtra(EXTRA_PARAM1);
      final String param2 = intent.getStringExtra(EXTRA_PARAM2);
      /* 网络检测 */
      boolean netIsAvailable = NetUtil.goodNet();
      if (netIsAvailable) {
        switch (action) {
          case ACTION_DOWNLOAD_ALL_CUSTOMER_FROM_SERVER:
            handleDownloadAllCustomer();
            break;
          case ACTION_UPLOAD_CUSTOMER_CHANGED_TO_SERVER:
            handleSubmitCustomerLocalChangeToServer();
            break;
          case ACTION_SYNC_CUSTOMER_FROM_SERVER:
            handleSyncCustomerFromServer();
            break;
          case ACTION_SYNC_CUSTOMER_AND_UPLOAD_LOCAL_CHANGED:
            handleSyncCustomerAndUploadLocalChanged(intent);
            break;
          case ACTION_DOWNLOAD_ALL_CUSER_LITE_FROM_SERVER:
            handleDownloadAllCUserLite();
            break;
          case ACTION_INIT_FULL_DOWNLOAD:
            break;
          case ACTION_SYNC_FOLLOW_UP_AND_TODO:
            handleSyncFollowUpAndTodo();
            break;
        }
      } else {
        // The intent is cached before failure is announced; only the four customer-sync actions
        // below broadcast the failure, while the others are deferred silently.
        addTaskUnCompleteCache(intent);
        switch (action) {
          /* 没法下载，通知列表无法下载 */
          case ACTION_DOWNLOAD_ALL_CUSTOMER_FROM_SERVER:
          /* 没法同步，通知同步失败 */
          case ACTION_SYNC_CUSTOMER_FROM_SERVER:
          /* 没法提交，通知同步失败 */
          case ACTION_UPLOAD_CUSTOMER_CHANGED_TO_SERVER:
          /* 没法同步本地修改，通知同步失败 */
          case ACTION_SYNC_CUSTOMER_AND_UPLOAD_LOCAL_CHANGED:
          {
            sendBroadcast("com.torvotra.broker.service.action.ACTION_BROADCAST_SYNC_CUSTOMER_FAILED");
            break;
          }
        }
      }
      // Sits outside the network gate, so a conflict check request always runs, even offline;
      // offline it is also cached and will run again on replay.
      switch (action) {
        case ACTION_CHECK_CUSTOMER_CONFLICT:
         /*  本地客户列表出现冲突了 ，提示前往处理*/
          checkCustomerConflictAndNotifyAny();
      }
    }
  }

  public void handleSyncFollowUpAndTodo() {
    // A fresh FollowSync is built per request, with this service as its context.
    FollowSync followSync = new FollowSync(this);
    followSync.startSync();
  }

  private void handleSubmitCustomerLocalChangeToServer() {
    // Conflicts are checked before upload; after upload, the customer cache is reloaded without
    // pulling server changes first, then the user list is refreshed.
    checkCustomerConflictAndNotifyAny();
    mCustomerSyncHelper.submitLocalChange();
    // 上传完成 直接通知 本地客户列表 可以刷新数据
    notifyUpdateCustomerCache();
    handleDownloadAllCUserLite();
    sendBroadcast("com.torvotra.broker.service.action.ACTION_BROADCAST_REFRESH_LOCAL_CUSTOEMR");
  }

  private void handleSyncCustomerFromServer() {
    // Server changes are pulled first, so the cache reload and conflict check see the merged data.
    mCustomerSyncHelper.syncCustomerFromServer();
    updateCustomerLocalCacheAndCheckConflict();
    handleDownloadAllCUserLite();
    sendBroadcast("com.torvotra.broker.service.action.ACTION_BROADCAST_REFRESH_LOCAL_CUSTOEMR");
  }

  /**
   * 下载全部用户
   * */
  private void handleDownloadAllCUserLite() {
    // Download, then reload the user map in CustomerStatus, then broadcast; several handlers reuse
    // this as their final step.
    mCustomerSyncHelper.downloadMyCuser();
    notifyUpdateUserLiteCache();
    sendBroadcast("com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSER_COMPLETED");
  }

  /**
   * 全量下载客户：
   * 1.下载全部用户，刷新CustomerStatus中的缓存
   * 2.刷新本地客户缓存并检测冲突客户
   * 3.装载手机联系人的缓存
   * 已完成全量下载时改为同步客户并上传本地修改
   * */
  private void handleDownloadAllCustomer() {
    /* 全量下载状态：0 未完成，1 下载中，2 已完成 */
    int hadFullDownloadStatus = PreferencesUtil.getInt(App.SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS,0);
    // Status 0 (never run or failed) and 1 (an earlier run stopped mid-download) both start a full
    // download; for example, a crash during download leaves 1, so the next request retries. Only
    // status 2 skips it.
    if (hadFullDownloadStatus != 2 ) {
      PreferencesUtil.putInt(App.SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS,1);
      boolean downloadSuc = mCustomerSyncHelper.downloadAllCustomer();
      if (downloadSuc) {
        // Status is set to 2 before the follow-up steps, so a failure in those steps does not
        // force another full download.
        PreferencesUtil.putInt(App.SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS,2);
        handleDownloadAllCUserLite();
        updateCustomerLocalCacheAndCheckConflict();
        sendBroadcast("com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_COMPLETED");
      } else {
        PreferencesUtil.putInt(App.SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS,0);
        sendBroadcast("com.torvotra.broker.service.action.ACTION_BROADCAST_DOWNLOAD_ALL_CUSTOEMR_FAILED");
      }
    } else {
      /* 完成了，直接提交修改，方法内部会自行更新缓存 */
      handleSyncCustomerAndUploadLocalChanged(null);
    }
    /* 装载手机联系人的缓存 */
    ImportContactHelper.initLoadSystemContact();
  }

  private void handleSyncCustomerAndUploadLocalChanged(Intent intent) {
    log("handleSyncCustomerAndUploadLocalChanged intent= "+intent);
    // Pull server changes, push local edits, then pull again so local data reflects what the
    // server holds after the upload.
    mCustomerSyncHelper.syncCustomerFromServer();    // 同步客户
    mCustomerSyncHelper.submitLocalChange(); // 上传本客户修改
    mCustomerSyncHelper.syncCustomerFromServer(); // 再次同步本地客户
    handleDownloadAllCUserLite();
    updateCustomerLocalCacheAndCheckConflict();
    sendBroadcast("com.torvotra.broker.service.action.ACTION_BROADCAST_REFRESH_LOCAL_CUSTOEMR");
  }

  /**
   * 检测客户列表是否存在冲突，记录冲突数量并通知
   * */
  public void checkCustomerConflictAndNotifyAny() {
    // Each map entry is one group of conflicting customers, so the stored count is the number of
    // groups, not the number of customers; for example, two groups of three customers each store
    // 2.
    Map<String, Set<Customer>>
        conflictCustomerList = CustomerHelper.getInstance().checkConflict();
    if (conflictCustomerList != null && !conflictCustomerList.isEmpty()) {
      // 通知详情
      PreferencesUtil.putInt("com.torvotra.broker.KEY_CUSTOMER_CONFLICT_COUNT",conflictCustomerList.size());
      sendBroadcast("com.torvotra.broker.service.action.ACTION_BROADCAST_CUSTOMERLIST_EXIST_CONFLICT");
    } else {
      // A null or empty result resets the count to 0 and sends no broadcast.
      PreferencesUtil.putInt("com.torvotra.broker.KEY_CUSTOMER_CONFLICT_COUNT",0);
    }
  }

  private void updateCustomerLocalCacheAndCheckConflict() {
    // Reloads the customer cache first, then checks conflicts.
    notifyUpdateCustomerCache();
    /* 这里通知冲突客户列表有变化 */
    checkCustomerConflictAndNotifyAny();
  }
//---------------事件通知
  private void notifyUpdateCustomerCache() {
    CustomerAsyncLoadHelper.getInstance().loadAllCustomer(true);
  }

  private void notifyUpdateUserLiteCache() {
    CustomerStatus.loadUserLiteMap(true);
  }

  private void sendBroadcast(String action) {
    // Sends a broadcast that carries only the action string and no extras.
    BroadcastUtil.sendBroadcast(action);
  }

  private static void log(String msg) {
    Zlog.d(TAG,msg);
  }

  private static void loge(String msg) {
    Zlog.et(TAG,msg);
  }
}
