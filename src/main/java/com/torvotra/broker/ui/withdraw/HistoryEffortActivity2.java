/*
 * Newer history performance screen, which gives Base2Activity its layout id and has ButterKnife
 * bind the toolbar, tabs and pager into its fields. initView only sets the toolbar up as the
 * action bar with an up arrow and a title.
 */
package com.torvotra.broker.ui.withdraw;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.Base2Activity;

public class HistoryEffortActivity2 extends Base2Activity {
    private static final boolean DEBUG = true;
    private static final String TAG = "HistoryEffortActivity2";
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tabs)
    TabLayout tabs;
    @Bind(R.id.viewpager)
    ViewPager viewpager;

    @Override
    public int getLayoutId() {
        return R.layout.act_withdraw_history_performance2;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The toolbar must already be bound here, and after this call getSupportActionBar returns
        // the action bar backed by it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("历史业绩");


    }

}
