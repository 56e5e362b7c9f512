/*
 * Confirms that the ID information was submitted and closes itself when the return button is
 * pressed.
 */
package com.torvotra.broker.ui.login.attach;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseTitleActivity;

/**
 * @description:提交成功提示界面
 */
public class IDSuccessfulActivity extends BaseTitleActivity implements OnClickListener {

    private Button returnMainBtn;

    @Override
    public void initTitle() {
        setTitleContent("提交成功");
    }

    @Override
    public void initViews() {
        setContentView(R.layout.act_broker_attach_idcard_successful);
        returnMainBtn = (Button) findViewById(R.id.return_to_main);
        returnMainBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.return_to_main:
                // Only finishes this screen and does not start any other activity.
                finish();
                break;
        }
    }
}
