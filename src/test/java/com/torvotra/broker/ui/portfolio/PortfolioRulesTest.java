/*
 * Checks the entries into PortfolioDetailActivity and the refusals when a group portfolio is set.
 * A blank symbol starts nothing, and an intent without extras finishes the activity with a toast.
 * A friend's portfolio row and a group portfolio row both start the detail with ZH0002. Confirming
 * the group list without a selection does not finish it. PortfolioNetManager.setGroupPortfolio
 * reports failure through the Message it is handed, both for an empty symbol and for one the
 * server rejects.
 */
package com.torvotra.broker.ui.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.im.friends.FriendDetailActivity;
import com.torvotra.broker.network.NIL;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The entries of the portfolio page and the refusals of the group-portfolio setting. */
public class PortfolioRulesTest extends JobHost {

    @Test
    public void entriesOpenTheSymbolAndBadInputIsRefused() throws Exception {
        MainActivity main = login("13800000002", "kb2016b");

        // 没有代码: 不打开; 没有参数打开: 提示后关闭
        PortfolioDetailActivity.startMe(main, " ");
        // A single space counts as no symbol, so no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // An empty intent has no symbol extra at all, the case that must finish with a toast.
        PortfolioDetailActivity empty = Robolectric.buildActivity(PortfolioDetailActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());
        assertEquals("无法加载组合", ShadowToast.getTextOfLatestToast());

        // 好友详情的组合
        FriendDetailActivity.open(main, "im_c0002");
        FriendDetailActivity friend = open(FriendDetailActivity.class);
        settle();
        ((ViewGroup) friend.findViewById(R.id.portfolio_list)).getChildAt(0).performClick();
        // The friend's first portfolio row must start the detail with ZH0002 under the symbol
        // extra.
        assertEquals("ZH0002", awaitStarted(PortfolioDetailActivity.class).getStringExtra(PortfolioDetailActivity.INTENT_EXTRA_PORTFOLIO_SYMBOL));

        // 群组合列表: 未选择时"确定"不提交; 点一行打开它的详情
        Intent pick = new Intent(main, GroupPortfolioListActivity.class).putExtra("intent_extra_param_group_id", "grp_b0002");
        GroupPortfolioListActivity list = Robolectric.buildActivity(GroupPortfolioListActivity.class, pick).setup().get();
        settle();
        click(list, R.id.title_right_text);
        settle();
        assertFalse(list.isFinishing());
        ListView rows = ((MyPullToRefreshListView) list.findViewById(R.id.listview_group_portfolio_list)).getRefreshableView();
        // The click position skips the header views so the first data row is clicked.
        shadowOf(rows).performItemClick(rows.getHeaderViewsCount());
        assertEquals("ZH0002", awaitStarted(PortfolioDetailActivity.class).getStringExtra(PortfolioDetailActivity.INTENT_EXTRA_PORTFOLIO_SYMBOL));

        // setGroupPortfolio: 缺代码不请求即失败; 服务端拒绝时带回它的消息
        final List<Message> replies = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) copies the message because the looper recycles the original
                // after handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        };
        // Each reply arrives as the message handed in, with what 1 or 2 telling the two calls
        // apart.
        PortfolioNetManager.getInstance().setGroupPortfolio(handler.obtainMessage(1), "grp_b0002", "");
        PortfolioNetManager.getInstance().setGroupPortfolio(handler.obtainMessage(2), "grp_b0002", "ZH9999");
        settle();
        // Exactly two replies in call order: index 0 is the empty symbol, so its failure must
        // arrive before the server's answer to the second call.
        assertEquals(2, replies.size());
        assertFalse(NIL.isSuccess(replies.get(0)));
        assertFalse(NIL.isSuccess(replies.get(1)));
        // On a server refusal, obj carries the server's text.
        assertEquals("组合不存在", replies.get(1).obj);
    }
}
