/*
 * Wraps PopupWindow so that a subclass supplies its content view once, at construction, sized to
 * wrap its content. showPopupWindow toggles the window below an anchor and closes it if it is
 * already showing.
 */
package com.torvotra.broker.ui.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 弹出窗口: 子类创建内容 View，refreshView 用数据刷新，showPopupWindow 显示在指定 View 下方(再次调用则关闭)。
 */
public abstract class ZPopupWindow<T> extends PopupWindow {

    public ZPopupWindow(Context context) {
        super(context);
        // onCreatePopupView runs here, before the subclass's constructor body and field
        // initializers, so it can't rely on subclass fields.
        setContentView(onCreatePopupView(LayoutInflater.from(context)));
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected abstract View onCreatePopupView(LayoutInflater inflater);

    public abstract void refreshView(T data);

    public void setText(int viewId, String text) {
        ((TextView) getContentView().findViewById(viewId)).setText(text);
    }

    public void showPopupWindow(View anchor) {
        if (isShowing()) {
            dismiss();
        } else {
            showAsDropDown(anchor);
        }
    }
}
