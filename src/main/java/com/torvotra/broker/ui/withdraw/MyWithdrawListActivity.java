/*
 * Shows the withdrawal history by placing MyWithdrawListFragment into the generic fragment
 * container layout, under a titled bar with a back action.
 */
package com.torvotra.broker.ui.withdraw;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.Zlog;

/**
 * 查看提现记录
 */
public class MyWithdrawListActivity extends OldBaseActivity {
    private static final String TAG = "MyWithdrawListActivity";
    private static final boolean DEBUG = true;

    public static final String INTENT_EXTRA_KEY = "my_withdraw_list";

    @Override
    public void initTitle() {
        super.initTitle();
        setScreenTitle(R.string.withdraw_deposit_history_record);
        registerTitleBack();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_to_load_fragment);
        FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager may already hold the fragment, so a new one is
        // added only when the container is empty.
        Fragment f = fm.findFragmentById(R.id.id_fragment);
        if (f == null) {
            f = MyWithdrawListFragment.newInstance();
            fm.beginTransaction().add(R.id.id_fragment, f).commit();
        }
    }

    /**
     * Debug output depends on DEBUG, fixed to true here; loge writes unconditionally.
     */
    private static void log(String msg) {
        if (DEBUG)
            Zlog.dt(TAG, msg);
    }

    private static void loge(String msg) {
        Zlog.et(TAG, msg);
    }
}
