package com.torvotra.broker.ui.message;

import static com.torvotra.broker.im.chat.activity.ChatJobTest.lastNotification;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Notification;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.ImBackend;
import com.avoscloud.leanchatlib.model.Room;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The messages tab's conversation list; a message from a friend through the IM stand-in. */
public class ConversationListJobTest extends JobHost {

    @Test
    public void aReceivedMessageBecomesTheLastMessageAndRaisesUnreadAndTheRedDot() throws Exception {
        String conv = "conv_im_b0004_im_c0001";
        ImBackend.send("im_c0001", conv, "王经理您好，想咨询开户"); // while the user is logged out: delivered at the login
        MainActivity main = login("13800000004", "kb2016d");
        // The message waiting from before the login lights the tab's dot and raises a
        // notification.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_message_new_tip).getVisibility());
        assertEquals("王经理您好，想咨询开户", lastNotification().extras.getString(Notification.EXTRA_TEXT));
        click(main, R.id.tab_follow);
        settle();
        // One unread message on the conversation's row.
        assertEquals("王经理您好，想咨询开户|1", row(main, conv));

        // The second message arrives while the list is hidden; returning to the tab must show it
        // as last and count 2 unread.
        click(main, R.id.tab_home);
        ImBackend.send("im_c0001", conv, "明天上午方便吗？");
        settle();
        click(main, R.id.tab_follow);
        assertEquals("明天上午方便吗？|2", row(main, conv));
    }

    @Test
    public void aMessageBeforeTheTabWasEverOpenedLightsTheDotAndAStartShowsIt() throws Exception {
        String conv = "conv_im_b0004_im_c0001";
        MainActivity main = login("13800000004", "kb2016d");
        ImBackend.send("im_c0001", conv, "吴经理在吗？");
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_message_new_tip).getVisibility());
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get(); // the launcher, with the session saved
        settle();
        // The new MainActivity must light the dot itself from the saved session, not rely on the
        // first instance.
        assertEquals(View.VISIBLE, started.findViewById(R.id.main_tab_message_new_tip).getVisibility());
    }

    @Test
    public void unreadTodosMessagesAndReportsAreCountedOnTheirEntriesAndTheTab() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_message_new_tip).getVisibility()); // before the tab is opened
        click(main, R.id.tab_follow);
        settle();
        assertEquals("约见面谈|1", entry(main.findViewById(R.id.message_todo)));
        FollowMessageHelper messages = FollowMessageHelper.getInstance();
        // Expected values come from FollowMessageHelper, so these checks follow whatever messages
        // and reports are stored.
        assertEquals(messages.getLastSystemMessage().getTitle() + "|" + messages.getUnreadSystemMessageCount(),
                entry(main.findViewById(R.id.message_system)));
        assertEquals(messages.getLastReport().getTitle() + "|" + messages.getUnreadReportCount(),
                entry(main.findViewById(R.id.message_report)));
        // Opening the tab does not clear the dot while the entries still count unread items.
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_message_new_tip).getVisibility());
    }

    /** The shown row of the conversation: last message | unread count ("" when none). */
    static String row(Activity main, String conv) {
        // Only Room items are compared; the row view is built fresh by the adapter, so it works
        // before the list is laid out.
        ListView list = (ListView) main.findViewById(R.id.message_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Room && ((Room) item).getConversation().getConversationId().equals(conv)) {
                return entry(adapter.getView(i, null, list));
            }
        }
        // Not listed: the caller's assertEquals then fails on null instead of throwing here.
        return null;
    }

    static String entry(View item) {
        TextView unread = (TextView) item.findViewById(R.id.conv_unread);
        return ((TextView) item.findViewById(R.id.conv_last_msg)).getText() + "|"
                + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "");
    }
}
