/*
 * Chrome client that connects a page's file-upload request to file picking on the app side. Each
 * chooser entry point stores the page's callback and asks the WebChromeCallBack to start a
 * selection. The host later hands the chosen file back through fileCallback, which delivers it and
 * clears the stored callback. Without a WebChromeCallBack, no callback is stored.
 */
package com.torvotra.broker.ui.common.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 *  WebChromeClient
 */
public class BrokerWebChromeClient extends WebChromeClient {

    public interface WebChromeCallBack{
        void selectFileFromLocal();
    }

    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filesCallback;
    private WebChromeCallBack webChromeCallBack;

    public BrokerWebChromeClient() {
    }

    public BrokerWebChromeClient(WebChromeCallBack webChromeCallBack) {
        this.webChromeCallBack = webChromeCallBack;
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {

        if (webChromeCallBack != null) {
            // Any pending multi-file request is answered with null before it is replaced, so the
            // earlier request is closed.
            if (filesCallback != null) {
                filesCallback.onReceiveValue(null);
            }

            webChromeCallBack.selectFileFromLocal();
            filesCallback = valueCallback;
        }

        // Returns true even without a callback, so the page's request counts as handled.
        return true;
    }

    /**
     * Single-file chooser entry point; acceptType is not used.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {

        if (webChromeCallBack != null) {
            if (fileCallback != null) {
                fileCallback.onReceiveValue(null);
            }

            webChromeCallBack.selectFileFromLocal();
            fileCallback = valueCallback;
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        openFileChooser(valueCallback, "");
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        openFileChooser(valueCallback, acceptType);
    }

    public void fileCallback(Uri uri) {

        // A pending array request takes precedence, and the single Uri is wrapped in a one-element
        // array for it. Otherwise the single-file callback receives the Uri.
        if (filesCallback != null) {
            Uri[] uris = new Uri[1];
            uris[0] = uri;
            filesCallback.onReceiveValue(uris);
            filesCallback = null;
        } else {
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        }
    }

    /**
     * Delivers several URIs only to the array callback. If no array request is pending, the URIs
     * are dropped.
     */
    public void fileCallback(Uri[] uris) {
        if (filesCallback != null) {
            filesCallback.onReceiveValue(uris);
            filesCallback = null;
        }
    }
}
