/*
 * Shows a failure screen for a startup check, with a retry button. Retry disables the button and
 * posts a CheckRefrashEvent carrying the index from the intent. The result comes back as a
 * CheckDataEvent over the same EventBus: success finishes the page, and failure re-enables retry
 * and shows an error. The static isStart flag is true from onCreate to onDestroy.
 */
package com.torvotra.broker.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.service.CheckDataEvent;
import com.torvotra.broker.service.CheckRefrashEvent;
import com.torvotra.broker.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * 启动检查(CheckService)请求失败的提示页面：点击重新加载再次检查
 */
public class CheckErrorActivity extends BaseActivity implements View.OnClickListener {
    public static final String EXTRA_INDEX = "index";
    /**
     * Static, so other code can tell whether an instance is currently open.
     */
    public static boolean isStart = false;

    private TextView tvError;
    private Button btnRetry;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStart = true;
        // Stays registered until onDestroy so that onEvent receives the results.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.act_check_error);
        tvError = (TextView) findViewById(R.id.tv_check_error);
        btnRetry = (Button) findViewById(R.id.btn_check_error_retry);
        btnRetry.setOnClickListener(this);
        // Defaults to 0 when the extra is missing.
        index = getIntent().getIntExtra(EXTRA_INDEX, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_error_retry:
                // Disabled so that a second tap cannot post another refresh before the result
                // arrives.
                btnRetry.setEnabled(false);
                tvError.setText("正在重新加载...");
                EventBus.getDefault().post(new CheckRefrashEvent(index));
                break;
        }
    }

    /**
     * 重新检查的结果
     */
    public void onEvent(CheckDataEvent event) {
        if (event.suc) {
            finish();
        } else {
            btnRetry.setEnabled(true);
            tvError.setText("网络异常，加载失败，请检查网络后重试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isStart = false;
        EventBus.getDefault().unregister(this);
    }
}
