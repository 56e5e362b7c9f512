/*
 * Shows the success screen started by VerifyCertificateActivity after the certificate receipt is
 * confirmed. It only sets the layout and title, and startMe opens it from any Context.
 */
package com.torvotra.broker.ui.login.attach;

import android.content.Context;
import android.content.Intent;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;

public class VerifyCertificateResultActivity extends BaseTitleActivity {


    @Override
    protected void initTitle() {
        setTitleContent("提交成功");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_verify_certificate_result);
    }

    public static void startMe(Context context) {
        Intent i = new Intent(context, VerifyCertificateResultActivity.class);
        context.startActivity(i);
    }
}
