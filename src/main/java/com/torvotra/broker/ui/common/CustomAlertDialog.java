/*
 * Alert dialog set up by chaining setters that each return the same instance, so creation, content
 * and callback read as one expression. The buildBy factories stack: the title variants call the
 * message variant and then add the title. Int overloads turn resource ids into strings through
 * getContext().getString and hand them to the text versions. Views are looked up in the
 * constructor, so every setter can run before show.
 */
package com.torvotra.broker.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

/**
 * 通用提示对话框: 标题(可选)、内容、左右两个按钮(左默认"取消"，右默认"确定")。
 * 按钮文本设为空即隐藏该按钮；点击按钮回调后关闭对话框。写法与 SpecialConfirmDialog 相同(链式设置)。
 */
public class CustomAlertDialog extends Dialog implements View.OnClickListener {

    public interface CustomAlertDialogCallback {
        void onLeftClick();

        void onRightClick();
    }

    private TextView titleTv;// dialog title
    private TextView alertContent;// dialog message content
    private Button leftBtn;
    private Button rightBtn;

    private CustomAlertDialogCallback callback;

    /**
     * Uses the full-screen dialog style and inflates the layout right away.
     */
    public CustomAlertDialog(Context context) {
        super(context, R.style.full_screen_dialog);
        inflateViews();
    }

    private void inflateViews() {
        setContentView(R.layout.dialog_custom_alert);
        titleTv = (TextView) findViewById(R.id.dialog_title);
        alertContent = (TextView) findViewById(R.id.dialog_content);
        leftBtn = (Button) findViewById(R.id.btn_dialog_left);
        rightBtn = (Button) findViewById(R.id.btn_dialog_right);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    public static CustomAlertDialog build(Context context) {
        return new CustomAlertDialog(context);
    }

    public static CustomAlertDialog buildBy(Context context, CharSequence msg, CustomAlertDialogCallback callback) {
        return build(context).setMessageContent(msg).setDialogCallback(callback);
    }

    public static CustomAlertDialog buildBy(Context context, int msg, CustomAlertDialogCallback callback) {
        return build(context).setMessageContent(msg).setDialogCallback(callback);
    }

    /**
     * Both title variants set the title last, so the title row is made visible in every dialog
     * built through them.
     */
    public static CustomAlertDialog buildBy(Context context, String msg, String title, CustomAlertDialogCallback callback) {
        return buildBy(context, msg, callback).setDialogTitle(title);
    }

    public static CustomAlertDialog buildBy(Context context, int msg, int title, CustomAlertDialogCallback callback) {
        return buildBy(context, msg, callback).setDialogTitle(title);
    }

    /**
     * Dispatches on the view id, since both buttons share this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_left:
                if (callback != null) {
                    // The callback runs before dismiss; with no callback set the button only
                    // closes the dialog.
                    callback.onLeftClick();
                }
                dismiss();
                break;
            case R.id.btn_dialog_right:
                if (callback != null) {
                    callback.onRightClick();
                }
                dismiss();
                break;
        }
    }

    public CustomAlertDialog setDialogCallback(CustomAlertDialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * A null title keeps the current text but still shows the title row, so calling this is what
     * reveals the title.
     */
    public CustomAlertDialog setDialogTitle(String title) {
        if (title != null) {
            titleTv.setText(title);
        }
        titleTv.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setDialogTitle(int title) {
        return setDialogTitle(getContext().getString(title));
    }

    public CustomAlertDialog setMessageContent(int msg) {
        return setMessageContent(getContext().getString(msg));
    }

    /**
     * A null message keeps whatever text the layout or an earlier call set.
     */
    public CustomAlertDialog setMessageContent(CharSequence msg) {
        if (msg != null) {
            alertContent.setText(msg);
        }
        return this;
    }

    public CustomAlertDialog setMessageContentIsCenter(boolean isCenter) {
        // Non-centered text is left-aligned and vertically centered.
        alertContent.setGravity(isCenter ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return this;
    }

    /**
     * 左按钮文本，为空时隐藏左按钮
     */
    public CustomAlertDialog setLeftButton(String text) {
        setButton(leftBtn, text);
        return this;
    }

    /**
     * 右按钮文本，为空时隐藏右按钮
     */
    public CustomAlertDialog setRightButton(String text) {
        setButton(rightBtn, text);
        return this;
    }

    /**
     * Takes a color value, not a resource id; only the left button's color can be changed this
     * way.
     */
    public CustomAlertDialog setLeftButtonColor(int color) {
        leftBtn.setTextColor(color);
        return this;
    }

    private void setButton(Button button, String text) {
        // TextUtils.isEmpty treats null and "" alike, so either hides the button; any other text
        // also makes a hidden button visible again.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
        }
    }
}
