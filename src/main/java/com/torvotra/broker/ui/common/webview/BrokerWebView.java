package com.torvotra.broker.ui.common.webview;

import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView基类
 */
public class BrokerWebView extends WebView {

    /**
     * Scheme prefix that marks a navigation as a native call rather than a real page load.
     */
    private final String JS_CALL = "js-call://";
    /**
     * Maps action codes to handlers; registering a code again replaces its earlier handler.
     */
    private Map<Integer, WebCallAction> actions = new HashMap<>();
    private WebViewListener listener;
    public static final String ERROR_PAGE = "file:///android_asset/www/common_error.html";
    /**
     * Loaded on any load error. BaseWebFragment compares it with the current URL to decide whether
     * to retry.
     */
    private String errorPage = ERROR_PAGE;
    private ScrollListener scrollListener;
    public BrokerWebView(Context context) {
        super(context);
        init();
    }


    public BrokerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BrokerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setErrorPage(String errorPage) {
        this.errorPage = errorPage;
    }

    public String getErrorPage() {
        return errorPage;
    }

    @Override
    public void reload() {
        super.reload();
    }

    /**
     * Only forwards received titles to the listener; init installs it at its end.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (listener != null) {
                listener.titleReceived(title);
            }
        }
    };

    /**
     * 初始化WebView
     */
    private void init() {
        // Forces software rendering on API levels 16 through 18 only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        WebSettings webSettings = getSettings();

        // 启用JS功能
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(false); //不使用宽视口
        webSettings.setLoadWithOverviewMode(false); //不缩放至屏幕大小
        webSettings.setSupportZoom(false); //不支持缩放
        // Pages are always fetched from the network, never from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 启用Dom Storage
        webSettings.setDomStorageEnabled(true);

        //启用AppCache
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024L);
        // AppCache lives in the app's cache directory and is capped at 8 * 1024 * 1024 bytes,
        // which is 8 MiB.
        String dir = getContext().getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(dir);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // 允许UniversalAccess
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        // UA
        String ua = webSettings.getUserAgentString();
        // Appends a marker and the app version code to the default user agent string.
        String uaAddon = " Jz KingBroker Android V" + UserInfoHelper.getVerCode();
        webSettings.setUserAgentString(ua + uaAddon);

        //禁用部分功能,安全防护
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        //clear cache
        clearCache(true);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Any load error replaces the page with errorPage. The field is read when the
                // error occurs, so setErrorPage affects later errors.
                view.loadUrl(errorPage);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true for js-call and tel: URLs, so the WebView does not navigate to
                // them; other URLs get the default handling.
                boolean isHandled = true;
                if (url.startsWith(JS_CALL)) {
                    String data;
                    // Strips the prefix. The pattern contains no regex metacharacters, so
                    // replaceAll matches it literally.
                    data = url.replaceAll(JS_CALL, "");

                    try {
                        // If decoding fails, the error is printed and the undecoded text is passed
                        // on.
                        data = URLDecoder.decode(data, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    XLog.e("=js-call=>" + data);
                    handleWebViewCallback(data);
                } else if (url.startsWith("tel:")) {    //处理拨打电话的逻辑
                    // Wraps the tel: URL under the url key, so the phone-call action reads it like
                    // any other JSON action. With no handler registered, the link is consumed
                    // without effect.
                    WebCallAction action = actions.get(WebCallAction.ACTION_PHONE_CALL);
                    JSONObject json = new JSONObject();
                    try {
                        json.put("url", url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (action != null) {
                        action.handleWebAction(json);
                    }
                } else {
                    isHandled = super.shouldOverrideUrlLoading(view, url);
                }

                return isHandled;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Defers to the default WebViewClient handling, which cancels the load on a
                // certificate error.
                super.onReceivedSslError(view, handler, error);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Fires for every finished page, including the error page.
                if (listener != null) {
                    listener.pageLoaded();
                }
            }
        });

        this.setWebChromeClient(mWebChromeClient);

    }

    public void registerAction(int code, WebCallAction action) {
        actions.put(code, action);
    }

    public void registerWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    public void setScrollListener(ScrollListener listener){
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if(scrollListener != null){
            scrollListener.onScrollChanged(l,t,oldl,oldt);
        }
    }

    /**
     * Account error codes stop processing. A missing action reads as -1, and code 91 with no
     * action maps to ACTION_SET_INVITE_CODE; for example, {"code":91} runs the handler registered
     * under 1000. Malformed JSON is printed and ignored.
     */
    private void handleWebViewCallback(String jsonString) {
        if(!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = json.optInt("code");
                if (!errorInterrupt(code)) {
                    int action = json.optInt("action" , -1);
                    if (action == -1 && code == 91) {
                        action = WebCallAction.ACTION_SET_INVITE_CODE;
                    }
                    WebCallAction callback = actions.get(action);
                    if (callback != null) {
                        callback.handleWebAction(json);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 账户失效类错误码:提示并按登录过期处理,返回true表示中断后续处理
    private boolean errorInterrupt(int code) {
        Context context = App.getApp().getBaseContext();
        boolean interrupt = false;
        // If code is absent, optInt gives 0, which falls to default, so the payload goes on to
        // dispatch.
        switch (code) {
            case -3000:
            case -2000:
                UIUtil.toastShort(context, "\u60a8\u7684\u8d26\u6237\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u9646");
                App.getApp().onTokenExpired();
                interrupt = true;
                break;
            case -1100:
                UIUtil.toastShort(context,
                        "\u60a8\u7684\u8d26\u6237\u5df2\u4e8e\u5176\u5b83\u8bbe\u5907\u767b\u5f55\uff0c\u8bf7\u786e\u8ba4\u8d26\u6237\u5b89\u5168\u6027\u5e76\u53ca\u65f6\u4fee\u6539\u5bc6\u7801");
                App.getApp().onTokenExpired();
                interrupt = true;
                break;
            case -1000:
                UIUtil.toastShort(context,
                        "\u60a8\u7684\u8d26\u6237\u957f\u65f6\u95f4\u672a\u64cd\u4f5c\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
                App.getApp().onTokenExpired();
                interrupt = true;
                break;
            default:
                break;
        }
        return interrupt;
    }

    /**
     * Receives scroll offsets after the WebView's own onScrollChanged has run.
     */
    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
