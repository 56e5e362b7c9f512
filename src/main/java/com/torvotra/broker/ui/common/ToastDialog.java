/*
 * A simple message dialog. The constructor applies the no_bg_dialog style and the dlg_toast
 * layout, setMessage fills the text from a string or a string resource id, and the OK button
 * dismisses it.
 */
package com.torvotra.broker.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

public class ToastDialog extends Dialog implements View.OnClickListener{

    public ToastDialog(Context context) {
        super(context, R.style.no_bg_dialog);

        setContentView(R.layout.dlg_toast);

        Button btnOk = (Button)findViewById(R.id.dialog_btn_ok);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    /**
     * Looks up the message view on each call. This works before show() because the constructor
     * already set the layout.
     */
    public void setMessage(String message){
        TextView tvMsg = (TextView)findViewById(R.id.dialog_msg);
        tvMsg.setText(message);
    }

    public void setMessage(int message){
        TextView tvMsg = (TextView)findViewById(R.id.dialog_msg);
        tvMsg.setText(message);
    }
}
