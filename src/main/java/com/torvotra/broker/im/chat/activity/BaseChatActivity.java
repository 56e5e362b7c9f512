/*
 * Base chat screen. onCreate registers on EventBus, reads the conversation id from the Intent and
 * builds the message list and input; it then looks up the conversation, clears its unread count,
 * sets the title and queries recent messages. Messages for this conversation that arrive as events
 * are appended, and the list scrolls to them. Each message's attrs type picks a holder, and the
 * adapter packs that type and the sender's side into one view type. Click events raised by rows
 * open other screens only while this screen is resumed.
 */
package com.torvotra.broker.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.event.AddFriendRequestEvent;
import com.avoscloud.leanchatlib.event.ChangeCommisionEvent;
import com.avoscloud.leanchatlib.event.ConversationChangedEvent;
import com.avoscloud.leanchatlib.event.ImTypeMessageEvent;
import com.avoscloud.leanchatlib.event.MyTipSystemMsgEvent;
import com.avoscloud.leanchatlib.event.PortfolioDetailEvent;
import com.avoscloud.leanchatlib.event.ReportMessageClickEvent;
import com.avoscloud.leanchatlib.event.WebMessageClickEvent;
import com.avoscloud.leanchatlib.event.WebMessageEvent;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.avoscloud.leanchatlib.utils.ChatHelper;
import com.avoscloud.leanchatlib.utils.ChatStringUtils;
import com.avoscloud.leanchatlib.utils.NotificationUtils;
import com.avoscloud.leanchatlib.viewholder.ChatItemBrokerCardHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemChangCommisionHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemChangePortfolioHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemEmptyHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemMyTipSystemHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemNotFriendHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemPortfolioHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemQAHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemReportHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemSysBgHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemSysNoBgHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemSystemReportHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemTradingAmountHolder;
import com.avoscloud.leanchatlib.viewholder.ChatItemtNormalWebHolder;
import com.avoscloud.leanchatlib.viewholder.CommonViewHolder;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.model.FollowMessage;
import com.torvotra.broker.im.friends.FriendVerificationActivity;
import com.torvotra.broker.ui.base.BaseActivity;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.torvotra.broker.ui.followup.message.FollowMessageActivity;
import com.torvotra.broker.ui.me.BrokerageRecordActivity;
import com.torvotra.broker.ui.portfolio.PortfolioDetailActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面基类：会话、消息列表、输入框和发送
 */
public abstract class BaseChatActivity extends BaseActivity {

    /** 消息类型，取自消息 attrs 的 type；没有 type 的是普通文本 */
    public static final int MSG_TYPE_TEXT = 0;
    /**
     * These values must match the cases in createHolder; a value with no case renders as an empty
     * row.
     */
    public static final int MSG_TYPE_SYS_BG = 101;          // 系统提示(带背景)
    public static final int MSG_TYPE_SYS_NO_BG = 102;       // 系统提示(带时间，无背景)
    public static final int MSG_TYPE_NOT_FRIEND = 103;      // 对方不是好友的提示
    public static final int MSG_TYPE_PORTFOLIO = 104;       // 组合分享
    public static final int MSG_TYPE_CHANGE_PORTFOLIO = 105;// 组合调仓
    public static final int MSG_TYPE_REPORT = 106;          // 研报分享
    public static final int MSG_TYPE_WEB = 107;             // 网页分享
    public static final int MSG_TYPE_TRADING_AMOUNT = 108;  // 交易额
    public static final int MSG_TYPE_BROKER_CARD = 109;     // 经纪人名片
    public static final int MSG_TYPE_QA = 110;              // 问答
    public static final int MSG_TYPE_SYSTEM_REPORT = 111;   // 系统研报
    public static final int MSG_TYPE_CHANGE_COMMISION = 112;// 佣金调整
    public static final int MSG_TYPE_MY_TIP_SYSTEM = 113;   // 系统提醒

    /**
     * One query fetches up to this many messages; after that the list holds those plus whatever
     * arrives while the screen is open.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Null when ChatManager has no conversation for the id; titling, loading, sending and the
     * friend request all check for that.
     */
    protected AVIMConversation conversation;
    protected String conversationId;
    /**
     * Null whenever conversation is null.
     */
    protected ConversationType type;
    /**
     * Whether the room had unread messages on opening, recorded before its count is cleared.
     */
    protected boolean hasUnreadMsg;
    /** 界面在前台：此时本会话不发通知，消息的点击也由它处理 */
    private boolean isForeground;

    private RecyclerView chatList;
    private EditText inputEt;
    private ChatListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the conversation loads so message events raised from then on are
        // received; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        conversationId = getIntent().getStringExtra(ChatConstants.CONVERSATION_ID);
        initTitle();
        // Must run before initConversation, because the history callback writes into the adapter
        // created here.
        initChatView();
        initConversation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        // The tag is set while this screen is visible and removed in onPause, keyed by the same
        // conversation id.
        NotificationUtils.addTag(conversationId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        NotificationUtils.removeTag(conversationId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Empty hooks that a subclass overrides to show a title; the two-argument form also receives a
     * group's member count.
     */
    public void initTitle() {
    }

    public void setTitleText(String title) {
    }

    public void setTitleText(String title, int chatUserCount) {
    }

    private void initChatView() {
        chatList = findView(R.id.chat_list);
        chatList.setLayoutManager(new LinearLayoutManager(this));
        // The own client id lets the adapter put one's own messages on the right and everyone
        // else's on the left.
        adapter = new ChatListAdapter(ChatManager.getInstance().getSelfId());
        chatList.setAdapter(adapter);
        inputEt = findView(R.id.chat_input);
        findView(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
    }

    public void initConversation() {
        conversation = ChatManager.getInstance().getConversation(conversationId);
        type = conversation == null ? null : ConversationHelper.typeOfConversation(conversation);
        Room room = ChatManager.getInstance().findRecentRoomByConvId(conversationId);
        // Read before clearUnread below, so it reflects the state on opening; a missing room
        // counts as no unread messages.
        hasUnreadMsg = room != null && room.getUnreadCount() > 0;
        // The conversation is recorded in the rooms table before its unread count is cleared.
        ChatManager.getInstance().getRoomsTable().insertRoom(conversationId);
        ChatManager.getInstance().getRoomsTable().clearUnread(conversationId);
        refreshTitle();
        loadMessages();
    }

    private void refreshTitle() {
        if (conversation == null) {
            return;
        }
        String name = conversation.getName();
        // A group shows the user's own group alias when set, otherwise the conversation name, plus
        // the member count. A single chat shows the other person's display_name when present. Any
        // other type shows the conversation name.
        if (type == ConversationType.GroupSelf || type == ConversationType.GroupDefault) {
            Map<String, Object> mine = ConversationHelper.getUserInfo(conversation, ChatManager.getInstance().getSelfId());
            // 若当前群已设置群别名
            if (mine != null && !TextUtils.isEmpty((String) mine.get("display_name"))) {
                name = (String) mine.get("display_name");
            }
            setTitleText(name, conversation.getMembers().size());
        } else {
            if (type == ConversationType.Single) {
                Map<String, Object> other = ConversationHelper.getUserInfo(conversation, ConversationHelper.getOtherPersonId(conversation));
                if (other != null && other.get("display_name") != null) {
                    name = (String) other.get("display_name");
                }
            }
            setTitleText(name);
        }
    }

    private void loadMessages() {
        if (conversation == null) {
            return;
        }
        conversation.queryMessages(PAGE_SIZE, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                // An error or a null list leaves the list unchanged; on success the loaded
                // messages replace it, sorted by time.
                if (e == null && list != null) {
                    adapter.setMessages(list);
                    scrollToBottom();
                }
            }
        });
    }

    private void sendText() {
        String text = inputEt.getText().toString();
        // Whitespace-only input such as "   " is ignored, but accepted text is sent untrimmed, so
        // " hi " goes out with its spaces.
        if (TextUtils.isEmpty(text.trim()) || conversation == null) {
            return;
        }
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        ChatHelper.send(conversation, message);
        // Cleared right after the message is handed to ChatHelper.send, whatever the outcome of
        // the send.
        inputEt.setText("");
    }

    private void scrollToBottom() {
        // The guard avoids scrolling to position -1 on an empty list.
        if (adapter.getItemCount() > 0) {
            chatList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * 发出或收到的消息
     */
    public void onEventMainThread(ImTypeMessageEvent event) {
        // Events for other conversations, or with no conversation, are ignored; duplicates are
        // dropped by addMessage.
        if (event.conversation != null && event.conversation.getConversationId().equals(conversationId)) {
            adapter.addMessage(event.message);
            scrollToBottom();
            // The message is now on screen, so the room's unread count is cleared again.
            ChatManager.getInstance().getRoomsTable().clearUnread(conversationId);
        }
    }

    /**
     * 群名称、群别名修改后刷新标题
     */
    public void onEventMainThread(ConversationChangedEvent event) {
        refreshTitle();
    }

    /**
     * 研报消息：打开研报，可再分享
     */
    public void onEventMainThread(ReportMessageClickEvent event) {
        // Only a resumed chat screen reacts, so another registered chat screen does not open the
        // page as well.
        if (isForeground) {
            WebViewActivity.startForReport(this, event.url, event.title, event.title, event.content);
        }
    }

    /**
     * 网页分享消息：打开网页，可再分享
     */
    public void onEventMainThread(WebMessageClickEvent event) {
        if (isForeground) {
            WebViewActivity.startForShare(this, event.url, event.title, event.title, event.content, event.iconUrl);
        }
    }

    /**
     * 问答消息中的链接
     */
    public void onEventMainThread(WebMessageEvent event) {
        if (isForeground) {
            WebViewActivity.start(this, event.url, event.title);
        }
    }

    /**
     * 组合分享、调仓消息：组合详情
     */
    public void onEventMainThread(PortfolioDetailEvent event) {
        if (isForeground) {
            PortfolioDetailActivity.startMe(this, event.portfolioSymbol);
        }
    }

    /**
     * 佣金调整消息：佣金调整记录
     */
    public void onEventMainThread(ChangeCommisionEvent event) {
        if (isForeground) {
            startActivity(new Intent(this, BrokerageRecordActivity.class));
        }
    }

    /**
     * 系统提醒：有链接的(action 2)打开网页，否则显示消息详情
     */
    public void onEventMainThread(MyTipSystemMsgEvent event) {
        if (!isForeground) {
            return;
        }
        // An action of 2 opens the link; any other value opens the detail screen.
        if (event.action == 2) {
            WebViewActivity.start(this, event.url, event.title);
        } else {
            // Built only to be shown in FollowMessageActivity and never stored: it has no id, type
            // 1, and the event's title, content and timestamp, the timestamp read as milliseconds.
            FollowMessage message = new FollowMessage();
            message.setType(1);
            message.setTitle(event.title);
            message.setContent(event.content);
            message.setCreate_time(new Date(event.timestamp));
            Intent intent = new Intent(this, FollowMessageActivity.class);
            intent.putExtra(FollowMessageActivity.EXTRA_FOLLOW_MESSAGE, message);
            startActivity(intent);
        }
    }

    /**
     * “对方还不是你的好友”提示中的发送好友验证
     */
    public void onEventMainThread(AddFriendRequestEvent event) {
        if (isForeground && conversation != null) {
            // The request is addressed to the other participant of this conversation.
            FriendVerificationActivity.open(this, ConversationHelper.getOtherPersonId(conversation), App.IM_SOURCE_TYPE);
        }
    }

    /**
     * 消息的类型：attrs 中的 type，普通文本为 MSG_TYPE_TEXT
     */
    public static int messageType(AVIMMessage message) {
        // Only text messages carry a type; any other message class counts as MSG_TYPE_TEXT and
        // renders through the text holder.
        if (message instanceof AVIMTextMessage) {
            Map<String, Object> attrs = ((AVIMTextMessage) message).getAttrs();
            Object type = attrs == null ? null : attrs.get("type");
            if (type instanceof Number) {
                // A Number such as 104 or 104.0 gives 104.
                return ((Number) type).intValue();
            } else if (type instanceof String) {
                String typeStr = (String) type;
                // "106" gives 106, while "", "abc" and "-5" fall through to MSG_TYPE_TEXT. A digit
                // string beyond int range, such as "99999999999", makes Integer.parseInt throw
                // NumberFormatException.
                if (!typeStr.isEmpty() && TextUtils.isDigitsOnly(typeStr)) {
                    return Integer.parseInt(typeStr);
                }
            }
        }
        return MSG_TYPE_TEXT;
    }

    /**
     * 按消息类型创建对应的 holder，isLeft 为对方发的消息
     */
    public static CommonViewHolder createHolder(Context context, ViewGroup parent, int msgType, boolean isLeft) {
        // The holders for types 101 to 103 take no isLeft; any unmatched type, negative ones
        // included, gets the empty holder.
        switch (msgType) {
            case MSG_TYPE_TEXT:
                return new ChatItemTextHolder(context, parent, isLeft);
            case MSG_TYPE_SYS_BG:
                return new ChatItemSysBgHolder(context, parent);
            case MSG_TYPE_SYS_NO_BG:
                return new ChatItemSysNoBgHolder(context, parent);
            case MSG_TYPE_NOT_FRIEND:
                return new ChatItemNotFriendHolder(context, parent);
            case MSG_TYPE_PORTFOLIO:
                return new ChatItemPortfolioHolder(context, parent, isLeft);
            case MSG_TYPE_CHANGE_PORTFOLIO:
                return new ChatItemChangePortfolioHolder(context, parent, isLeft);
            case MSG_TYPE_REPORT:
                return new ChatItemReportHolder(context, parent, isLeft);
            case MSG_TYPE_WEB:
                return new ChatItemtNormalWebHolder(context, parent, isLeft);
            case MSG_TYPE_TRADING_AMOUNT:
                return new ChatItemTradingAmountHolder(context, parent, isLeft);
            case MSG_TYPE_BROKER_CARD:
                return new ChatItemBrokerCardHolder(context, parent, isLeft);
            case MSG_TYPE_QA:
                return new ChatItemQAHolder(context, parent, isLeft);
            case MSG_TYPE_SYSTEM_REPORT:
                return new ChatItemSystemReportHolder(context, parent, isLeft);
            case MSG_TYPE_CHANGE_COMMISION:
                return new ChatItemChangCommisionHolder(context, parent, isLeft);
            case MSG_TYPE_MY_TIP_SYSTEM:
                return new ChatItemMyTipSystemHolder(context, parent, isLeft);
            default:
                // 当前版本不支持的消息类型
                return new ChatItemEmptyHolder(context, parent);
        }
    }

    /**
     * 消息列表
     */
    public static class ChatListAdapter extends RecyclerView.Adapter<CommonViewHolder> {
        /**
         * Kept in time order by setMessages; addMessage appends at the end without re-sorting.
         */
        private final List<AVIMMessage> messages = new ArrayList<>();
        private final String selfId;

        public ChatListAdapter(String selfId) {
            this.selfId = selfId;
        }

        public void setMessages(List<AVIMMessage> list) {
            messages.clear();
            messages.addAll(list);
            Collections.sort(messages, new Comparator<AVIMMessage>() {
                @Override
                public int compare(AVIMMessage lhs, AVIMMessage rhs) {
                    // Compares by sign rather than casting the difference to int, which would
                    // overflow for gaps above Integer.MAX_VALUE milliseconds, about 24.8 days.
                    long value = lhs.getTimestamp() - rhs.getTimestamp();
                    return value > 0 ? 1 : value < 0 ? -1 : 0;
                }
            });
            notifyDataSetChanged();
        }

        public void addMessage(AVIMMessage message) {
            // Duplicates are found with equals, so an event repeating a listed message adds no
            // row.
            if (!messages.contains(message)) {
                messages.add(message);
                notifyItemInserted(messages.size() - 1);
            }
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            AVIMMessage message = messages.get(position);
            // Any sender other than the own id counts as the left side, a null sender included
            // when selfId is set.
            boolean isLeft = !TextUtils.equals(selfId, message.getFrom());
            // Packs type and side into one value: a portfolio message (104) from the other party
            // gives 208 and one's own gives 209.
            return messageType(message) * 2 + (isLeft ? 0 : 1);
        }

        @Override
        public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Decodes the view type: 209 / 2 gives type 104, and an odd value means one's own
            // message on the right.
            return createHolder(parent.getContext(), parent, viewType / 2, viewType % 2 == 0);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(CommonViewHolder holder, int position) {
            // The holder is a raw type, hence the unchecked call; each holder receives the
            // AVIMMessage.
            holder.bindData(messages.get(position));
        }
    }

    /**
     * 普通文本消息(图片消息显示为[图片])
     */
    public static class ChatItemTextHolder extends ChatItemHolder {
        private TextView contentTv;

        public ChatItemTextHolder(Context context, ViewGroup root, boolean isLeft) {
            super(context, root, isLeft);
        }

        @Override
        public void initView() {
            super.initView();
            // The text layout is added into the inherited conventLayout before the content view is
            // looked up in itemView.
            conventLayout.addView(View.inflate(getContext(), R.layout.chat_item_text_layout, null));
            contentTv = (TextView) itemView.findViewById(R.id.content);
            // LinkMovementMethod makes link spans in the text respond to taps.
            contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public void bindData(Object o) {
            super.bindData(o);
            if (message instanceof AVIMTextMessage) {
                // The text is passed through ChatStringUtils.replaceStockCode2 before it is shown.
                contentTv.setText(ChatStringUtils.replaceStockCode2(((AVIMTextMessage) message).getText()));
            } else {
                contentTv.setText("[图片]");
            }
        }
    }
}
