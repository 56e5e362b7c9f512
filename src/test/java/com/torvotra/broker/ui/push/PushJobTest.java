package com.torvotra.broker.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.db.model.FollowTodo;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.torvotra.broker.ui.followup.ScheduleActiviy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A tapped push opens MessageReceiverActivity with the push service's Data extra. */
public class PushJobTest extends JobHost {

    @Test
    public void aReportPushOpensItsPageAndATodoPushTheTodoList() throws Exception {
        login("13800000001", "kb2016a");
        // Type 3 pointing at a document finishes the receiver, and getNextStartedActivity
        // returning null confirms that nothing was started.
        assertTrue(tapPush("{\"messageId\":\"m1\",\"messageType\":3,\"title\":\"研报\",\"messageUrl\":\"http://files.example/r.doc\"}").isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tapPush("{\"messageId\":\"m2\",\"messageType\":2,\"messageUrl\":\"http://files.example/report-9002.html\","
                + "\"title\":\"五月策略展望\",\"alert\":\"研究所最新报告\"}");
        // The push title becomes the page title, the alert text becomes the share content, and
        // sharing is switched on.
        Intent report = open(WebViewActivity.class).getIntent();
        assertEquals("五月策略展望", report.getStringExtra("title"));
        assertEquals("研究所最新报告", report.getStringExtra("share_content"));
        assertTrue(report.getBooleanExtra("need_share", false));

        tapPush("{\"messageId\":\"m3\",\"messageType\":1,\"title\":\"待办提醒\",\"alert\":\"约见面谈\"}");
        MainActivity main = open(MainActivity.class);
        assertTrue(((android.widget.RadioButton) main.findViewById(R.id.tab_follow)).isChecked());
        ScheduleActiviy todos = open(ScheduleActiviy.class);
        ListAdapter list = ((PullToRefreshListView) todos.findViewById(R.id.list)).getRefreshableView().getAdapter();
        String shown = "";
        for (int i = 0; i < list.getCount(); i++) {
            shown += list.getItem(i) instanceof FollowTodo ? ((FollowTodo) list.getItem(i)).getContent() : "";
        }
        assertEquals("约见面谈", shown);
    }

    @Test
    public void aPushWithoutDataIsIgnoredAndAnUnknownTypeCountsAsATodo() throws Exception {
        login("13800000001", "kb2016a");
        // An intent with no Data extra at all makes the receiver finish and start no activity.
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), MessageReceiverActivity.class);
        assertTrue(Robolectric.buildActivity(MessageReceiverActivity.class, bare).setup().get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        tapPush("{\"messageId\":\"m4\",\"messageType\":9,\"title\":\"通知\"}");
        assertEquals("page_follow_todo", awaitStarted(MainActivity.class).getStringExtra("key_forward_to_page"));
    }

    /** As the push service opens its default push callback for a tapped notification. */
    static MessageReceiverActivity tapPush(String data) {
        // The channel extra and the new-task flag are added as the push service sends them. setup
        // runs create, start and resume, so the receiver handles the intent before this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageReceiverActivity.class)
                .putExtra("com.avos.avoscloud.Data", data).putExtra("com.avos.avoscloud.Channel", "public")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(MessageReceiverActivity.class, intent).setup().get();
    }
}
