/*
 * Shows toasts, the loading dialog and a message dialog, and sets the soft-keyboard mode. The
 * loading dialog lives in one static field, so showLoadingDialog and dismissLoadingDialog work as
 * a pair across screens: each show first dismisses the previous dialog, and each dismiss clears
 * the field. Dialogs need a context that can host a window, while toastCenter uses the application
 * context.
 */
package com.torvotra.broker.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.base.ProgressDlg;
import com.torvotra.broker.ui.common.ToastDialog;

/**
 * 界面提示：toast、加载中对话框、提示对话框、软键盘
 */
public class UIUtil {

    /**
     * The one loading dialog that can be on screen; null when none is shown.
     */
    private static ProgressDlg loadingDialog;

    public static void toastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 屏幕中间显示的 toast
     */
    public static void toastCenter(String msg) {
        // Uses the application context, so it can be called without an Activity.
        Toast toast = Toast.makeText(App.getApp(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, "加载中...");
    }

    /**
     * 显示加载中对话框（同一时间只有一个，新的替换旧的）
     */
    public static void showLoadingDialog(Context context, String msg) {
        // Dismissing first keeps at most one loading dialog on screen; the new one replaces the
        // old.
        dismissLoadingDialog();
        loadingDialog = new ProgressDlg(context);
        loadingDialog.setMessage(msg);
        loadingDialog.show();
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog had already closed, so a later dismiss does nothing.
            loadingDialog = null;
        }
    }

    /**
     * 带“确定”按钮的提示对话框
     */
    public static void showToastDialog(Context context, String msg) {
        // Each call creates a new dialog; nothing is kept for later dismissal.
        ToastDialog dialog = new ToastDialog(context);
        dialog.setMessage(msg);
        dialog.show();
    }

    public static void showToastDialog(Context context, int resId) {
        ToastDialog dialog = new ToastDialog(context);
        dialog.setMessage(resId);
        dialog.show();
    }

    /**
     * 进入界面时不弹出软键盘
     */
    public static void hideKeypad(Context context) {
        // Non-Activity contexts are ignored; the mode takes effect when the window gains focus.
        if (context instanceof Activity) {
            ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }
}
