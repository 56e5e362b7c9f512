/*
 * Follows B from the customer tab into the chat of its first group, sets the group portfolio and
 * reads it back. From the chat, GroupPortfolioListActivity is opened. A search with no match shows
 * a prompt, and a matching search lets the first row be selected and confirmed with RESULT_OK.
 * Pausing and resuming the chat then shows the chosen portfolio. Its detail shows the return, the
 * holdings count and a chart, and leads to holdings, rebalancing history and comments.
 */
package com.torvotra.broker.ui.portfolio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.im.chat.activity.GroupChatActivity;
import com.torvotra.broker.im.group.GroupListActivity;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.MyPullToRefreshListView;
import com.torvotra.broker.ui.portfolio.views.PortfolioChartView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The group owner sets the group's portfolio (GroupPortfolioListActivity) and opens it, its holdings, rebalancing and comments. */
public class PortfolioJobTest extends JobHost {

    @Test
    public void theOwnerSetsTheGroupPortfolioAndReadsIt() throws Exception {
        MainActivity main = login("13800000002", "kb2016b");
        click(main, R.id.tab_customer);
        click(main, R.id.friend_list_head_group);
        GroupListActivity groups = open(GroupListActivity.class);
        settle();
        ListView groupList = (ListView) groups.findViewById(R.id.list_group_listview);
        shadowOf(groupList).performItemClick(0);
        // The chat is built from the started intent through a controller, which is kept so it can
        // be paused and resumed after the portfolio is set.
        ActivityController<GroupChatActivity> chatScreen = Robolectric.buildActivity(GroupChatActivity.class,
                awaitStarted(GroupChatActivity.class)).setup();
        GroupChatActivity chat = chatScreen.get();
        settle();
        click(chat, R.id.group_portfolio_set_layout);

        Intent pick = awaitStarted(GroupPortfolioListActivity.class);
        // Built from the started intent so the result code can be read from its shadow after
        // confirming.
        GroupPortfolioListActivity list = Robolectric.buildActivity(GroupPortfolioListActivity.class, pick).setup().get();
        settle();
        type(list, R.id.et_ios_search, "蓝筹");
        // Searching 蓝筹 matches nothing, so the prompt names that search term.
        assertEquals("没有搜索到匹配的组合:蓝筹", text(list, R.id.tv_no_searched_prompt));
        type(list, R.id.et_ios_search, "成长");
        ListView rows = ((MyPullToRefreshListView) list.findViewById(R.id.listview_group_portfolio_list)).getRefreshableView();
        // The first data row comes after the header views, so its adapter position is
        // getHeaderViewsCount().
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("ZH0002", ((TextView) row.findViewById(R.id.tv_portfolio_id)).getText().toString());
        row.findViewById(R.id.img_select_item).performClick();
        click(list, R.id.title_right_text);
        settle();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());

        // The pause and resume pass lets the chat reload, so the name and gains checked next come
        // from the portfolio just set.
        chatScreen.pause().resume();
        settle();
        assertEquals("成长先锋", text(chat, R.id.tv_item_name));
        assertEquals("-5.20%", text(chat, R.id.tv_item_gains));
        click(chat, R.id.group_portfolio_info_layout);

        PortfolioDetailActivity detail = open(PortfolioDetailActivity.class);
        settle();
        assertEquals("-5.20%", text(detail, R.id.tv_total_income));
        assertEquals("(2)", text(detail, R.id.tv_holdings_sum));
        PortfolioChartView chart = (PortfolioChartView) detail.findViewById(R.id.chart_view);
        assertEquals(2, chart.getData().getXVals().size());
        // The default range has two points and label 2 stays invisible; the year button widens it
        // to four points and fills labels 2 and 4 with dates.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.tv_label2).getVisibility());
        click(detail, R.id.btn_year);
        assertEquals(4, chart.getData().getXVals().size());
        assertEquals("2015-12-01", text(detail, R.id.tv_label2));
        assertEquals("2016-05-10", text(detail, R.id.tv_label4));

        click(detail, R.id.tv_holdings_detail);
        HoldingsDetailListActivity holdings = open(HoldingsDetailListActivity.class);
        ViewGroup holdingRows = (ViewGroup) holdings.findViewById(R.id.list_container_latest_holdings);
        assertEquals(2, holdingRows.getChildCount());
        assertEquals("60.00%", ((TextView) holdingRows.getChildAt(0).findViewById(R.id.tv_stock_holdings)).getText().toString());
        click(holdings, R.id.right_button);
        ReallocateHoldingsHistoryActivity history = open(ReallocateHoldingsHistoryActivity.class);
        settle();
        assertEquals("2016-05-09", text(history, R.id.tv_reallocate_date));
        assertEquals("SZ300059", text(history, R.id.tv_stock_mkcode));

        // The detail screen is still clicked after the holdings screens were opened; the comments
        // open from the blog date.
        click(detail, R.id.tv_blog_date);
        PortfolioCommentsActivity comments = open(PortfolioCommentsActivity.class);
        settle();
        assertEquals("减仓消费，加仓券商", text(comments, R.id.tv_blog_content));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
