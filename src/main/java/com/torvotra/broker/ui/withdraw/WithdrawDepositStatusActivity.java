/*
 * Shows the outcome of a withdrawal request: failed, succeeded or still being handled. If the
 * launching intent carries a date that DateUtil.isDate accepts, a "完成" title action is added and
 * the status for that date is requested. The reply's withdrawstate then selects which layout to
 * show. Without a valid date, for example when launched through startActMe(Context), the handling
 * layout is shown and no request is made.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import org.json.JSONObject;

public class WithdrawDepositStatusActivity extends OldBaseActivity {
    private static final String TAG = "WithdrawDepositStatusActivity";
    private static final boolean DEBUG = true;

    private static final int EVENT_REQUEST_WITHDRAW_STATUS = 1001;

    /**
     * Extra keys filled by the three-argument startActMe.
     */
    public static final String INTENT_EXTRA_DATE_KEY = "withdraw_status_date";
    public static final String INTENT_EXTRA_NAME_KEY = "withdraw_status_name";

    /**
     * Starts empty and is replaced by the reply's "name" only when that is non-empty; it fills the
     * failure message.
     */
    private String mWhoseWithdraw = "";
    /**
     * Null when the screen was started without extras, which sends initView to the handling
     * layout.
     */
    private String mDate;
    private ImageView imgWithdrawStatus;
    private TextView tvWithdrawRequest;
    private TextView tvWithdrawStatusInfo;
    private TextView tvWithdrawFailedMsg;

    @Override
    protected void handleMainMessage(Message msg) {
        switch (msg.what) {
            case EVENT_REQUEST_WITHDRAW_STATUS:
                if (WithdrawDepositHelper.isSuccessed(msg)) {
                    JSONObject obj = (JSONObject) msg.obj;
                    updateWithdrawStatusInfo(obj);

                } else {
                    // Shows the server message for a rejected request, or whatever msg.obj holds
                    // after a network failure.
                    friendlyToast(msg.obj);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Starts without a date, so the screen only shows the handling state.
     */
    public static void startActMe(Context cxt) {
        Intent intent = new Intent(cxt, WithdrawDepositStatusActivity.class);
        cxt.startActivity(intent);
    }

    public static void startActMe(Context cxt, String date, String name) {
        Intent intent = new Intent(cxt, WithdrawDepositStatusActivity.class);
        intent.putExtra(INTENT_EXTRA_DATE_KEY, date);
        intent.putExtra(INTENT_EXTRA_NAME_KEY, name);
        cxt.startActivity(intent);
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_withdraw_status);

        tvWithdrawRequest = (TextView) findViewById(R.id.tv_withdraw_request);
        tvWithdrawStatusInfo = (TextView) findViewById(R.id.tv_withdraw_status_info);
        tvWithdrawFailedMsg = (TextView) findViewById(R.id.tv_withdraw_failed_msg);

        imgWithdrawStatus = (ImageView) findViewById(R.id.img_withdraw_status);

        mDate = getIntent().getStringExtra(INTENT_EXTRA_DATE_KEY);

        // Only a date that passes this check leads to a status request; otherwise the screen stays
        // on the handling layout with no "完成" action.
        if (DateUtil.isDate(mDate)) {
            setTitleRightText("完成", -1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WithdrawDepositStatusActivity.this.finish();
                }
            });

            WithdrawDepositHelper.getInstance().requestWithdrawStatus(mDate, obtainMessage(EVENT_REQUEST_WITHDRAW_STATUS));
        } else {
            setWithdrawStatusToHandling();
        }
    }

    @Override
    public void initTitle() {
        super.initTitle();
        setScreenTitle(R.string.withdraw_title_withdraw_handling);
        registerTitleBack();
    }

    private void updateWithdrawStatusInfo(JSONObject obj) {
        // A reply without "withdrawstate" defaults to HANDLING's code, so a missing field shows
        // the handling layout.
        WithdrawConfig.WithdrawStatus status = WithdrawConfig.WithdrawStatus.valueOf(obj.optInt("withdrawstate", WithdrawConfig.WithdrawStatus.HANDLING.getCode()));
        switch (status) {
            case FAILED:
                // The server's error code and description are logged, not shown to the user.
                loge("updateWithdrawStatusInfo >>> errcode=" + obj.optString("errcode") + ", errcodedes=" + obj.optString("errcodedes"));
                setScreenTitle(R.string.withdraw_title_withdraw_failed);
                imgWithdrawStatus.setImageResource(R.drawable.withdraw_deposit_fail);
                tvWithdrawStatusInfo.setText(R.string.withdraw_deposit_status_failed_info);
                tvWithdrawStatusInfo.setTextColor(getResources().getColor(R.color.text_color_gray_6));

                // An empty name keeps the earlier value, so the message may be formatted with an
                // empty string.
                if(obj.optString("name").length() > 0)
                    mWhoseWithdraw = obj.optString("name");
                // StringUtil.getString formats the failure resource with the name.
                tvWithdrawFailedMsg.setText(StringUtil.getString(R.string.withdraw_deposit_status_failed_msg, mWhoseWithdraw));
                tvWithdrawFailedMsg.setVisibility(View.VISIBLE);
                break;

            case SUCCESS:
                setScreenTitle(R.string.withdraw_title_withdraw_success);
                imgWithdrawStatus.setImageResource(R.drawable.withdraw_deposit_success);
                tvWithdrawStatusInfo.setText(R.string.withdraw_deposit_status_success_info);
                tvWithdrawStatusInfo.setTextColor(getResources().getColor(R.color.text_color_gray_6));
                // Hides a failure message that an earlier reply may have made visible.
                tvWithdrawFailedMsg.setVisibility(View.GONE);
                break;

            case HANDLING:
            // HANDLING and any other status value share the handling layout.
            default:
                setWithdrawStatusToHandling();
                break;
        }
    }

    /**
     * Used both when there is no valid date and for a handling reply; it resets the title and
     * hides the failure text, using the lighter gray_9 color.
     */
    private void setWithdrawStatusToHandling() {
        setScreenTitle(R.string.withdraw_title_withdraw_handling);
        imgWithdrawStatus.setImageResource(R.drawable.withdraw_deposit_point);
        tvWithdrawStatusInfo.setText(R.string.withdraw_deposit_status_handling_info);
        tvWithdrawStatusInfo.setTextColor(getResources().getColor(R.color.text_color_gray_9));
        tvWithdrawFailedMsg.setVisibility(View.GONE);
    }

    /**
     * Unlike WithdrawDepositHelper, these two loggers ignore DEBUG and always write.
     */
    private static void log(String msg) {
        Zlog.dt(TAG, msg);
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }
}
