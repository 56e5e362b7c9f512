/*
 * Loading dialog without a background; the layout is set in the constructor, so setMessage works
 * even before show.
 */
package com.torvotra.broker.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

/**
 * 加载中对话框
 */
public class ProgressDlg extends Dialog {

    private TextView tvMessage;

    public ProgressDlg(Context context) {
        super(context, R.style.no_bg_dialog);
        setContentView(R.layout.dlg_progress);
        tvMessage = (TextView) findViewById(R.id.tv_progress_dlg_message);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}
