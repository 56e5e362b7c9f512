package com.torvotra.broker.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.service.CheckEvent;
import com.torvotra.broker.ui.base.BaseTitleActivity;
import com.torvotra.broker.ui.promotion.InvitationCodeActivity;
import com.torvotra.broker.util.DialogBuilder;
import com.torvotra.broker.util.NetUtil;
import com.torvotra.broker.util.PhoneUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostWebViewActivity extends BaseTitleActivity {
    private WebView web;
    private String url;
    /**
     * JSON body built once in getIntentData and posted again every time initWeb runs, including
     * the reload from the right button.
     */
    private JSONObject params;
    public static final String EXTRA_NEED_TOKEN = "need_token";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";
    public static final String IS_NEED_RELOAD = "isNeedReload";
    public static final String EXTRA_TITLE_PARAMS = "title_params";
    public static final String EXTRA_TRAIN_TYPE = "train_type";
    public static final String EXTRA_IS_STATIC_WEB = "is_static_web";
    private String titleParams;
    /**
     * Set once any load error is reported; from then on the right button reloads the page instead
     * of offering phone numbers.
     */
    private boolean isError;
    public static final String EXTRA_NO_BACK = "no_back";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads web and backBtn, so both must already be set when this runs, which means the
        // layout has to be inflated during super.onCreate.
        getIntentData();
    }

    @Override
    protected void initTitle() {

    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_webview);
        web = (WebView) findViewById(R.id.webview);

    }

    // 从Intent中获取title和url， 初始化WebView
    private void getIntentData() {
        if(getIntent().getBooleanExtra(EXTRA_NO_BACK, false)) {
            backBtn.setVisibility(View.INVISIBLE);
        }
        String titlestring = getIntent().getStringExtra(EXTRA_TITLE);
        setTitleContent(titlestring);

        url = getIntent().getStringExtra(EXTRA_URL);
        titleParams = getIntent().getStringExtra(EXTRA_TITLE_PARAMS);
        params = new JSONObject();
        // The token is added unless the caller explicitly passes false; none of the start methods
        // here pass it, so every page they open gets it.
        if (getIntent().getBooleanExtra(EXTRA_NEED_TOKEN, true))
            NetUtil.addToken(params);
        if(!TextUtils.isEmpty(titleParams)){
            try {
                params.put("title",titleParams);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(getIntent().getBooleanExtra(EXTRA_TRAIN_TYPE, false)){
            try {
                // The boolean extra becomes the number 2 in the POST body; the same extra also
                // changes the alert dialog style in alert().
                params.put("train_type",2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(getIntent().getBooleanExtra(EXTRA_IS_STATIC_WEB, false)) {
            initStaticWeb();
        } else {
            initWeb();
        }
    }

    // 初始化访问URL的WebView
    private void initWeb() {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSavePassword(false);
        // Appends a marker and the app version code to the default agent string so the server can
        // recognise requests from this app.
        settings.setUserAgentString(settings.getUserAgentString() + " Jz KingBroker Android V" + UserInfoHelper.getVerCode());

        // Removes these named bridge objects from the WebView so page scripts cannot call them.
        web.removeJavascriptInterface("searchBoxJavaBridge_");
        web.removeJavascriptInterface("accessibility");
        web.removeJavascriptInterface("accessibilityTraversal");

        if(!getIntent().getBooleanExtra(EXTRA_NO_BACK, false))
            web.setWebChromeClient(chromeClient);
        web.setWebViewClient(webViewClient);
        String paramstr = params.toString();
        web.clearCache(true);
        // Sends the JSON text as the raw request body, encoded with the platform default charset;
        // an empty JSON object is still sent as "{}".
        web.postUrl(url, paramstr.getBytes());
    }

    private void initStaticWeb() {
        WebSettings settings = web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSavePassword(false);

        web.removeJavascriptInterface("searchBoxJavaBridge_");
        web.removeJavascriptInterface("accessibility");
        web.removeJavascriptInterface("accessibilityTraversal");

        // Unlike initWeb, the chrome client is always set here and the request is a GET with no
        // body, so no token is sent.
        web.setWebChromeClient(chromeClient);
        web.setWebViewClient(webViewClient);
        web.clearCache(true);
        web.loadUrl(url);
    }

    public static void start(Context context, int title, int url){
        start(context, StringUtil.getString(title), StringUtil.getString(url));
    }

    public static void start(Context context, String title, String url){
        // Relative paths are completed against the app base URL, e.g. "help/faq" becomes BASE_URL
        // + "help/faq"; a URL that already starts with it is kept as is.
        if(!url.startsWith(App.BASE_URL)) {
            url = App.BASE_URL + url;
        }
        Intent intent = new Intent(App.getApp(), PostWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }
    public static void start(Context context, String title, String url, boolean isMoreThanH5Page){
        if(!url.startsWith(App.BASE_URL)) {
            url = App.BASE_URL + url;
        }
        Intent intent = new Intent(App.getApp(), PostWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_NO_BACK, isMoreThanH5Page);
        context.startActivity(intent);
    }

    public static void start(int title, int url){
        start(App.getApp().getResources().getString(title), App.getApp().getResources().getString(url));
    }

    /**
     * Starts from the application context rather than an Activity, which Android only allows with
     * FLAG_ACTIVITY_NEW_TASK; the URL is used without the base-URL prefix.
     */
    public static void start(String title, String url){
        Intent intent = new Intent(App.getApp(), PostWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getApp().startActivity(intent);
    }

    /**
     * Same as start(Context, String, String) but passes the URL through unchanged.
     */
    public static void start2(Context context, String title, String url){
        Intent intent = new Intent(context, PostWebViewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * Opens a fixed server page chosen by param, which getIntentData puts into the POST body as
     * "title"; the page is still fetched by POST, not in static mode.
     */
    public static void startStaticWebPage(Context context, String title, String param){
        Intent intent = new Intent(context,PostWebViewActivity.class);
        String URLstr = App.BASE_URL + "sysstatic/getonepage";
        intent.putExtra(EXTRA_URL, URLstr);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TITLE_PARAMS, param);
        context.startActivity(intent);
    }

    @Override
    protected void onRightClick() {
        if(isError) {
            // Re-posts the same params to the same URL; reloading this way does not clear isError.
            initWeb();
        } else {
            String phoneNums = App.getApp().getFuturesPhoneNum();
            try {
                // The stored value is a JSON array string of phone numbers; optString gives "" for
                // a missing index, so a one-element array still yields two options, the second one
                // blank.
                JSONArray jsonArray = new JSONArray(phoneNums);
                final String phone1 = jsonArray.optString(0);
                final String phone2 = jsonArray.optString(1);
                DialogBuilder dialogBuilder =
                        DialogBuilder.start(this, DialogBuilder.TYPE_SINGLE_SELECT);
                dialogBuilder.addOption(new DialogBuilder.OptionItem(phone1, 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneUtil.makeCall(PostWebViewActivity.this, phone1, "cid");
                            }
                        }));
                dialogBuilder.addOption(new DialogBuilder.OptionItem(phone2, 0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhoneUtil.makeCall(PostWebViewActivity.this, phone2, "cid");
                            }
                        }));
                Dialog dialog = dialogBuilder.done();
                dialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("js-call://")) {
                String data = url.replaceAll("js-call://", "");
                try {
                    // If decoding fails the still-encoded text is passed on, which will then
                    // usually fail JSON parsing in handleWebViewCallback.
                    data = URLDecoder.decode(data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                XLog.e("====js-call===="+data);
                handleWebViewCallback(data);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // certificate errors are never ignored; the default handling cancels the load
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Swaps in a bundled error page, using a different one in no-back mode, and turns the
            // right button into a refresh button that calls initWeb.
            String errorUrl = "file:///android_asset/www/common_error.html";
            if(getIntent().getBooleanExtra(EXTRA_NO_BACK, false))
                errorUrl = "file:///android_asset/www/exam_error.html";
            view.loadUrl(errorUrl);
            isError = true;
            setRightImageButton(R.drawable.btn_refresh);
            setRightButton("刷新");
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // A JSON alert is consumed silently: cancel() releases the page script without any
            // dialog appearing.
            if(handleWebViewCallback(message))
                result.cancel();
            else{
                new AlertDialog.Builder(PostWebViewActivity.this)
                        .setTitle("")
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.cancel();
                                result.cancel();
                            }
                        })
                        .show();
            }
            // Always true, so the WebView never shows its own alert dialog on top of this
            // handling.
            return true;
        }
    };

    /**
     * Returns true for any text that parses as a JSON object, even with no "code" or an unknown
     * code; it returns false only for empty or non-JSON text, which onJsAlert then shows as a
     * normal alert.
     */
    private boolean handleWebViewCallback(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jObj = new JSONObject(data);
                if (jObj.has("code")) {
                    // A non-numeric "code" reads as 0 and so falls into the message case below.
                    int code = jObj.optInt("code", 0);
                    switch (code) {
                        case 91:
                            Intent intent = new Intent(this,InvitationCodeActivity.class);
                            startActivity(intent);
                            break;
                        // These three session codes, and -1000 and -1100 below, all toast a
                        // request to log in again, call onTokenExpired and close the screen; they
                        // differ only in the message shown.
                        case -2000:
                        case -3000:
                            XLog.e("code:"+code+" "+jObj);
                            UIUtil.toastShort(this, "您的账户失效，请重新登陆");
                            App.getApp().onTokenExpired();
                            finish();
                            break;
                        case -1000:
                            XLog.e("code:"+code+" "+jObj);
                            UIUtil.toastShort(this, "您的账户长时间未操作，请重新登录");
                            App.getApp().onTokenExpired();
                            finish();
                            break;
                        case -1100:
                            XLog.e("code:"+code+" "+jObj);
                            UIUtil.toastShort(this, "您的账户已于其它设备登录，请确认账户安全性并及时修改密码");
                            App.getApp().onTokenExpired();
                            finish();
                            break;
                        case 20:
                            // Example: {"code":20,"title":"Deposit"} retitles the screen to
                            // "Deposit"; a missing title clears it.
                            String title = jObj.optString("title", "");
                            setTitleContent(title);
                            break;
                        case 21:
                            // Makes the right button appear; tapping it runs the phone-picker
                            // branch of onRightClick as long as no load error has occurred.
                            setRightImageButton(R.drawable.auto_phone);
                            setRightButton("客服");
                            break;
                        case 99:
                            // Posts a CheckEvent to any EventBus subscribers before closing this
                            // screen.
                            EventBus.getDefault().post(new CheckEvent(3, 1));
                            finish();
                            break;
                        case 0:
                            String msg = jObj.optString("msg", "");
                            alert(msg);
                            break;
                    }
                }
                XLog.d("webview callback data:" + data);
                return true;
            } catch (JSONException e) {
                // not a JSON callback message
            }
        }
        return false;
    }

    private void alert(String msg) {
        // Empty messages are ignored, so {"code":0} with no "msg" does nothing.
        if (!TextUtils.isEmpty(msg)) {
            if(getIntent().getBooleanExtra(EXTRA_TRAIN_TYPE, false)){
                CustomAlertDialog.buildBy(this, msg, null).setLeftButton("").show();
            } else {
                CustomAlertDialog.buildBy(this, msg, null).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one right after initWeb, using loadUrl, so
        // the reload is a plain GET without the posted token or parameters.
        if(getIntent().hasExtra(IS_NEED_RELOAD)&&getIntent().getBooleanExtra(IS_NEED_RELOAD,false)){
            web.loadUrl(url);
            Log.d("reload()", "===========");
        }
    }

    @Override
    public void onBackPressed() {
        // In no-back mode the back key is ignored, matching the hidden back button, so the page
        // itself must close the screen, e.g. through code 99 or a session code.
        if(!getIntent().getBooleanExtra(EXTRA_NO_BACK, false)) {
            super.onBackPressed();
        }
    }
}
