/*
 * Dialog base that sits full width at the bottom of the screen with slide-in and slide-out window
 * animation. onCreate first lets the subclass set its content in setContentLayout, then bind views
 * in initViews, and only then adjusts the window. Subclasses must implement onClick, since the
 * class is declared as a View.OnClickListener.
 */
package com.torvotra.broker.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obdatro.kingbroker.R;

/**
 * 从底部滑入/滑出的全宽对话框。子类在 setContentLayout 中 setContentView，在 initViews 中初始化控件并处理 onClick。
 */
public abstract class BottomInOutDialog extends Dialog implements View.OnClickListener {

    public BottomInOutDialog(Context context) {
        super(context, R.style.full_screen_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must exist before initViews looks up views, so these two calls keep this order.
        setContentLayout();
        initViews();

        Window win = getWindow();
        // Clearing the decor padding together with a MATCH_PARENT width lets the content reach
        // both screen edges.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        win.setAttributes(lp);
        win.setWindowAnimations(R.style.bottom_in_out);
        // Tapping outside the content dismisses the dialog.
        setCanceledOnTouchOutside(true);
    }

    protected abstract void setContentLayout();

    protected abstract void initViews();
}
