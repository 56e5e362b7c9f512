/*
 * Hosts MonthTradeDetailFragment for one month. startMe puts the month and an optional client id
 * into the launch intent. initView shows the fragment when the month extra exists, or else reveals
 * an abnormal-state layout and hides the fragment container.
 */
package com.torvotra.broker.ui.withdraw;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.Zlog;

public class MonthTradeDetailActivity extends OldBaseActivity {
    private static final String TAG = "MonthTradeDetailActivity";
    private static final boolean DEBUG = true;

    public static final String INTENT_EXTRA_TRADE_MONTH= "intent_extra_trade_month";
    public static final String INTENT_EXTRA_TRADE_CLIENTID= "intent_extra_trade_clientid";

    /**
     * Two-argument form that passes a null client id.
     */
    public static void startMe(Context context, String date) {
        startMe(context, null, date);
    }

    /**
     * The month extra is always put, even when date is null, so any intent built here passes the
     * hasExtra check in initView.
     */
    public static void startMe(Context context, String clientId, String date) {
        Intent intent = new Intent(context, MonthTradeDetailActivity.class);
        intent.putExtra(INTENT_EXTRA_TRADE_MONTH, date);
        intent.putExtra(INTENT_EXTRA_TRADE_CLIENTID, clientId);
        context.startActivity(intent);
    }

    @Override
    public void initTitle() {
        super.initTitle();
        setScreenTitle(R.string.withdraw_title_month_trade_detail);
        registerTitleBack();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_month_trade_detail);

        // hasExtra checks only that the key exists, so a null month still reaches newInstance.
        if (getIntent().hasExtra(INTENT_EXTRA_TRADE_MONTH)) {
            String date = getIntent().getStringExtra(INTENT_EXTRA_TRADE_MONTH);
            getIntent().getStringExtra(INTENT_EXTRA_TRADE_CLIENTID);
            FragmentManager fm = getSupportFragmentManager();
            // After recreation the fragment manager may already hold the fragment in this
            // container. A new one is added only when none is found, so duplicates do not stack.
            MonthTradeDetailFragment fragment = (MonthTradeDetailFragment) fm.findFragmentById(R.id.month_trade_detail_fragment_container);
            if (fragment == null) {
                fragment = MonthTradeDetailFragment.newInstance(date);
                fm.beginTransaction().add(R.id.month_trade_detail_fragment_container, fragment).commit();
            }
        } else {
            // month extra missing
            findView(R.id.id_abnormallayout).setVisibility(View.VISIBLE);
            findView(R.id.month_trade_detail_fragment_container).setVisibility(View.GONE);
        }
    }

    private static void log(String msg) {
        if (DEBUG)
            Zlog.dt(TAG, msg);
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }
}
