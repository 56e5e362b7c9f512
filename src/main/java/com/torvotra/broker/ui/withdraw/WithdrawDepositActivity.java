/*
 * Runs the withdrawal flow. Each onResume asks for the finance status, and updateFinanceStatus
 * stores the withdrawable amount and FinState and relabels the button. A button press either opens
 * real-name verification or sends the withdraw request. That request's success opens a
 * confirmation dialog, and confirming sends the final request, after which the status screen opens
 * and this one closes. Replies come back through handleMainMessage keyed by the EVENT_ codes, and
 * a static reference to the live instance lets other screens close it through finishMe.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.ui.common.CustomAlertDialog;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONObject;

/**
 * 提现: 可提现金额, 实名认证, 提现(finance/withdraw -> finance/confirmwithdraw), 提现记录
 */
public class WithdrawDepositActivity extends OldBaseActivity {
    private static final String TAG = "WithdrawDepositActivity";
    private static final boolean DEBUG = true;

    private static final int EVENT_REQUEST_FINANCE_STATUS = 1001;
    private static final int EVENT_REQUEST_WITHDRAW = 1002;
    private static final int EVENT_REQUEST_CONFIRM_WITHDRAW = 1003;

    /** 实名认证通过后带回的姓名 (RealNameAuthResultActivity) */
    public static final String INTENT_EXTRA_NAME_KEY = "to_withdraw_name";

    /**
     * Set in initView and cleared by finishMe or by onDestroy of the same instance.
     */
    private static WithdrawDepositActivity mInstance;

    private TextView tvWithdrawAmount;
    private TextView tvWithdrawName;
    private Button btnWithdraw;

    /**
     * Starting as INVALID makes the button do nothing until the first status reply arrives.
     */
    private WithdrawConfig.FinState mFinanceStatus = WithdrawConfig.FinState.INVALID;
    /**
     * Kept as the server's string, so the confirm dialog quotes exactly the amount shown on
     * screen.
     */
    private String mWithdrawAmount = "0.00";

    /**
     * Does nothing when no instance is open.
     */
    public static void finishMe() {
        if (mInstance != null) {
            mInstance.finish();
            mInstance = null;
        }
    }

    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REQUEST_FINANCE_STATUS:
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    updateFinanceStatus((JSONObject) msg.obj);
                } else {
                    friendlyToast(msg.obj);
                }
                break;
            case EVENT_REQUEST_WITHDRAW:
                // Each reply closes the loading dialog opened before its request, on success and
                // failure alike.
                dismissLoadingDialog();
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    showConfirmWithdraw();
                } else {
                    friendlyToast(msg.obj);
                }
                break;
            case EVENT_REQUEST_CONFIRM_WITHDRAW:
                dismissLoadingDialog();
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    // Finishing after starting the status screen means Back does not lead to a
                    // withdrawal already sent.
                    WithdrawDepositStatusActivity.startActMe(this);
                    finish();
                } else {
                    friendlyToast(msg.obj);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_withdraw_deposit);
        mInstance = this;

        tvWithdrawAmount = (TextView) findViewById(R.id.tv_withdraw_deposit_amount);
        tvWithdrawName = (TextView) findViewById(R.id.tv_withdraw_deposit_name);
        btnWithdraw = (Button) findViewById(R.id.btn_withdraw_deposit);
        btnWithdraw.setOnClickListener(this);

        // A non-blank name, such as one passed back after verification, is shown. A null or blank
        // one hides the line.
        String name = getIntent().getStringExtra(INTENT_EXTRA_NAME_KEY);
        if (!StringUtil.isTrimEmpty(name)) {
            tvWithdrawName.setText("实名认证：" + name);
            tvWithdrawName.setVisibility(View.VISIBLE);
        } else {
            tvWithdrawName.setVisibility(View.GONE);
        }
    }

    @Override
    public void initTitle() {
        super.initTitle();
        setScreenTitle("提现");
        registerTitleBack();
        setTitleRightText("提现记录", -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WithdrawDepositActivity.this, MyWithdrawListActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, not only once, so the state and amount are fresh after
        // returning from verification.
        WithdrawDepositHelper.getInstance().requestFinanceStatus(obtainMessage(EVENT_REQUEST_FINANCE_STATUS));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer instance may already have replaced the reference, so it is cleared only while it
        // still points here.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_withdraw_deposit:
                withdraw();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void updateFinanceStatus(JSONObject obj) {
        log("updateFinanceStatus, result=" + obj);
        mWithdrawAmount = obj.optString("withdrawamt", "0.00");
        tvWithdrawAmount.setText(mWithdrawAmount);
        // optInt gives 0 when "finstate" is absent, so a missing state maps to NEED_AUTH rather
        // than INVALID.
        mFinanceStatus = WithdrawConfig.FinState.valueOf(obj.optInt("finstate"));
        btnWithdraw.setText(mFinanceStatus.isNeedIdent() ? "实名认证后提现" : "提现");
    }

    private void withdraw() {
        if (mFinanceStatus.isInvalid()) {
            return;
        }
        // NEED_AUTH and NEED_ATTENT are not checked here and take the withdraw path, like OK.
        if (mFinanceStatus.isNeedIdent()) {
            RealNameAuthActivity.start(this);
        } else {
            showLoadingDialog();
            WithdrawDepositHelper.getInstance().requestWithdrawDepositList(obtainMessage(EVENT_REQUEST_WITHDRAW));
        }
    }

    private void showConfirmWithdraw() {
        CustomAlertDialog.buildBy(this, "确定将￥" + mWithdrawAmount + "提现到微信钱包？", "提现",
                new CustomAlertDialog.CustomAlertDialogCallback() {
                    // The left button's handler is empty, so cancelling sends no request.
                    @Override
                    public void onLeftClick() {
                    }

                    @Override
                    public void onRightClick() {
                        showLoadingDialog();
                        WithdrawDepositHelper.getInstance().requestWithdrawDepositConfirm(obtainMessage(EVENT_REQUEST_CONFIRM_WITHDRAW));
                    }
                })
                .show();
    }

    private static void log(String msg) {
        // Logs only while the DEBUG constant is true.
        if (DEBUG) Zlog.dt(TAG, msg);
    }
}
