/*
 * A confirmation dialog whose layout is inflated in the constructor, so callers can chain setters
 * to fill the title, message, sub-message, list text and button label before calling show(). The
 * confirm button and the close image both go to one click handler. It calls the matching method of
 * an optional callback and then dismisses the dialog. Each setter returns the dialog for chaining.
 * A null text argument leaves the text already in the layout unchanged.
 */
package com.torvotra.broker.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

public class SpecialConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Uses the full_screen_dialog style and binds the views at once, so the setters can run before
     * the dialog is ever shown.
     */
    public SpecialConfirmDialog(Context context) {
        super(context, R.style.full_screen_dialog);
        inflateViews();
    }

    public SpecialConfirmDialog(Context context, int theme) {
        super(context, theme);
        inflateViews();
    }

    // views in dialog
    private TextView titleTv;// dialog title
    /**
     * Hidden or shown by the layout until setDialogTitle makes it visible along with the title.
     */
    private View divider;
    private TextView alertContent;// dialog message content
    private TextView alertSubContent;// dialog message sub-content
    private TextView alertSubContentList;// dialog message sub-content list
    private Button confirmBtn; // confirm button
    private ImageView closeImg; // close image

    /**
     * Both constructors call this, so the cached views exist before any setter runs. findViewById
     * can find them only because setContentView has just attached the layout.
     */
    private void inflateViews() {
        setContentView(R.layout.special_dialog_redirect_view);
        titleTv = (TextView) findViewById(R.id.dialog_title);
        divider = findViewById(R.id.dialog_title_divider);
        alertContent = (TextView) findViewById(R.id.dialog_content);
        alertSubContent = (TextView) findViewById(R.id.dialog_subcontent);
        alertSubContentList = (TextView) findViewById(R.id.dialog_subcontent_list);
        confirmBtn = (Button) findViewById(R.id.btn_commit);
        confirmBtn.setOnClickListener(this);
        closeImg = (ImageView) findViewById(R.id.iv_dialog_close);
        closeImg.setOnClickListener(this);
    }

    /**
     * Does nothing beyond the default. All view setup happens in the constructor, because show()
     * triggers onCreate after callers have already used the setters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onButtonClick is fired by the confirm button and onCancelClick by the close image. Either
     * fires only when a callback has been set.
     */
    public interface CustomAlertDialogCallback {
        public abstract void onButtonClick();

        public abstract void onCancelClick();
    }

    /**
     * Stays null until setDialogCallback is called; while it is null, both clicks only dismiss the
     * dialog.
     */
    private CustomAlertDialogCallback callback;


    /**
     * The callback runs before dismiss(), so its work happens while the dialog is still showing.
     * Click ids other than the two buttons fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                if (callback != null) {
                    callback.onButtonClick();
                }
                dismiss();
                break;
            case R.id.iv_dialog_close:
                if (callback != null) {
                    callback.onCancelClick();
                }
                dismiss();
                break;
        }
    }

    public void setDialogCallback(CustomAlertDialogCallback callback) {
        this.callback = callback;
    }

    /**
     * The title and divider are made visible even when title is null; in that case the layout's
     * own title text shows.
     */
    public SpecialConfirmDialog setDialogTitle(String title) {
        if (title != null) {
            titleTv.setText(title);
        }
        titleTv.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Resolves the string resource id and delegates to the String overload. An unknown id makes
     * getString throw Resources.NotFoundException.
     */
    public SpecialConfirmDialog setMessageContent(int msg) {
        String msgString = getContext().getString(msg);
        setMessageContent(msgString);
        return this;
    }

    public SpecialConfirmDialog setMessageContent(String msg) {
        if (msg != null) {
            alertContent.setText(msg);
        }
        return this;
    }

    /**
     * Turns line breaks into <br /> tags, because HTML parsing would otherwise fold raw newlines
     * into spaces. CRLF is checked first, so "a\r\nb" becomes "a<br />b" with no stray \r. Only
     * one break style is replaced: if \r\n is present, any lone \n is left as it is.
     */
    public SpecialConfirmDialog setMessageContent(String msg, int type) {
        if (msg != null) {
            if (msg.contains("\r\n")) {
                msg = msg.replace("\r\n", "<br />");
            } else if (msg.contains("\n")) {
                msg = msg.replace("\n", "<br />");
            }
            alertContent.setText(Html.fromHtml(msg));
        }
        return this;
    }

    /**
     * Keeps any spans in a styled CharSequence. A plain String argument picks the String overload
     * at compile time instead.
     */
    public SpecialConfirmDialog setMessageContent(CharSequence msg) {
        if (msg != null) {
            alertContent.setText(msg);
        }
        return this;
    }

    /**
     * Resolves the resource id to a string and delegates, as the message variant does.
     */
    public SpecialConfirmDialog setMessageSubContent(int msg) {
        String msgString = getContext().getString(msg);
        setMessageSubContent(msgString);
        return this;
    }

    public SpecialConfirmDialog setMessageSubContent(String msg) {
        if (msg != null) {
            alertSubContent.setText(msg);
        }
        return this;
    }

    public SpecialConfirmDialog setMessageSubContent(CharSequence msg) {
        if (msg != null)
            alertSubContent.setText(msg);
        return this;
    }

    /**
     * Resolves the resource id to a string and delegates to the String overload for the list text.
     */
    public SpecialConfirmDialog setMessageSubContentList(int msg) {
        String msgString = getContext().getString(msg);
        setMessageSubContentList(msgString);
        return this;
    }

    public SpecialConfirmDialog setMessageSubContentList(String msg) {
        if (msg != null)
            alertSubContentList.setText(msg);
        return this;
    }

    public SpecialConfirmDialog setMessageSubContentList(CharSequence msg) {
        if (msg != null)
            alertSubContentList.setText(msg);
        return this;
    }

    /**
     * Changes only the confirm label. A null value keeps the label from the layout.
     */
    public SpecialConfirmDialog setConfirmButton(String text) {
        if (text != null) {
            confirmBtn.setText(text);
        }
        return this;
    }

}
