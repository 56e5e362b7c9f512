/*
 * Clickable text span that forwards taps to an OnLinkClick callback without passing on the clicked
 * widget.
 */
package com.torvotra.broker.ui.common;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文本中可点击的链接
 */
public class ClickLinkSpan extends ClickableSpan {

    public interface OnLinkClick {
        void onClick();
    }

    private OnLinkClick onLinkClick;

    public ClickLinkSpan(OnLinkClick onLinkClick) {
        this.onLinkClick = onLinkClick;
    }

    @Override
    public void onClick(View widget) {
        // A null callback makes the link inert.
        if (onLinkClick != null) {
            onLinkClick.onClick();
        }
    }
}
