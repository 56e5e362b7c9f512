/*
 * Two tests log in as different brokers, read the performance screens as text and compare it with
 * expected strings; a third builds one income record from JSON. texts() walks a view depth-first
 * and keeps the text of each visible TextView, buttons included, since Button is a TextView. It
 * joins the non-empty texts with single spaces, so "2016年05月 300.00 40.00 ￥260.00 明细" is one row's
 * visible texts in layout order. rowView builds rows through the adapter, so their click listeners
 * can be driven. Dates in the current month are computed at run time, because the stub server
 * fills today's month into its canned answers for {thisMonth}.
 */
package com.torvotra.broker.ui.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.MonthIncomeDetailRecord;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.MyPullToRefreshListView;
import com.torvotra.broker.ui.common.webview.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

/** This month's KPI, customer trade amounts and rewards; KPI, trade and income history and the risk reserve. */
public class PerformanceJobTest extends JobHost {

    @Test
    public void aBrokerReadsThisMonthsPerformanceAndHisHistory() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        settle();
        // The mine tab's three summary fields joined with spaces: KPI score, trade amount in 万 and
        // reward in 元.
        assertEquals("92分 3.50万 200.00元", text(main.findViewById(R.id.tv_current_kpi)) + " " + text(main.findViewById(R.id.tv_current_trade))
                + " " + text(main.findViewById(R.id.tv_current_recommend)));

        click(main, R.id.mine_items_current_performance);
        GainedThisMonthActivity month = open(GainedThisMonthActivity.class);
        settle();
        View kpi = view(month, MonthKPIDetailFragment.class);
        // The title is compared with the month of the day the test runs, formatted in the default
        // locale and time zone.
        assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()) + " 92 扣分: 3分", text(kpi.findViewById(R.id.tv_month_kpi_date))
                + " " + text(kpi.findViewById(R.id.tv_month_kpi_score)) + " " + text(kpi.findViewById(R.id.tv_month_kpi_score_substract)));
        // For a run in May 2016 this expects "2016-05-10 跟进客户不足 -3"; the data supplies only the
        // day.
        assertEquals(thisMonth("-") + "-10 跟进客户不足 -3", row(kpi.findViewById(R.id.month_kpi_score_detail_listview), 0));
        MyPullToRefreshListView trades = (MyPullToRefreshListView) view(month, CurrentMonthTradeDetailFragment.class).findViewById(R.id.main_data_list_view);
        // Trade rows show dates with slashes, for example 2016/05/03, where the KPI list uses
        // dashes.
        assertEquals("张三交易000001 12000.00 " + thisMonth("/") + "/03", row(trades, 0));
        assertEquals("陈七月结余 1500.00 " + thisMonth("/") + "/04", row(trades, 1));
        trades.onPullUpToRefresh(trades); // the second page, without the trade of 0.00
        settle();
        assertEquals("张三的交易记录 1000.00 " + thisMonth("/") + "/17", row(trades, 9));
        trades.onPullUpToRefresh(trades); // past the last page: nothing more is asked
        settle();
        ListView l = trades.getRefreshableView();
        // getCount includes header and footer views, so they are subtracted. Ten rows after the
        // extra pull show that it added nothing.
        assertEquals(10, l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
        ((ViewGroup) ((ViewGroup) month.findViewById(R.id.gained_this_month_tabs)).getChildAt(0)).getChildAt(2).performClick();
        settle();
        // The click above hit child 2 of the tab strip's first child, which shows the rewards tab
        // so that view() can find MonthRewardFragment.
        ListView rewards = ((PullToRefreshListView) view(month, MonthRewardFragment.class).findViewById(R.id.month_rewards)).getRefreshableView();
        assertEquals("您邀请李华挂靠成功，九州经纪宝一次性现金奖励(元) 200.00 " + thisMonth("-") + "-20", row(rewards, 1));

        click(main, R.id.mine_items_history_performance);
        HistoryEffortActivity history = open(HistoryEffortActivity.class);
        settle();
        View kpiList = view(history, KPIListFragment.class).findViewById(R.id.list_withdraw_history_performance);
        // The row's 详情 label is a TextView too, so it is part of the compared text.
        assertEquals("2016年05月 详情 未获得全额佣金 92", row(kpiList, 0));
        // The row is built fresh by the adapter, so the click runs the listener the adapter set on
        // it, not one of a row on screen.
        rowView(kpiList, 0).findViewById(R.id.tv_month_kpi_detail_info).performClick();
        MonthKPIDetailActivity kpiMonth = open(MonthKPIDetailActivity.class);
        settle();
        assertEquals("2016年05月 92", text(kpiMonth.findViewById(R.id.tv_month_kpi_date)) + " " + text(kpiMonth.findViewById(R.id.tv_month_kpi_score)));
        rowView(kpiList, 1).findViewById(R.id.tv_month_kpi_detail_info).performClick();
        kpiMonth = open(MonthKPIDetailActivity.class);
        settle();
        assertEquals("2016年04月 85 扣分: 15分", text(kpiMonth.findViewById(R.id.tv_month_kpi_date)) + " " + text(kpiMonth.findViewById(R.id.tv_month_kpi_score))
                + " " + text(kpiMonth.findViewById(R.id.tv_month_kpi_score_substract)));
        assertEquals("2016-04-29 新增客户不足 -5", row(kpiMonth.findViewById(R.id.month_kpi_score_detail_listview), 1));
        View tradeList = view(history, TradeListFragment.class);
        assertEquals("累计交易额(元) 35000.00", text(tradeList.findViewById(R.id.tv_withdraw_history_total_money_info))
                + " " + text(tradeList.findViewById(R.id.tv_withdraw_history_total_money)));
        rowView(tradeList.findViewById(R.id.list_withdraw_history_performance), 0).findViewById(R.id.tv_trade_detail).performClick();
        MonthTradeDetailActivity monthTrades = open(MonthTradeDetailActivity.class);
        settle();
        assertEquals("张三月交易额 12000.00", row(monthTrades.findViewById(R.id.id_history_list), 0));

        View income = view(history, IncomeListFragment.class);
        View incomeRows = income.findViewById(R.id.list_withdraw_history_performance);
        assertEquals("2016年05月 300.00 40.00 ￥260.00 明细", row(incomeRows, 1));
        rowView(incomeRows, 0).findViewById(R.id.tv_myincome_detail).performClick();
        // Row 0, July 2016, opens a web page rather than a native screen, with the month passed as
        // date=yyyy-MM.
        assertEquals(App.BASE_URL + "finance/monthearndetail?date=2016-07", awaitStarted(WebViewActivity.class).getStringExtra("url"));
        rowView(incomeRows, 1).findViewById(R.id.tv_myincome_detail).performClick();
        MonthIncomeDetailActivity incomeDetail = open(MonthIncomeDetailActivity.class);
        settle();
        assertEquals("2016年05月 260.00", text(incomeDetail.findViewById(R.id.tv_month_income_date)) + " "
                + text(incomeDetail.findViewById(R.id.tv_month_income_how_money)));
        assertEquals("佣金扣税 2016/05/31 18:00:00 -30.00", row(incomeDetail.findViewById(R.id.list_month_income_detail), 1));
        rowView(incomeRows, 2).findViewById(R.id.tv_myincome_detail).performClick();
        incomeDetail = open(MonthIncomeDetailActivity.class);
        settle();
        assertEquals("2016年04月 1200.00", text(incomeDetail.findViewById(R.id.tv_month_income_date)) + " "
                + text(incomeDetail.findViewById(R.id.tv_month_income_how_money)));
        assertEquals("佣金扣税 2016/04/30 18:00:00 -20.00", row(incomeDetail.findViewById(R.id.list_month_income_detail), 1));
        income.findViewById(R.id.tv_withdraw_history_total_risk_reserve).performClick();
        TotalRiskReserveActivity reserve = open(TotalRiskReserveActivity.class);
        settle();
        assertEquals("本月计提 30.00 扣除(客户投诉) -10.00 2016年05月 明细", row(reserve.findViewById(R.id.withdraw_listview), 0));

        // HistoryEffortActivity2 is only built, and its toolbar title checked.
        HistoryEffortActivity2 history2 = Robolectric.buildActivity(HistoryEffortActivity2.class).setup().get();
        assertEquals("历史业绩", ((Toolbar) history2.findViewById(R.id.toolbar)).getTitle());

        MyPullToRefreshListView monthList = (MyPullToRefreshListView) monthTrades.findViewById(R.id.id_history_list);
        stopServer(); // the month's trades pulled down with no server: the refresh ends all the same
        // Clearing the state first makes the check below depend only on the failed request ending
        // the refresh.
        monthList.setRefreshing(false);
        monthList.onPullDownToRefresh(monthList); // as the pull's release does
        settle();
        // The server is restarted before the assertion, so it is up for later tests even if the
        // assertion fails.
        startServer();
        assertFalse(monthList.isRefreshing());
    }

    @Test
    public void aDevelopmentWithholdingIsShownAsADeduction() throws Exception {
        // kind 6 with a positive amt of 15.0: fromJson gives it a negative sign, so it prints as
        // -15.00.
        MonthIncomeDetailRecord record = MonthIncomeDetailRecord.fromJson(
                new JSONObject("{\"kind\": 6, \"description\": \"\", \"date\": \"2016-05-31 18:00:00\", \"amt\": 15.0}"));
        assertEquals("-15.00", record.getAmt().toString());
    }

    @Test
    public void fullAndFailedKpiMonthsAMonthInSettlementAndACaptainsIncome() throws Exception {
        MainActivity main = login("13800000002", "kb2016b");
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_history_performance);
        HistoryEffortActivity history = open(HistoryEffortActivity.class);
        settle();
        View kpis = view(history, KPIListFragment.class).findViewById(R.id.list_withdraw_history_performance);
        // A score of 100 reads 已获得全额佣金; 55, below it, reads 未获得全额佣金.
        assertEquals("2016年08月 详情 已获得全额佣金 100", row(kpis, 0));
        assertEquals("2016年07月 详情 未获得全额佣金 55", row(kpis, 1));
        View income = view(history, IncomeListFragment.class);
        // Read from the whole fragment view; hidden views give nothing, so the string holds only
        // what this captain account is shown.
        assertEquals("您是团队长，个人收入请在团队收入中查看 上月收入正在结算，预计10日前完成 结算规则", texts(income));
    }

    /** Today's month, as yyyy-MM with the separator given. */
    static String thisMonth(String separator) {
        // For a run in May 2016, "-" gives 2016-05 and "/" gives 2016/05.
        return new SimpleDateFormat("yyyy" + separator + "MM").format(new Date());
    }

    /** The view of the activity's fragment of the class. */
    static View view(FragmentActivity activity, Class<? extends Fragment> cls) {
        // The first fragment of the class wins; a fragment with no view yet gives null instead of
        // the error below.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    static View rowView(View list, int position) {
        // A PullToRefreshListView wraps the real ListView; any other view must be a ListView, or
        // the cast fails.
        ListView l = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        // Adapter positions count the header views, so they are skipped. A null convertView makes
        // the adapter inflate a new row, detached from the screen.
        return l.getAdapter().getView(l.getHeaderViewsCount() + position, null, l);
    }

    /** The texts of a list row, in layout order. */
    static String row(View list, int position) {
        return texts(rowView(list, position));
    }

    static String texts(View v) {
        if (v instanceof TextView || v.getVisibility() != View.VISIBLE) {
            return text(v);
        }
        StringBuilder s = new StringBuilder();
        // Only a ViewGroup enters the loop; a visible view that is neither a TextView nor a group
        // gives the empty string.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            // A space goes only between two non-empty parts, so hidden or empty children leave no
            // double spaces: "a", "" and "b" join to "a b".
            s.append(s.length() > 0 && !t.isEmpty() ? " " : "").append(t);
        }
        return s.toString();
    }

    static String text(View v) {
        // A hidden view reads as empty; a visible one must be a TextView, or the cast throws
        // ClassCastException.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
    }
}
