/*
 * Renders a single chat screen under Robolectric and checks which view holder its message list
 * builds for each message kind, and which side each message is drawn on. chatWith opens the local
 * user's ChatManager and has a second client create a conversation with that user. send pushes
 * text messages into it, optionally with a type and attributes. open launches SingleChatActivity
 * on the conversation, and holderAt builds and binds a row's holder straight through the adapter.
 * Each asynchronous step is followed by idle() on the main looper, so callbacks have run before
 * any result is read.
 */
package com.torvotra.broker.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.avoscloud.leanchatlib.viewholder.*;
import com.obdatro.kingbroker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseChatActivityTest {
    /**
     * Filled by the conversation-created callback. chatWith returns element 0, so it relies on one
     * conversation being created per test; JUnit makes a fresh instance for each test.
     */
    private final List<AVIMConversation> created = new ArrayList<AVIMConversation>();

    /**
     * Runs every task queued on the main looper. Without it, callbacks from client open,
     * conversation creation and sending would not yet have run when the next line reads their
     * result.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 登录后 App.initChatManager 的做法；对方在另一个客户端建了和我的单聊 */
    private AVIMConversation chatWith(String me, String other) {
        // The local user's client is opened through ChatManager, the way the app does it, so
        // received messages land in ChatManager's rooms.
        ChatManager chatManager = ChatManager.getInstance();
        chatManager.init(RuntimeEnvironment.getApplication());
        chatManager.setupManagerWithUserId(me);
        chatManager.openClient(null);
        AVIMClient client = AVIMClient.getInstance(other);
        // The callbacks here ignore errors. A failed open or create therefore shows up only as
        // created staying empty, and then get(0) throws.
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
            }
        });
        // The member list holds only the local user; the name is empty and no attributes are
        // given.
        client.createConversation(Collections.singletonList(me), "", null, new AVIMConversationCreatedCallback() {
            @Override
            public void done(AVIMConversation conversation, AVIMException e) {
                created.add(conversation);
            }
        });
        idle();
        return created.get(0);
    }

    /**
     * With type null the message is plain text with no attrs. Otherwise attrs holds "type" plus
     * the remaining arguments read as key, value pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException. For example, send(c, "", 108, "content", "x") sets
     * {type=108, content=x}.
     */
    private static void send(AVIMConversation conversation, String text, Object type, Object... attrs) {
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        if (type != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("type", type);
            for (int i = 0; i < attrs.length; i += 2) {
                map.put((String) attrs[i], attrs[i + 1]);
            }
            message.setAttrs(map);
        }
        conversation.sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
        idle();
    }

    private static SingleChatActivity open(AVIMConversation conversation) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleChatActivity.class);
        // The activity finds its conversation only through this id extra.
        intent.putExtra(ChatConstants.CONVERSATION_ID, conversation.getConversationId());
        SingleChatActivity activity = Robolectric.buildActivity(SingleChatActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** 列表为第 position 条消息建的 holder（已绑定数据） */
    @SuppressWarnings("unchecked")
    private static CommonViewHolder holderAt(SingleChatActivity activity, int position) {
        // Creating and binding through the adapter does not depend on which rows the RecyclerView
        // has actually laid out.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.chat_list);
        RecyclerView.Adapter<CommonViewHolder> adapter = list.getAdapter();
        CommonViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    private static int count(SingleChatActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.chat_list)).getAdapter().getItemCount();
    }

    @Test
    public void eachMessageKindGetsItsHolderOnTheSenderSide() {
        // amy is the local user and bob the remote one. Every send below except the last goes out
        // from bob's client.
        AVIMConversation fromBob = chatWith("amy", "bob");
        send(fromBob, "你好", null);
        send(fromBob, "", 101, "content", "你们已经是好友了");
        send(fromBob, "", 102, "content", "以上为历史消息");
        send(fromBob, "对方还不是你的好友，请先发送好友验证请求，验证通过后即可聊天", 103);
        send(fromBob, "[组合]", 104, "shareType", 2, "portfolioName", "稳健", "portfolioId", "ZH001", "profit", "5%");
        // The type is given as the string "105" rather than an int, yet the expected holder below
        // is still the change-portfolio one, so both forms are accepted.
        send(fromBob, "[调仓]", "105", "portfolioId", "ZH001", "content", "组合调仓");
        send(fromBob, "[研报分享]", 106, "title", "晨报", "content", "要闻", "url", "http://r");
        send(fromBob, "[分享]", 107, "title", "基金", "content", "介绍", "url", "http://w", "imgUrl", "");
        send(fromBob, "", 108, "content", "本月交易额 100 万");
        send(fromBob, "名片", 109, "title", "张三", "content", "经纪人", "url", "http://c", "iconUrl", "");
        send(fromBob, "", 110, "action", 2, "title", "如何开户？", "url_text", "点此查看", "url", "http://q");
        send(fromBob, "", 111, "title", "研报", "content", "新研报", "url", "http://s");
        send(fromBob, "", 112, "content", "佣金已调整");
        send(fromBob, "", 113, "action", 1, "title", "提醒", "content", "待办", "url", "http://t");
        // A type outside 101–113 falls back to ChatItemEmptyHolder in the expected list.
        send(fromBob, "", 999);
        // Sent through amy's own ChatManager conversation, so this is her message and it should
        // appear on the right.
        send(ChatManager.getInstance().getConversation(fromBob.getConversationId()), "收到", null);
        SingleChatActivity activity = open(fromBob);

        // The order matches the send order: index 0 is bob's plain text, indices 1–14 are types
        // 101 to 113 and 999, and index 15 is amy's reply.
        Class<?>[] expected = {BaseChatActivity.ChatItemTextHolder.class, ChatItemSysBgHolder.class,
                ChatItemSysNoBgHolder.class, ChatItemNotFriendHolder.class, ChatItemPortfolioHolder.class,
                ChatItemChangePortfolioHolder.class, ChatItemReportHolder.class, ChatItemtNormalWebHolder.class,
                ChatItemTradingAmountHolder.class, ChatItemBrokerCardHolder.class, ChatItemQAHolder.class,
                ChatItemSystemReportHolder.class, ChatItemChangCommisionHolder.class, ChatItemMyTipSystemHolder.class,
                ChatItemEmptyHolder.class, BaseChatActivity.ChatItemTextHolder.class};
        // Sixteen rows for sixteen sends, so the list holds exactly one row per message.
        assertEquals(expected.length, count(activity));
        for (int i = 0; i < expected.length; i++) {
            assertEquals("message " + i, expected[i], holderAt(activity, i).getClass());
        }
        CommonViewHolder bobs = holderAt(activity, 0);
        CommonViewHolder mine = holderAt(activity, expected.length - 1);
        // Plain text is shown in the R.id.content view of the text holder.
        assertEquals("你好", ((TextView) bobs.itemView.findViewById(R.id.content)).getText().toString());
        assertNotNull(bobs.itemView.findViewById(R.id.chat_name)); // 对方的消息在左边
        assertNull(mine.itemView.findViewById(R.id.chat_name));
        assertNotNull(mine.itemView.findViewById(R.id.chat_status_failed)); // 自己的在右边
    }

    @Test
    public void sentAndReceivedTextsAppearAndTheRoomStaysRead() {
        // cat is local and dan remote. A message that arrives before the chat is open counts as
        // one unread on the recent room.
        AVIMConversation fromDan = chatWith("cat", "dan");
        send(fromDan, "在吗", null);
        assertEquals(1, ChatManager.getInstance().findRecentRoomByConvId(fromDan.getConversationId()).getUnreadCount());

        SingleChatActivity activity = open(fromDan);
        // Opening the chat resets the room's unread count to 0.
        assertEquals(0, ChatManager.getInstance().findRecentRoomByConvId(fromDan.getConversationId()).getUnreadCount());
        EditText input = (EditText) activity.findViewById(R.id.chat_input);
        input.setText("在的");
        // The send button takes the input text, sends it and clears the field, as the empty-input
        // assert below shows.
        activity.findViewById(R.id.chat_send).performClick();
        idle();
        send(fromDan, "好的", null);

        // Three rows: dan's 在吗, the own 在的 at position 1 with no sender name, and dan's 好的. Since
        // the chat is open, the reply leaves the unread count at 0.
        assertEquals(3, count(activity));
        assertEquals("", input.getText().toString());
        assertEquals("在的", ((TextView) holderAt(activity, 1).itemView.findViewById(R.id.content)).getText().toString());
        assertNull(holderAt(activity, 1).itemView.findViewById(R.id.chat_name));
        assertEquals("好的", ((TextView) holderAt(activity, 2).itemView.findViewById(R.id.content)).getText().toString());
        assertEquals(0, ChatManager.getInstance().findRecentRoomByConvId(fromDan.getConversationId()).getUnreadCount());
    }
}
