/*
 * Tests the messages tab's system messages and research reports against the test server. It covers
 * the unread badge, marking a message read, a message the back office posts later, a report that
 * is only a download link, the empty offline list, and messages that open web pages. Each test
 * starts from a fresh server and FollowupJobTest.freshInstall, and taps text through
 * FollowupJobTest.tapText.
 */
package com.torvotra.broker.ui.followup;

import static com.torvotra.broker.ui.followup.FollowupJobTest.tapText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.stub.server.BrokerStubServer;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.torvotra.broker.ui.followup.message.FollowMessageActivity;
import com.torvotra.broker.ui.followup.message.MessageSync;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** System messages and research reports, from the messages tab. */
public class MessageJobTest extends JobHost {

    @Before
    public void freshServerAndInstall() throws Exception {
        startServer();
        FollowupJobTest.freshInstall();
    }

    @Test
    public void aSystemMessageOpenedFromTheMessagesTabIsShownAndMarkedRead() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_follow);
        settle();
        View system = main.findViewById(R.id.message_system);
        // The entry's preview and unread count of 1 come from login's first download.
        assertEquals("系统通知", text(system, R.id.conv_last_msg));
        assertEquals("1", text(system, R.id.conv_unread));
        system.performClick();
        MessageOrReportActivity messages = open(MessageOrReportActivity.class);
        settle();
        tapText(messages.getWindow().getDecorView(), "五一假期休市安排");
        FollowMessageActivity shown = open(FollowMessageActivity.class);
        assertEquals("系统通知", text(shown.getWindow().getDecorView(), R.id.message_type));
        assertEquals("五一假期休市安排", text(shown.getWindow().getDecorView(), R.id.message_content));
        settle();
        // Opening the message uploads its read state, so nothing is left unsynced.
        assertTrue(FollowMessageHelper.getInstance().getUnSyncFollowMessage().isEmpty());
        // Leaving the tab and coming back refreshes the entry, and the badge is gone.
        click(main, R.id.tab_home);
        click(main, R.id.tab_follow);
        assertEquals(View.GONE, system.findViewById(R.id.conv_unread).getVisibility());

        // a message the back office sends later comes with the next download
        BrokerStubServer.postMessage("13800000001", 1, "系统通知", "端午节休市安排");
        system.performClick();
        MessageOrReportActivity later = open(MessageOrReportActivity.class);
        settle();
        tapText(later.getWindow().getDecorView(), "端午节休市安排");
        assertEquals("端午节休市安排", text(open(FollowMessageActivity.class).getWindow().getDecorView(), R.id.message_content));

        // a report that is only a download link is not opened
        main.findViewById(R.id.message_report).performClick();
        MessageOrReportActivity reports = open(MessageOrReportActivity.class);
        settle();
        tapText(reports.getWindow().getDecorView(), "五月策略展望");
        assertEquals("附件为下载链接", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheListIsEmptyThenPagesAndSharableReportsOpenAndStayRead() throws Exception {
        MainActivity main = login("13800000002", "kb2016b");
        // The wipe after login removes what login downloaded, and with no network the report list
        // cannot fill.
        FollowupJobTest.freshInstall(); // nothing downloaded yet, and no network
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(main, R.id.tab_follow);
        main.findViewById(R.id.message_report).performClick();
        MessageOrReportActivity offline = open(MessageOrReportActivity.class);
        settle();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.no_data_lay).getVisibility());
        // text() casts no_data_lay, so here that view is a TextView holding the empty-list
        // message.
        assertEquals("暂无研报消息", text(offline.getWindow().getDecorView(), R.id.no_data_lay));

        // With the network back, opening the reports again downloads them.
        shadowOf(cm).setActiveNetworkInfo(network);
        main.findViewById(R.id.message_report).performClick();
        MessageOrReportActivity reports = open(MessageOrReportActivity.class);
        settle();
        tapText(reports.getWindow().getDecorView(), "六月行业点评");
        Intent page = awaitStarted(WebViewActivity.class);
        assertEquals("http://files.example/report-9003.html", page.getStringExtra("url"));
        // The report opens as a shareable page, titled with its category and shared with its
        // headline.
        assertTrue(page.getBooleanExtra("need_share", false));
        assertEquals("行业点评", page.getStringExtra("share_title"));
        assertEquals("六月行业点评", page.getStringExtra("share_content"));
        main.findViewById(R.id.message_system).performClick();
        MessageOrReportActivity messages = open(MessageOrReportActivity.class);
        settle();
        tapText(messages.getWindow().getDecorView(), "身份认证操作指引");
        page = awaitStarted(WebViewActivity.class);
        assertEquals("http://files.example/guide-9102.html", page.getStringExtra("url"));
        // A system message with a page opens the web view titled 消息详情.
        assertEquals("消息详情", page.getStringExtra("title"));
        settle();

        FollowupJobTest.freshInstall();
        new MessageSync().startSync();
        settle();
        // After a wipe and a download, 9003, the report opened above, comes back with notice 0,
        // while 9101 still has notice 1.
        assertEquals(0, FollowMessageHelper.getInstance().getMessageByMsgId("9003").getNotice());
        assertEquals(1, FollowMessageHelper.getInstance().getMessageByMsgId("9101").getNotice());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
