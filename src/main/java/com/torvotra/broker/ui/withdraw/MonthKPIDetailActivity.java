/*
 * Hosts MonthKPIDetailFragment for the month passed under INTENT_EXTRA_KEY, or shows an error
 * layout when the extra is absent. The fragment is added only when the container is still empty.
 */
package com.torvotra.broker.ui.withdraw;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.Zlog;

public class MonthKPIDetailActivity extends OldBaseActivity {
	/**
	 * Gates log only; loge always writes.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG = "MonthKPIDetailActivity";
	public static final String INTENT_EXTRA_KEY = "which_month_kpi_detail";

	@Override
	public void initTitle() {
		super.initTitle();
		setScreenTitle(R.string.withdraw_title_month_kpi_detail);
		registerTitleBack();
	}

	@Override
	public void initView() {
		setContentView(R.layout.act_month_kpi_detail);
		if (getIntent().hasExtra(INTENT_EXTRA_KEY)) {
			// The date is passed to the fragment unchanged, in whatever form KPIListFragment sent
			// via getDateEN.
			String date = getIntent().getStringExtra(INTENT_EXTRA_KEY);
			FragmentManager fm = getSupportFragmentManager();
			// After recreation the FragmentManager restores the earlier fragment into the
			// container, so this lookup prevents a second copy from being added.
			Fragment fragment = fm.findFragmentById(R.id.month_kpi_detail_fragment_container);
			if (fragment == null) {
				fragment = MonthKPIDetailFragment.newInstance(date);
				fm.beginTransaction().add(R.id.month_kpi_detail_fragment_container, fragment).commit();
			}
		} else {
			// Without the extra, the error layout replaces the empty fragment container.
			findView(R.id.id_abnormallayout).setVisibility(View.VISIBLE);
			findView(R.id.month_kpi_detail_fragment_container).setVisibility(View.GONE);
		}
	}

	private static void log(String msg) {
		if (DEBUG) {
			Zlog.dt(TAG, msg);
		}
	}

	private static void loge(String msg) {
		Zlog.et(TAG, msg);
	}
}
