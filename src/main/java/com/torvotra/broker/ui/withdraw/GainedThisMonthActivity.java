/*
 * Shows this month's performance in three tabs (assessment, customer trade amount and recommend
 * reward) through a tab strip bound to a view pager. The pager's adapter creates all three
 * fragments once, when it is constructed. An intent extra picks the tab that opens first, and it
 * is applied after setup through a posted runnable.
 */
package com.torvotra.broker.ui.withdraw;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.base.BaseTitleFragmentActivity;
import com.torvotra.broker.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <h2>经纪人收入明细界面<h2>
 * <p/>
 * 三种类型的收入切换的界面
 */
public class GainedThisMonthActivity extends BaseTitleFragmentActivity implements ViewPager.OnPageChangeListener {
    private PagerSlidingTabStrip pagerTab;
    private ViewPager pager;

    private ViewPagerAdapter adapter;

    /**
     * The intent extra holds the tab index to open, 0 to 2, and defaults to 0 (assessment) when it
     * is absent.
     */
    public static final String EXTRA_SELECTED_ITEM = "extra_selected_item";

    private int selectItem = 0;

    @Override
    public void initViews() {
        setContentView(R.layout.act_gained_this_month);
        pager = (ViewPager) findViewById(R.id.gained_this_month_viewpager);
        pagerTab = (PagerSlidingTabStrip) findViewById(R.id.gained_this_month_tabs);
        initViewPagers();
    }

    @Override
    public void initTitle() {
        setTitleContent("本月业绩");
    }

    private void initViewPagers() {
        selectItem = getIntent().getIntExtra(EXTRA_SELECTED_ITEM, 0);
        // Page-change events are taken from the tab strip, and the handlers below do nothing with
        // them.
        pagerTab.setOnPageChangeListener(this);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pagerTab.setViewPager(pager);
        // Selecting the tab is posted so that it runs after the pager and the strip have finished
        // binding in this call.
        post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(selectItem);
            }
        });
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
     * Keeps one fragment instance per tab, and getItem hands back that same instance each time it
     * is asked. TITLES and gainedList must stay the same length and order: index 0 assessment, 1
     * trade, 2 reward.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        private final String[] TITLES = {"本月考核", "客户交易额", "推荐奖金"};
        private final List<BaseFragment> gainedList = new ArrayList<>(3);

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            createFragments();
        }

        private void createFragments() {
            // Today's date, formatted with the YYYY_MM_MY1 style, tells the assessment fragment
            // which month to show.
            String date = DateUtil.DateToString(new Date(), DateUtil.DateStyle.YYYY_MM_MY1);
            MonthKPIDetailFragment kpiFragment = MonthKPIDetailFragment.newInstance(date);
            gainedList.add(kpiFragment);
            CurrentMonthTradeDetailFragment tradeFragment = CurrentMonthTradeDetailFragment.newInstance();
            gainedList.add(tradeFragment);
            MonthRewardFragment rewardFragment = new MonthRewardFragment();
            gainedList.add(rewardFragment);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            // The count comes from TITLES, so getItem would fail for a title that has no fragment
            // at the same index.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            return gainedList.get(position);
        }
    }
}
