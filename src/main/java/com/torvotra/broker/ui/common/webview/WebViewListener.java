/*
 * Callbacks for a web view's finished page loads and received titles.
 */
package com.torvotra.broker.ui.common.webview;

/**功能简述:
 * Webview 监听接口</p>
 */
public interface WebViewListener {
    void pageLoaded();
    void titleReceived(String title);
}
