/*
 * Full-screen dialog showing a link and its introduction text, with a close button. Callers must
 * call setData before the dialog is first shown, because the text views are filled only once, in
 * onCreate, from the stored fields.
 */
package com.torvotra.broker.ui.recommend;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;

public class CopyLinkDialog extends Dialog {

    private String url;
    private String introduction;
    private TextView urlTv;
    private TextView introductionTv;
    private Button close;

    /**
     * Defaults to the full-screen dialog style.
     */
    public CopyLinkDialog(Context context) {
        this(context, R.style.full_screen_dialog);
    }

    public CopyLinkDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CopyLinkDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_copylink);
        urlTv = (TextView) findViewById(R.id.copy_url);
        introductionTv = (TextView) findViewById(R.id.copy_introduction);

        close = (Button) findViewById(R.id.copy_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses cancel rather than dismiss, so any registered cancel listener also fires.
                CopyLinkDialog.this.cancel();
            }
        });
        setupViews();
    }

    private void setupViews() {

        urlTv.setText(url);
        introductionTv.setText(introduction);
    }

    /**
     * 设置数据
     */
    public void setData(String url, String introduction){
        // Only stores the values and leaves the views alone, so a call after the first show has no
        // visible effect.
        this.url = url;
        this.introduction = introduction;
    }
}
