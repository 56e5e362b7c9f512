/*
 * Runs end-to-end chat jobs from login through the real screens. ImBackend delivers and records IM
 * messages, and post calls server endpoints directly as another device would. Each test logs in
 * with the inherited login and drives the UI with click, type, open and settle. It then checks
 * what the chat list shows, what ImBackend last recorded for a conversation, and which
 * notifications or activity starts followed. The static helpers at the bottom are also imported by
 * ChatRulesTest, so changing them changes both classes.
 */
package com.torvotra.broker.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.ImBackend;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.NotificationUtils;
import com.avoscloud.leanchatlib.viewholder.CommonViewHolder;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;
import com.torvotra.broker.im.friends.ChatDetailActivity;
import com.torvotra.broker.im.group.GroupDetailActivity;
import com.torvotra.broker.im.group.GroupListActivity;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.MyPullToRefreshListView;
import com.torvotra.broker.ui.message.SelectRecentlyContactsActivity;
import com.torvotra.broker.ui.portfolio.GroupPortfolioListActivity;
import com.torvotra.broker.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Chats through the IM stand-in, from the app's start. */
public class ChatJobTest extends JobHost {
    /**
     * The conversation between im_b0001 and im_c0001. Tests speak as im_c0001 into it, and
     * messages the logged-in 王经理 sends are recorded from im_b0001.
     */
    static final String FRIEND_CONV = "conv_im_b0001_im_c0001";
    static final String GROUP_CONV = "grp_b0002";

    /** 王经理, a friend of 张三 in the server's example data. */
    static MainActivity loginAsWang() throws Exception {
        NotificationUtils.removeTag(FRIEND_CONV); // a new process: no chat screen of an earlier test still open
        return login("13800000001", "kb2016a");
    }

    @Test
    public void j18OneToOneChatSendsReceivesAndMutes() throws Exception {
        MainActivity main = loginAsWang();
        // Sent before the chat is opened, so it has to come back as history and be the last row
        // shown.
        ImBackend.send("im_c0001", FRIEND_CONV, "王经理，最近有新股吗？");
        SingleChatActivity chat = chatWithZhang(main);
        assertEquals("张三", text(chat, R.id.title_name));
        assertEquals("王经理，最近有新股吗？", lastText(chat));

        int shown = count(chat);
        // Whitespace-only input must not add a row, which the unchanged count confirms.
        type(chat, R.id.chat_input, "   ");
        click(chat, R.id.chat_send);
        settle();
        assertEquals(shown, count(chat));
        type(chat, R.id.chat_input, "下周有两只，稍后发你");
        click(chat, R.id.chat_send);
        settle();
        assertEquals("下周有两只，稍后发你", lastText(chat));
        assertEquals("", text(chat, R.id.chat_input));
        // ImBackend.last shows the text actually reached the IM side, not just the local list.
        assertEquals("下周有两只，稍后发你", ImBackend.last(FRIEND_CONV).getText());
        // An incoming message while the chat is open is appended without reopening the screen.
        ImBackend.send("im_c0001", FRIEND_CONV, "好的，谢谢");
        settle();
        assertEquals("好的，谢谢", lastText(chat));

        click(chat, R.id.title_chat_detail);
        ChatDetailActivity detail = open(ChatDetailActivity.class);
        settle();
        assertEquals("张三", text(detail, R.id.chat_detail_name));
        // The silent toggle changes both the local state and the server's flag. The server reads 0
        // while silent and 1 after the second click, so the two must flip together.
        click(detail, R.id.chat_detail_silent);
        settle();
        assertTrue(NotificationUtils.isSilent(FRIEND_CONV));
        assertEquals(0, post(App.IM_URL + "namelist/persondetail", "room_id", FRIEND_CONV).getJSONObject("data").getInt("mute"));
        click(detail, R.id.chat_detail_silent);
        settle();
        assertFalse(NotificationUtils.isSilent(FRIEND_CONV));
        assertEquals(1, post(App.IM_URL + "namelist/persondetail", "room_id", FRIEND_CONV).getJSONObject("data").getInt("mute"));
    }

    @Test
    public void j18AMuteSetOnAnotherDeviceHoldsAfterAFreshLogin() throws Exception {
        // A conversation of user 13800000004 with im_c0001.
        String conv = "conv_im_b0004_im_c0001";
        login("13800000004", "kb2016d");
        // The mute is set only on the server. The second login must pick it up, so the later
        // message raises no notification.
        post(App.IM_URL + "namelist/mute", "type", 0, "room_id", conv); // from the user's other phone
        login("13800000004", "kb2016d");
        ImBackend.send("im_c0001", conv, "静音了吗？");
        settle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void j22GroupChatWithMembersPortfolioAndDetail() throws Exception {
        MainActivity main = login("13800000002", "kb2016b");
        click(main, R.id.tab_customer);
        click(main, R.id.friend_list_head_group);
        GroupListActivity groups = open(GroupListActivity.class);
        settle();
        // Opens the first group in the list.
        shadowOf((ListView) groups.findViewById(R.id.list_group_listview)).performItemClick(0);
        GroupChatActivity chat = open(GroupChatActivity.class);
        settle();
        chat.onWindowFocusChanged(true); // as the window gets focus after its first layout
        assertEquals("成长交流群", text(chat, R.id.title_name));
        assertEquals("(2)", text(chat, R.id.title_user_count));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.group_portfolio_set_layout).getVisibility()); // getfolio: mine, none set

        ImBackend.send("im_c0002", GROUP_CONV, "大家好，我是赵六");
        settle();
        assertEquals("大家好，我是赵六", lastText(chat));
        // Group rows show the sender's name in R.id.chat_name.
        assertEquals("赵六", ((TextView) holder(chat, count(chat) - 1).itemView.findViewById(R.id.chat_name)).getText().toString());
        int shown = count(chat);
        click(chat, R.id.chat_send); // nothing typed: nothing sent
        assertEquals(shown, count(chat));
        type(chat, R.id.chat_input, "欢迎入群");
        click(chat, R.id.chat_send);
        settle();
        assertEquals("欢迎入群", lastText(chat));
        assertEquals("欢迎入群", ImBackend.last(GROUP_CONV).getText());

        click(chat, R.id.group_portfolio_set_layout);
        GroupPortfolioListActivity portfolios = open(GroupPortfolioListActivity.class);
        settle();
        ListView rows = ((MyPullToRefreshListView) portfolios.findViewById(R.id.listview_group_portfolio_list)).getRefreshableView();
        // Besides any header and footer rows, the list holds exactly one portfolio row.
        assertEquals(rows.getHeaderViewsCount() + 1 + rows.getFooterViewsCount(), rows.getCount()); // 赵六's 成长先锋
        click(chat, R.id.title_group);
        GroupDetailActivity detail = open(GroupDetailActivity.class);
        settle();
        assertEquals("成长交流群", text(detail, R.id.group_detail_name));
        assertEquals("全部群成员(2)", text(detail, R.id.group_detail_member_count));
    }

    @Test
    public void j22j42AMemberWithoutARemarkIsNamedAndTheGroupNoticeHasATitle() throws Exception {
        MainActivity main = login("13800000002", "kb2016b"); // 李顾问 makes a group with his friend 孙经理
        // The group is made through the server with im_b0017, and the reply carries its
        // conversation id. The member's message is sent before the chat opens, so it is the last
        // row when the chat is shown.
        String group = post(App.IM_URL + "group/creategroup", "client_ids", new JSONArray().put("im_b0017"))
                .getJSONObject("data").getString("group_conv_id");
        ImBackend.send("im_b0017", group, "大家好");
        GroupChatActivity chat = openChat(main, group, GroupChatActivity.class);
        assertEquals("孙经理", ((TextView) holder(chat, count(chat) - 1).itemView.findViewById(R.id.chat_name)).getText().toString());
        String sun = post(App.BASE_URL + "system/login", "mobilephone", "13800000017", "password", "kb2016g")
                .getJSONObject("data").getString("token"); // 孙经理 invites 王经理 from his phone: the owner gets a group notice
        // The explicit "token" entry overwrites the logged-in user's token that post adds first,
        // so the call is made as 孙经理.
        post(App.IM_URL + "group/addmember", "token", sun, "gid", group,
                "tclient_ids", new JSONArray().put(new JSONObject().put("tclient_id", "im_b0001")));
        settle();
        assertEquals("群通知", lastNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void j23ForwardAMessageToAGroupFoundBySearch() throws Exception {
        MainActivity main = loginAsWang();
        // The group holds im_c0001, so 张三 appears both as the friend chat and inside the group
        // named 王经理、张三.
        String group = post(App.IM_URL + "group/creategroup", "client_ids", new JSONArray().put("im_c0001"))
                .getJSONObject("data").getString("group_conv_id");
        ImBackend.send("im_c0001", FRIEND_CONV, "这份研报不错，转给大家看看");
        SingleChatActivity chat = chatWithZhang(main);
        holder(chat, count(chat) - 1).itemView.findViewById(R.id.chat_content_layout).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 转发

        SelectRecentlyContactsActivity select = open(SelectRecentlyContactsActivity.class);
        settle();
        // Recent contacts list the friend chat and the new group.
        assertEquals("[张三, 王经理、张三]", names((ListView) select.findViewById(R.id.lv_recently_contacts)));
        type(select, R.id.et_ios_search, "李四");
        // A search with no match shows the no-contact layout.
        assertEquals(View.VISIBLE, select.findViewById(R.id.no_contact_layout).getVisibility());
        type(select, R.id.et_ios_search, "张");
        ListView found = (ListView) select.findViewById(R.id.lv_friend_group);
        assertEquals("[张三, 王经理、张三]", names(found));
        // Position 1 is the group in the search result.
        shadowOf(found).performItemClick(1);
        settle();
        assertTrue(select.isFinishing());
        assertEquals("这份研报不错，转给大家看看", ImBackend.last(group).getText());
        // The friend conversation's last message is still the original, so forwarding sent nothing
        // back there.
        assertEquals("这份研报不错，转给大家看看", ImBackend.last(FRIEND_CONV).getText());
    }

    @Test
    public void j42ANotificationTapOpensMainThenTheChat() throws Exception {
        loginAsWang();
        ImBackend.send("im_c0001", FRIEND_CONV, "在吗？");
        settle();
        Notification shown = lastNotification();
        assertEquals("张三", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("在吗？", shown.extras.getString(Notification.EXTRA_TEXT));

        shown.contentIntent.send(); // the tap: the broadcast to IMNotifyReceiver
        shadowOf(Looper.getMainLooper()).idle();
        // Popping clears the recorded starts, so these are exactly the starts caused by the tap:
        // MainActivity first, then the chat intent.
        List<Intent> started = started();
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        // The chat is built from the second started intent, the way it would be launched after
        // MainActivity.
        SingleChatActivity chat = Robolectric.buildActivity(SingleChatActivity.class, started.get(1)).setup().get();
        settle();
        assertEquals("在吗？", lastText(chat));
        // Cleared so the empty check below sees only what the next message causes.
        notifications().cancelAll();
        ImBackend.send("im_c0001", FRIEND_CONV, "看到回我");
        settle();
        assertEquals("看到回我", lastText(chat));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty()); // the chat is open: no notification
    }

    // ------------------------------------------------------------------ helpers

    /** The activities started since the last look, in the order they were started. */
    static List<Intent> started() {
        // Each popped intent is inserted at index 0, which reverses the pop order. A later call
        // sees only newer starts because popping removes them.
        List<Intent> started = new ArrayList<Intent>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        return started;
    }

    /** The single chat with 张三, opened from the messages tab after the messages arrived. */
    static SingleChatActivity chatWithZhang(MainActivity main) throws Exception {
        return openChat(main, FRIEND_CONV, SingleChatActivity.class);
    }

    /** A chat opened from its row of the messages tab, after the messages arrived. */
    static <T extends Activity> T openChat(MainActivity main, String convId, Class<T> cls) throws Exception {
        // Settles first so arrived messages are already in the messages tab before a row is looked
        // for.
        settle();
        click(main, R.id.tab_follow);
        settle();
        tapConversation(main, convId);
        T chat = open(cls);
        settle();
        return chat;
    }

    /**
     * Scans message_list for a Room with this conversation id and skips items that are not Room.
     * It fails with a readable AssertionError when no row matches.
     */
    public static void tapConversation(MainActivity main, String convId) {
        ListView list = (ListView) main.findViewById(R.id.message_list);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Room && convId.equals(((Room) item).getConversationId())) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("conversation " + convId + " not listed");
    }

    /** The names a contacts list shows. */
    static String names(ListView list) {
        List<String> names = new ArrayList<String>();
        // Each row is built with a null convertView. List.toString gives the "[a, b]" form the
        // asserts compare against.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_contact_name)).getText().toString());
        }
        return names.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int count(BaseChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.chat_list)).getAdapter().getItemCount();
    }

    /** The holder the chat's list makes for the message at position, bound. */
    @SuppressWarnings("unchecked")
    static CommonViewHolder holder(BaseChatActivity chat, int position) {
        // Creating and binding through the adapter works whether or not the row is laid out on
        // screen.
        RecyclerView list = (RecyclerView) chat.findViewById(R.id.chat_list);
        RecyclerView.Adapter<CommonViewHolder> adapter = list.getAdapter();
        CommonViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    static String lastText(BaseChatActivity chat) {
        // Works only for holders whose layout has R.id.content; other kinds give a null view and a
        // NullPointerException.
        return ((TextView) holder(chat, count(chat) - 1).itemView.findViewById(R.id.content)).getText().toString();
    }

    static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static Notification lastNotification() {
        List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // Fails if nothing was posted; otherwise returns the latest notification.
        assertFalse(all.isEmpty());
        return all.get(all.size() - 1);
    }

    /** A call to the server stand-in with the logged-in user's token (or the "token" given), as another device makes it. */
    static JSONObject post(String url, Object... kv) throws Exception {
        JSONObject body = new JSONObject();
        // The token goes in first, so a "token" pair in kv replaces it, because JSONObject.put
        // overwrites an existing key.
        NetUtil.addToken(body);
        for (int i = 0; i < kv.length; i += 2) {
            body.put((String) kv[i], kv[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Enabling output makes HttpURLConnection send a POST whose body is the UTF-8 JSON below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes the Scanner return the whole response as one token. An empty
        // body would throw NoSuchElementException.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }
}
