/*
 * Serves as the Android application object. It loads settings from a bundled properties asset,
 * starts the analytics, push, chat and image-loading libraries, and keeps lists of open activities
 * so they can be finished together. It also provides two ways to send JSON requests with Volley:
 * one with callbacks and one that blocks. Every server response goes through filterCode, which can
 * log the user out, show a toast or open a forced update. onCreate must run first, because the
 * static request helpers, the user-agent string and the chat setup all read the instance and the
 * fields it fills.
 */
package com.torvotra.broker.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationManager;
import com.avoscloud.leanchatlib.utils.AVIMConversationCacheUtils;
import com.avoscloud.leanchatlib.utils.NotificationUtils;
import com.obdatro.kingbroker.R;
import com.obdatro.kingbroker.wxapi.WXAuthorizeEventHandler;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.network.parser.ShareProductResultParser;
import com.torvotra.broker.service.HomeBackEvent;
import com.torvotra.broker.service.TokenEvent;
import com.torvotra.broker.ui.UpdateAppActivity;
import com.torvotra.broker.ui.base.BaseRequestListener;
import com.torvotra.broker.ui.login.LoginActivity;
import com.torvotra.broker.ui.push.MessageReceiverActivity;
import com.torvotra.broker.ui.push.Push2BrokerHelper;
import com.torvotra.broker.util.NetWorkState;
import com.torvotra.broker.util.PreferencesUtil;
import com.torvotra.broker.util.StockVerifyUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;
import com.torvotra.broker.util.Zlog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.leakcanary.LeakCanary;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {

    /**
     * Set only once, by the first onCreate. getApp returns null before that, so every static
     * helper that calls getApp must run after the application is created.
     */
    private static App sInstance;
    /**
     * These four flags and ENV_TYPE keep the initial values written here only if the config asset
     * cannot be opened. If the file loads but a key is missing, readConfigs uses its own defaults,
     * which differ from these. For example, IS_DEBUG becomes true and ENV_TYPE becomes 1.
     */
    public static boolean IS_OPEN_HTTP = true;
    public static boolean IS_DEBUG = false;
    public static boolean IS_HTTPS_ALLOWED = false;
    public static int IM_SOURCE_TYPE = 1;
    public static int ENV_TYPE = 0;


    public static final int SP_KEY_CUSTOMER_FULL_DOWNLOAD = 0;//0 需要下载 1正在下载 2完成下载
    public static final int SP_KEY_CUSTOMER_FULL_DOWNLOADING = 1;
    public static final int SP_KEY_CUSTOMER_FULL_DOWNLOADED = 2;
    public static String SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS = "SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS";
    public static String SP_KEY_PROP_CONTACT_CLONED = "SP_KEY_PROP_CONTACT_CLONED";
    public static String SP_KEY_CUSTOMER_TYPE_NOW = "SP_KEY_CUSTOMER_TYPE_NOW";

    public static App getApp() {
        return sInstance;
    }

    /**
     * A group of activities that deleteRegAct closes together. It is separate from
     * aliveActivities, and the two lists are never merged.
     */
    private List<Activity> regActList = new ArrayList<Activity>();

    /**
     * The contains check keeps each activity in the list at most once, so registering the same
     * activity twice has no effect.
     */
    public void addRegAct(Activity activity) {
        synchronized (regActList) {
            if (!regActList.contains(activity)) {
                regActList.add(activity);
            }
        }
    }

    /**
     * Calls finish on every registered activity that is not already finishing, then empties the
     * list. The list is emptied even though finish only asks each activity to close.
     */
    public void deleteRegAct() {
        synchronized (regActList) {
            for (Activity activity : regActList) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            regActList.clear();
        }
    }

    /**
     * A null activity is ignored, and removing an activity that is not in the list does nothing.
     */
    public void removeRegAct(Activity activity) {
        synchronized (regActList) {
            if (activity != null)
                regActList.remove(activity);
        }
    }

    /**
     * Filled only by callers of addAliveActivity. The lifecycle callbacks below do not add to it
     * or remove from it.
     */
    private List<Activity> aliveActivities = new ArrayList<>();


    public void addAliveActivity(Activity act) {
        synchronized (aliveActivities) {
            if (!aliveActivities.contains(act)) {
                aliveActivities.add(act);
            }
            XLog.e("Activity Manager [add] : alive count:" + aliveActivities.size());
        }
    }

    public void removeAliveActivity(Activity act) {
        synchronized (aliveActivities) {
            if (aliveActivities.contains(act)) {
                aliveActivities.remove(act);
            }
            XLog.e("Activity Manager [remove] : alive count:" + aliveActivities.size());
        }
    }

    /**
     * Reads the size before the loop and walks the list by index. It finishes each live activity
     * that is not already finishing, then clears the list while still holding the lock.
     */
    public void killAllActivities() {
        synchronized (aliveActivities) {
            int size = aliveActivities.size();
            for (int i = 0; i < size; i++) {
                Activity activity = aliveActivities.get(i);
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            aliveActivities.clear();
        }
    }

    /**
     * Finishes the tracked activities first, because System.exit ends the process and no code
     * after it runs.
     */
    public void exitApp() {
        killAllActivities();
        System.exit(0);
    }

    /**
     * These static fields stay null until readConfigs fills the first three and onCreate fills
     * webAgent and versionCode. Until then, getUserAgent would put the text "null" into the
     * header.
     */
    private static String LEAN_CLOUD_APP_ID;
    private static String LEAN_CLOUD_APP_KEY;

    private static String UMENG_APPKEY;
    private static String webAgent;
    private static String versionCode;

    /**
     * MultiDex must be installed here, before onCreate, so that classes in the secondary dex files
     * can be loaded during startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before anything else, so the callbacks see every activity the app starts.
        registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
        // Must be set before getWebAgent and getVersionDesc run, because both call getApp.
        if (sInstance == null) {
            sInstance = this;
        }
        // Runs before the analytics key and initChat, which use the keys and IDs that this call
        // loads.
        readConfigs();
        AnalyticsConfig.setAppkey(App.UMENG_APPKEY);
        webAgent = getWebAgent();
        versionCode = getVersionDesc();

        // Saves the device key before checkVersion runs. checkVersion may then reset the saved
        // token.
        createDeviceId();
        checkVersion();

        MobclickAgent.updateOnlineConfig(this);

        XLog.d("APP START SERVICE");
        initChat();

        initImageLoader(this);

        StockVerifyUtil.init(this);

        LeakCanary.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }


    /**
     * Stored on the push installation as the string "1" under the key app_type.
     */
    public final static int APP_TYPE = 1;

    public final static String WECHAT_APP_ID = "wx0000000000000000";

    public static String KINGBROKER_WECHAT_PUBLIC_ID;

    /**
     * BASE_URL, IM_URL, OCR_URL and PORTFOLIO_URL come from the config asset. Each is null if its
     * key is missing or the file could not be read.
     */
    public static String BASE_URL;
    public static String IM_URL;
    public final static String IMAGE_URL = "http://image-bucket.example/";

    public static String OCR_URL;
    public static String PORTFOLIO_URL;

    private String dataAuthPrefix = "kingbroker_client_";
    private String dataAuthSuffix = "_as_data_auth";
    /**
     * The blocking requests use a queue of their own. Each queue is created lazily on first use
     * and kept for the life of the process.
     */
    private static RequestQueue volleyRequestQueue;
    private static RequestQueue volleyRequestQueueSync;

    /**
     * Needs getApp to be non-null, so it can only be called after onCreate has set the instance.
     */
    public static RequestQueue getVolleyRequestQueue() {
        if (volleyRequestQueue == null) {
            volleyRequestQueue = Volley.newRequestQueue(App.getApp().getApplicationContext());
        }
        return volleyRequestQueue;

    }

    private static RequestQueue getVolleyRequestQueueSync() {
        if (volleyRequestQueueSync == null) {
            volleyRequestQueueSync = Volley.newRequestQueue(App.getApp().getApplicationContext());
        }
        return volleyRequestQueueSync;

    }

    /**
     * Only turns off caching and adds the request to the queue. Unlike the overload below, it sets
     * no user agent and does not wrap the listeners.
     */
    public static void doVolleyRequest(Request request) {
        request.setShouldCache(false);
        App.getVolleyRequestQueue().add(request);
    }

    /**
     * Posts the JSON body with a cache-busting timestamp in the URL and sends the reply through
     * filterCode. The caller's listener gets onRequestSuc only when filterCode accepts the reply.
     * It gets onRequestFail on any Volley error.
     */
    public static void doVolleyRequest(String sourceUrl, JSONObject requestJObj, final BaseRequestListener listener) {

        XLog.h("request @" + sourceUrl + " : " + requestJObj.toString());

        final String reqUrl = sourceUrl + (sourceUrl.contains("?") ? "&" : "?") + "time=" + System.currentTimeMillis();

        Response.Listener<JSONObject> listener4Vlollery = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                XLog.h("result @" + reqUrl + " : " + response.toString());

                // When filterCode returns false, for example on an expired token, the listener
                // hears nothing at all: neither the success callback nor the failure callback
                // runs.
                if (App.getApp().filterCode(response)) {
                    // A reply with no code field is read as -1. filterCode's default branch
                    // accepts -1, so such a reply reaches the listener with code -1.
                    int code = response.optInt("code", -1);
                    String msg = response.optString("msg", "");
                    // A JSONException thrown by the listener is caught and printed here, so it
                    // does not reach Volley.
                    try {
                        listener.onRequestSuc(code, msg, response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                XLog.e(error.getMessage());
                // The generic toast always appears before the caller's own failure handling runs.
                App.getApp().fiterErrorCode(error);
                listener.onRequestFail(error);
            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST,
                reqUrl, requestJObj, listener4Vlollery, errorListener);

        // The agent is computed fresh for each request, so it reflects the network type at the
        // moment the request is sent.
        jsObjRequest.setUserAgent(App.getUserAgent());
        jsObjRequest.setShouldCache(false);
        App.getVolleyRequestQueue().add(jsObjRequest);

    }

    /**
     * Blocks the calling thread for up to 15 seconds. Volley's default delivery posts results to
     * the main thread, so calling this from the main thread would wait until the timeout. It
     * returns null on timeout, on any error, or when filterCode rejects the reply.
     */
    public static JSONObject doVolleyRequestSync(String sourceUrl, JSONObject requestJObj) {
        XLog.h("request @" + sourceUrl + " : " + requestJObj.toString());

        final String reqUrl = sourceUrl + (sourceUrl.contains("?") ? "&" : "?") + "time=" + System.currentTimeMillis();
        JSONObject resultJObj = null;
        try {
            RequestFuture<JSONObject> future = RequestFuture.newFuture();
            // This Volley constructor chooses POST when the body is non-null and GET when it is
            // null.
            JsonObjectRequest request = new JsonObjectRequest(reqUrl, requestJObj, future, future);

            request.setUserAgent(App.getUserAgent());
            request.setShouldCache(false);
            App.getVolleyRequestQueueSync().add(request);

            // Timeouts, interruptions and request errors all end up in the catch block, which
            // leaves the result null.
            resultJObj = future.get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (resultJObj != null) {
            XLog.h("result @" + reqUrl + " : " + resultJObj.toString());
            // A rejected reply is turned into null, but filterCode's side effects have already
            // happened: a logout, a toast or a forced update.
            if (!App.getApp().filterCode(resultJObj)) {
                resultJObj = null;
            }
        }
        return resultJObj;
    }

    /**
     * Set to true by a -900 reply or by the setter. It is only reset through setIsUpgrading.
     */
    private boolean isUpgrading = false;

    public void setIsUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    /**
     * Returns true only for replies the caller should act on. For example, code 0 or any code not
     * listed, such as 5, gives true. Codes -1100, -1000, -2000 and -3000 log the user out, and 50,
     * 101, 102, 103 and -999 show the server's message; all of these give false. Code -900 marks
     * the app as upgrading, opens the update screen when a data object is present, and gives
     * false.
     */
    public boolean filterCode(JSONObject response) {
        int code = response.optInt("code", -1);
        String msg = response.optString("msg", "");
        if (code == 0) {
            return true;
        } else {
            switch (code) {
                case -1100:
                case -1000:
                case -2000:
                case -3000:
                    XLog.e("code:" + code + " " + msg);
                    App.getApp().onTokenExpired(msg);
                    break;
                case -999:
                case 50:
                case 101:
                case 102:
                case 103:
                    XLog.e("code:" + code + " " + msg);
                    UIUtil.toastShort(App.getApp(), msg);
                    break;
                case -900: {// 版本强制更新
                    // The flag is set even when the data object or its update URL is missing, in
                    // which case no update screen opens.
                    isUpgrading = true;
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        String url = data.optString("updateUrl");
                        updateApp(url);
                    }
                    break;
                }
                default:
                    return true;
            }
            return false;
        }
    }

    /**
     * Ignores the error details and always shows the same network-failure toast.
     */
    public void fiterErrorCode(VolleyError error) {
        UIUtil.toastShort(App.getApp(), "网络连接异常，请稍后再试。");
    }

    /**
     * Synchronized so that several expired replies arriving together run one at a time. While the
     * login screen is already alive, only the chat client is closed, so repeated expiries do not
     * stack up new login screens.
     */
    public synchronized void onTokenExpired(String msg) {
        if (!LoginActivity.isLoginActivityAlive) {
            killAllActivities();
            // Clears the stored session and local tables before the login screen starts, so the
            // new screen never sees old data.
            removeDate();
            Intent intent = new Intent(this, LoginActivity.class);
            if (!TextUtils.isEmpty(msg)) {
                intent.putExtra(LoginActivity.EXTRA_EXPIRED_TOAST, msg);
            }
            // FLAG_ACTIVITY_NEW_TASK is required because this starts an activity from the
            // application context rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent);
        }
        logoutChat();
    }

    public synchronized void onTokenExpired() {
        onTokenExpired(null);
    }

    /**
     * Checked and cleared in onActivityStarted. The code shown here never sets it to true.
     */
    public static boolean isPressHomeKey = false;

    /**
     * Unbinds push first, then clears the login info and the follow and customer tables. It posts
     * TokenEvent only after everything is cleared, so subscribers see the logged-out state.
     */
    public void removeDate() {
        Push2BrokerHelper.getInstance().unBind();

        UserInfoHelper.clearUserLoginInfo();
        FollowMessageHelper.getInstance().clean();
        FollowDoneHelper.getInstance().clear();
        FollowTodoHelper.getInstance().clear();
        CustomerHelper.getInstance().clearAllData();

        EventBus.getDefault().post(new TokenEvent());
        ShareProductResultParser.clearRecommendInfo();
    }


    /**
     * Kept in memory only, through the setters below. Both are null until set and are lost when
     * the process ends.
     */
    private String appUpgradeUrl;
    private String appNewVersion;

    /**
     * A null or empty URL does nothing. From here the update is always flagged as forced.
     * SINGLE_TOP means an UpdateAppActivity already on top is reused instead of stacked.
     */
    public void updateApp(String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(this, UpdateAppActivity.class);
            i.putExtra("KEY_URL", url);
            i.putExtra("KEY_FORCE_UPDATE", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d("life", "onActivityCreated=" + activity.getClass().getSimpleName());

        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d("life", "onActivityStarted=" + activity.getClass().getSimpleName());
            // Posts HomeBackEvent once and clears the flag, but only if the user is logged in. If
            // not, the flag stays set and fires on the first activity start after login.
            if (App.isPressHomeKey) {
                if (UserInfoHelper.isLogin()) {
                    App.isPressHomeKey = false;
                    EventBus.getDefault().post(new HomeBackEvent());
                    Log.d("life", "in");
                }
            }

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d("life", "onActivityResumed=" + activity.getClass().getSimpleName());


        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d("life", "onActivityPaused=" + activity.getClass().getSimpleName());

        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d("life", "onActivityStopped=" + activity.getClass().getSimpleName());

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d("life", "onActivitySaveInstanceState=" + activity.getClass().getSimpleName());

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d("life", "onActivityDestroyed=" + activity.getClass().getSimpleName());

        }
    };

    /**
     * Held on the application object so it outlives any one activity. It returns null until
     * setAuthorizeEventHandler is called.
     */
    public WXAuthorizeEventHandler getAuthorizeEventHandler() {
        return authorizeEventHandler;
    }

    public void setAuthorizeEventHandler(WXAuthorizeEventHandler authorizeEventHandler) {
        this.authorizeEventHandler = authorizeEventHandler;
    }

    private WXAuthorizeEventHandler authorizeEventHandler;

    public void setAppUpgradeUrl(String upgradeUrl) {
        this.appUpgradeUrl = upgradeUrl;
    }

    public String getAppUpgradeUrl() {
        return this.appUpgradeUrl;
    }

    public void setAppNewVersion(String newVersion) {
        this.appNewVersion = newVersion;
    }

    public String getAppNewVersion() {
        return this.appNewVersion;
    }

    /**
     * Returns the stored number, or the built-in default when nothing is stored.
     */
    public String getServicePhoneNum() {
        return PreferencesUtil.getString("key_broker_service_phonenum", "90000");
    }

    /**
     * The value is a JSON array of phone-number strings. Callers must parse it.
     */
    public String getFuturesPhoneNum() {
        return PreferencesUtil.getString("key_broker_futures_phonenum", "[\"010-00000000\",\"13800000000\"]");
    }

    /**
     * Initializes the cloud SDK before any installation or push call, because those calls depend
     * on the app ID and key. The installation is saved in the background, and its ID is logged
     * only when the save succeeds.
     */
    private void initChat() {
        AVOSCloud.initialize(this, LEAN_CLOUD_APP_ID, LEAN_CLOUD_APP_KEY);
        PushService.setNotificationIcon(R.drawable.icon);
        AVInstallation.getCurrentInstallation().put("app_type", String.valueOf(App.APP_TYPE));
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
                    Zlog.d("PUSH", "installationId=" + installationId);
                }
            }
        });

        // Push notifications open MessageReceiverActivity when tapped.
        PushService.setDefaultPushCallback(this, MessageReceiverActivity.class);

        AVOSCloud.setLastModifyEnabled(true);
        AVOSCloud.setDebugLogEnabled(App.IS_DEBUG);
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.init(App.this);
        initChatManager();
    }

    /**
     * Does nothing unless the user is logged in, so it must be called again after login. It clears
     * the cached conversations before opening the client. When the chat client ID is empty, it
     * skips opening the client but still sets the event handler and debug flag.
     */
    public void initChatManager() {
        if (UserInfoHelper.isLogin()) {
            NotificationUtils.initMutedList();
            ChatManager chatManager = ChatManager.getInstance();
            String imClientId = UserInfoHelper.getImClientId();
            AVIMConversationCacheUtils.clearCache();
            if (!TextUtils.isEmpty(imClientId)) {
                chatManager.setupManagerWithUserId(imClientId);
                chatManager.openClient(null);
            }
            chatManager.setConversationEventHandler(ConversationManager.getEventHandler());
            ChatManager.setDebugEnabled(App.IS_DEBUG);
        }
    }

    /**
     * Clears the muted data and closes the client without waiting for the result.
     */
    public void logoutChat() {
        NotificationUtils.clearMutedData();
        ChatManager.getInstance().closeWithCallback(null);
    }

    /**
     * Uses three worker threads below normal priority. LIFO order means the most recently
     * requested images load first, which suits scrolling lists. It must run before any ImageLoader
     * use.
     */
    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reads the properties asset once during onCreate. If the asset cannot be opened, the
     * IOException is printed and every field keeps its value from before, which is null for the
     * URLs and keys.
     */
    private void readConfigs() {

        Properties pro = new Properties();
        try {
            InputStream is = getAssets().open("config/cur/config.property");
            pro.load(is);
            // Boolean.valueOf is true only for the text "true", ignoring case, so any other value
            // such as "yes" gives false.
            IS_OPEN_HTTP = Boolean.valueOf(pro.getProperty("IS_OPEN_HTTP", "true"));// 启用http服务
            IS_DEBUG = Boolean.valueOf(pro.getProperty("IS_DEBUG", "true"));// 开启调试模式
            IS_HTTPS_ALLOWED = Boolean.valueOf(pro.getProperty("IS_HTTPS_ALLOWED", "true"));// 允许https请求

            ENV_TYPE = Integer.valueOf(pro.getProperty("ENV_TYPE", "1"));// 环境配置

            BASE_URL = pro.getProperty("BASE_URL");
            IM_URL = pro.getProperty("IM_URL");

            KINGBROKER_WECHAT_PUBLIC_ID = pro.getProperty("KINGBROKER_WECHAT_PUBLIC_ID");

            OCR_URL = pro.getProperty("OCR_URL");
            PORTFOLIO_URL = pro.getProperty("PORTFOLIO_URL");

            LEAN_CLOUD_APP_ID = pro.getProperty("LEAN_CLOUD_APP_ID");
            LEAN_CLOUD_APP_KEY = pro.getProperty("LEAN_CLOUD_APP_KEY");

            UMENG_APPKEY = pro.getProperty("UMENG_APPKEY");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On first launch the stored value is -1. That never matches a real versionCode, so the
     * current version is saved and the token cleared. The same happens after any upgrade, for
     * example from 12 to 13, which forces the user to log in again.
     */
    private void checkVersion() {
        String matchKey = UserInfoHelper.SP_KEY_VER_CODE;
        int lastVersion = PreferencesUtil.getInt(matchKey, -1);
        int curVersion = getVersion();
        if (lastVersion != curVersion) {
            PreferencesUtil.putInt(matchKey, curVersion);
            UserInfoHelper.saveToken("");
        }
    }


    /**
     * 获取应用版本号
     */
    public int getVersion() {
        // Stays 0 when the package lookup fails. checkVersion then compares against 0.
        int version = 0;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            version = packInfo.versionCode;
        } catch (Exception e) {
            // 使用原始邦定版本号
        }
        return version;
    }

    /**
     * Uses the whole content of a file named config at the external-storage root as the device ID.
     * When the file is absent, empty, unreadable or the storage is not mounted, it generates a new
     * ID and tries to write it there. The file sits outside the app's private storage, so the ID
     * is not tied to this install.
     */
    private void createDeviceId() {
        String phoneId = "";
        String fileName = Environment.getExternalStorageDirectory() + "/config";
        if (TextUtils.isEmpty(phoneId)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(fileName);
                if (file.exists()) {
                    try {
                        FileInputStream fis = new FileInputStream(file);
                        byte[] bytes = new byte[fis.available()];
                        fis.read(bytes, 0, fis.available());
                        phoneId = new String(bytes);
                        fis.close();
                    } catch (Exception e) {
                        //ignore
                    }
                }
            }
        }

        // If the write fails, the exception is printed but the new ID is still saved for this
        // session. A later launch that finds no file generates another ID.
        if (TextUtils.isEmpty(phoneId)) {
            phoneId = StringUtil.generateID();
            File file = new File(fileName);
            try {
                FileOutputStream os = new FileOutputStream(file);
                byte[] bytes = phoneId.getBytes();
                os.write(bytes, 0, bytes.length);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        UserInfoHelper.saveDeviceKey(phoneId);
    }

    /**
     * Joins a fixed prefix, the version name, a network label and the WebView agent with
     * underscores. For example, version 2.1 on Wi-Fi gives the prefix followed by "_2.1_wifi_" and
     * then the WebView's agent.
     */
    public static String getUserAgent() {
        return "KingBroker_" + versionCode + "_" + getNetDesc(getNetWorkStatus(getApp())) + "_" + webAgent;
    }

    /**
     * Returns NET_WORK_NO when there is no active network or it is not connecting. A connected
     * network that is neither Wi-Fi nor mobile gives NET_WORK_UNKNOWN. The context must be
     * non-null.
     */
    public static NetWorkState getNetWorkStatus(Context context) {
        NetWorkState stateCode = NetWorkState.NET_WORK_NO;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnectedOrConnecting()) {
            switch (ni.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    stateCode = NetWorkState.NET_WORK_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE: {
                    // Sorts mobile subtypes into generations. LTE counts as 4G, the EVDO,
                    // HSPA-family, UMTS and EHRPD types as 3G, and EDGE, GPRS, CDMA, 1xRTT and
                    // IDEN as 2G. Any other subtype is unknown.
                    switch (ni.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            stateCode = NetWorkState.NET_WORK_4G;
                            break;    // 4G
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            stateCode = NetWorkState.NET_WORK_3G;
                            break;    // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            stateCode = NetWorkState.NET_WORK_3G;
                            break;    // 3G
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            stateCode = NetWorkState.NET_WORK_3G;
                            break;    // 3G
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            stateCode = NetWorkState.NET_WORK_3G;
                            break;    // 3G
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            stateCode = NetWorkState.NET_WORK_3G;
                            break;    // 3G
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            stateCode = NetWorkState.NET_WORK_3G;
                            break;    // 3G
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            stateCode = NetWorkState.NET_WORK_3G;
                            break;    // 3G
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            stateCode = NetWorkState.NET_WORK_3G;
                            break;    // 3G
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            stateCode = NetWorkState.NET_WORK_3G;
                            break;    // 3G
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            stateCode = NetWorkState.NET_WORK_2G;
                            break;    // 2G
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            stateCode = NetWorkState.NET_WORK_2G;
                            break;    // 2G
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                            stateCode = NetWorkState.NET_WORK_2G;
                            break;    // 2G
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            stateCode = NetWorkState.NET_WORK_2G;
                            break;    // 2G
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            stateCode = NetWorkState.NET_WORK_2G;
                            break;    // 2G
                        default:
                            stateCode = NetWorkState.NET_WORK_UNKNOWN;
                    }
                }
                // This break ends the mobile case of the outer switch. Without it, mobile networks
                // would fall through to the default and become unknown.
                break;
                default:
                    stateCode = NetWorkState.NET_WORK_UNKNOWN;
            }
        }

        return stateCode;
    }

    /**
     * NET_WORK_NO and NET_WORK_UNKNOWN both map to "unknow".
     */
    public static String getNetDesc(NetWorkState stateCode) {
        return
                stateCode == NetWorkState.NET_WORK_2G ? "2g" :
                        stateCode == NetWorkState.NET_WORK_3G ? "3g" :
                                stateCode == NetWorkState.NET_WORK_4G ? "4g" :
                                        stateCode == NetWorkState.NET_WORK_WIFI ? "wifi" :
                                                "unknow";
    }

    /**
     * Returns an empty string when the package lookup fails. It uses getApp, so it must run after
     * sInstance is set.
     */
    public String getVersionDesc() {
        String versionName = "";
        try {
            PackageManager packageManager = App.getApp().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(App.getApp().getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Creates a throwaway WebView only to read its default user-agent string. Creating a WebView
     * has to happen on the main thread, which is where onCreate calls this.
     */
    private String getWebAgent() {
        WebView webView = new WebView(getApp());
        WebSettings settings = webView.getSettings();
        String agent = settings.getUserAgentString();
        return agent;
    }


}
