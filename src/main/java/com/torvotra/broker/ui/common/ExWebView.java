/*
 * WebView for layouts; both constructors hand straight to BrokerWebView, which supplies all of its
 * behavior.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import com.torvotra.broker.ui.common.webview.BrokerWebView;

/**
 * 布局中使用的 WebView(设置、UA、js-call 处理同 BrokerWebView)
 */
public class ExWebView extends BrokerWebView {

    public ExWebView(Context context) {
        super(context);
    }

    public ExWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
