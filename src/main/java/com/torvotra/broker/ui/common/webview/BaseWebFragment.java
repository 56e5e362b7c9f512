/*
 * Base fragment hosting a BrokerWebView. Subclasses supply the root view, the web view and their
 * own page actions, and this class adds the shared link and phone actions, then loads the page.
 * onCreateView builds the root view once and registers on EventBus. onActivityCreated then creates
 * the web view once and runs initWeb, which registers actions and a page listener before loading.
 * url must be set through setUrl before onActivityCreated, because load parses it.
 */
package com.torvotra.broker.ui.common.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.base.BaseFragment;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * WebView Fragment基类
 */

public abstract class BaseWebFragment extends BaseFragment {

    /**
     * Created in onActivityCreated only while null, so initWeb runs once per fragment instance
     * even if the view is recreated.
     */
    protected BrokerWebView mWeb;

    /**
     * Root view is cached, so onCreateView returns the same view on later calls.
     */
    protected View mView;
    protected String url;

    /**
     * Set to true by the page-loaded callback and cleared by refreshWhenError.
     */
    protected boolean isWebLoaded = false;
    /**
     * 创建Fragment根视图
     */
    abstract protected View initFragmentView(LayoutInflater inflater);

    /**
     * 创建WebView
     */
    abstract protected BrokerWebView inflateWebView();

    abstract protected void registerAction();


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (mView == null) {
            mView = initFragmentView(inflater);
        }
        // Registered on each onCreateView and unregistered in onDestroyView, which keeps the
        // registration paired with the view lifecycle.
        EventBus.getDefault().register(this);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mWeb == null) {
            mWeb = inflateWebView();
            initWeb();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Hook for subclasses to reassign url before refreshWhenError reloads it; it is empty by
     * default, so the current url is reused.
     */
    protected void setUrl() {

    }

    public void refreshWebView(String url) {
        this.url = url;
        load();
    }

    protected void refreshWhenError() {
        String loadedUrl = mWeb.getUrl();
        isWebLoaded = false;
        String loadedErrorPage = mWeb.getErrorPage();
        // Reloads only while the web view is showing the error page. If no error page is set, or
        // another page is loaded, the method only clears isWebLoaded.
        if (TextUtils.isEmpty(loadedErrorPage) || !loadedErrorPage.equals(loadedUrl)) {
            return;
        }
        setUrl();
        refreshWebView(url);
    }

    protected void initWeb() {
        // Subclass actions are registered first, so the base handlers for codes 0 and 1001 below
        // replace any subclass handler registered under the same codes.
        registerAction();
        // Opens a new WebViewActivity from the JSON url and title. When needshare is true, it also
        // passes the share title, content, icon URL and page URL.
        registerAction(WebCallAction.ACTION_URL_NORMAL, new WebCallAction() {
            @Override
            public void handleWebAction(JSONObject json) {
                String openUrl = json.optString("url");
                String title = json.optString("title");
                boolean webViewWithShare = json.optBoolean("needshare", false);
                if (webViewWithShare) {
                    String shareTitle = json.optString("sharetitle");
                    String shareContent = json.optString("sharecontent");
                    String shareImageUrl = json.optString("shareiconurl");
                    String sharePageUrl = json.optString("shareurl");
                    WebViewActivity.startForShare(getActivity(), openUrl, title, sharePageUrl, shareTitle, shareContent, shareImageUrl);
                } else {
                    WebViewActivity.start(getActivity(), openUrl, title);
                }
            }
        });
        // Handles tel: links routed here by BrokerWebView, placing the call with the raw link as
        // the intent URI.
        registerAction(WebCallAction.ACTION_PHONE_CALL, new WebCallAction() {

            @Override
            public void handleWebAction(JSONObject json) {
                String url = json.optString("url");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mWeb.registerWebViewListener(new WebViewListener() {
            @Override
            public void pageLoaded() {
                isWebLoaded = true;
                webLoaded();
            }

            @Override
            public void titleReceived(String title) {
            }
        });
        // Loads last, so every action and the listener are in place before the page can call back.
        load();
    }

    public void registerAction(int code, WebCallAction action) {
        mWeb.registerAction(code, action);
    }

    private void load() {
        // Appends bid only when it is absent. For example, page?x=1 becomes page?x=1&bid=<bid>,
        // and page becomes page?bid=<bid>. The field is updated in place, so later reloads keep
        // the parameter.
        if (Uri.parse(url).getQueryParameter("bid") == null) {
            url += (url.contains("?") ? "&" : "?") + "bid=" + UserInfoHelper.getBid();
        }
        mWeb.loadUrl(url);
    }

    protected BrokerWebView getWebView() {
        return mWeb;
    }

    protected void webLoaded() {

    }

    protected void setErrorPage(String errorPage) {
        mWeb.setErrorPage(errorPage);
    }
}
