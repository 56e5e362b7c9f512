/*
 * Shows the interview-success screen; its single button opens SendExpressInfoActivity and finishes
 * this activity.
 */
package com.torvotra.broker.ui.login.attach;

import android.view.View;
import android.widget.Button;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;

/**
 * 面试成功提示页面
 */
public class InterviewSuccessActivity extends BaseTitleActivity {

    Button btnSetSendContract;
    @Override
    protected void initTitle() {
        setTitleContent("面谈成功");
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_interview_success);
        btnSetSendContract = findView(R.id.btn_set_send_contract);
        btnSetSendContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendExpressInfoActivity.startMe(InterviewSuccessActivity.this);
                // Finishing after starting the next screen keeps this page out of the back stack,
                // so back does not return here.
                finish();
            }
        });
    }
}
