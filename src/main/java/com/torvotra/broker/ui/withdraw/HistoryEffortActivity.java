/*
 * Shows past performance in three tabs (assessment, customer trade amount and income) under a
 * titled screen with a back button. The pager's adapter builds the three fragments once, when it
 * is created. The pager keeps two pages off screen, so with three tabs none of the fragments is
 * ever detached.
 */
package com.torvotra.broker.ui.withdraw;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.OldBaseActivity;
import com.torvotra.broker.util.Zlog;

import java.util.ArrayList;
import java.util.List;

public class HistoryEffortActivity extends OldBaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The log and loge helpers write through Zlog under TAG only while this is true.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "HistoryEffortActivity";
    private PagerSlidingTabStrip mPagerSldingTab;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;

    @Override
    public void initTitle() {
        super.initTitle();
        setScreenTitle(R.string.withdraw_title_history_performance);
        registerTitleBack();
    }

    @Override
    public void initView() {
        setContentView(R.layout.act_withdraw_history_performance);
        mPagerSldingTab = (PagerSlidingTabStrip) findView(R.id.history_performance_sliding_tabs);
        mViewPager = (ViewPager) findView(R.id.history_performance_viewpager);
        // Page-change events come from the tab strip, and the handlers below ignore them.
        mPagerSldingTab.setOnPageChangeListener(this);
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(0);
        // With a limit of 2 and three pages, selecting page 0 still keeps pages 1 and 2 attached,
        // so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        // The strip reads tab titles from the pager's adapter, so it is bound after setAdapter.
        mPagerSldingTab.setViewPager(mViewPager);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Fragments are made once in the constructor, and getItem returns the same instance for each
     * position. TITLES and fragmentList must keep the same length and order.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = {"我的考核", "客户交易额", "我的收入"};
        private List<Fragment> fragmentList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            initFragmentList();
        }

        private void initFragmentList() {
            Fragment kpiFragment = new KPIListFragment();
            fragmentList.add(kpiFragment);

            Fragment tradeFragment = new TradeListFragment();
            fragmentList.add(tradeFragment);

            Fragment incomeFragment = new IncomeListFragment();
            fragmentList.add(incomeFragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }
    }

    /**
     * Debug and error logging go through Zlog with this screen's tag and are skipped when DEBUG is
     * false.
     */
    private static void log(String msg) {
        if (DEBUG) Zlog.dt(TAG, msg);
    }

    private static void loge(String msg) {
        if (DEBUG) Zlog.et(TAG, msg);
    }
}
