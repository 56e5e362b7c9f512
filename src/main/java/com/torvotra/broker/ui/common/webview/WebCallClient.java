package com.torvotra.broker.ui.common.webview;

import android.content.Context;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvotra.broker.app.App;
import com.torvotra.broker.util.UIUtil;
import com.torvotra.broker.util.XLog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * WebView交互的Client<br>
 */
public class WebCallClient extends WebViewClient {
    private final String JS_CALL = "js-call://";
    /**
     * Maps action codes to handlers; a later registration for the same code replaces the earlier
     * one.
     */
    private Map<Integer, WebCallAction> actions = new HashMap<>();
    public static final String ERROR_PAGE = "file:///android_asset/www/common_error.html";

    public WebCallClient() {
        super();
    }

    public void registerAction(int code, WebCallAction action) {
        actions.put(code, action);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        // Always loads the bundled error page; unlike BrokerWebView, this page cannot be changed.
        view.loadUrl(ERROR_PAGE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Only js-call URLs are consumed. Everything else, including tel: links, gets the default
        // WebViewClient behaviour.
        boolean isHandled = true;
        if (url.startsWith(JS_CALL)) {
            String data = "";
            data = url.replaceAll(JS_CALL, "");

            try {
                // On a decoding error, the undecoded text is passed on.
                data = URLDecoder.decode(data, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }

            XLog.e("=js-call=>"+data);
            handleWebViewCallback(data);
        } else {
            isHandled = super.shouldOverrideUrlLoading(view, url);
        }

        return isHandled;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // The default handling cancels the load when the certificate check fails.
        super.onReceivedSslError(view, handler, error);
    }

    private void handleWebViewCallback(String jsonString) {
        if(!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject json = new JSONObject(jsonString);
                int code = json.optInt("code");
                if (!errorInterrupt(code)) {
                    // With no fallback, optInt returns 0 when action is missing, which selects the
                    // ACTION_URL_NORMAL handler. For example, {"code":91} runs handler 0 here.
                    int action = json.optInt("action");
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
        // Uses the same code table as BrokerWebView. -3000 and -2000 share one message, and each
        // of the four codes calls onTokenExpired and stops dispatch.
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
}
