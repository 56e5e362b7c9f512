/*
 * Clickable span that keeps the stock text it marks. Tapping it does nothing.
 */
package com.avoscloud.leanchatlib.view;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 消息中的股票（形如 $名称(市场代码)$），显示为链接
 */
public class StockLinkSpan extends ClickableSpan {
    private final String stock;

    public StockLinkSpan(String stock) {
        this.stock = stock;
    }

    @Override
    public void onClick(View widget) {
        // 应用中没有行情页面，点击不跳转
    }
}
