/*
 * Message tab page. A header holds four entries (to-dos, system messages, reports and group
 * notices), followed by the recent IM conversations. The entries are filled from the local
 * follow-up helpers and from noticeUnread. The conversation list comes from ConversationManager
 * rooms, sorted newest first, with each last message fetched asynchronously into lastMessages.
 * Both parts refresh when the page is resumed or shown, when IM events arrive on EventBus, and
 * when syncs finish. After each refresh, postUnreadState posts a MessageShowTipEvent, based on the
 * unread totals, that controls the tab's red dot.
 */
package com.torvotra.broker.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.controller.ConversationManager;
import com.avoscloud.leanchatlib.event.ConversationChangedEvent;
import com.avoscloud.leanchatlib.event.ImTypeMessageEvent;
import com.avoscloud.leanchatlib.event.MessageShowTipEvent;
import com.avoscloud.leanchatlib.event.RequestConversationListAndLastMsgEvent;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.model.FollowMessage;
import com.torvotra.broker.db.model.FollowTodo;
import com.torvotra.broker.im.chat.activity.GroupChatActivity;
import com.torvotra.broker.im.chat.activity.SingleChatActivity;
import com.torvotra.broker.ui.base.BaseFragment;
import com.torvotra.broker.ui.base.BaseListViewAdapter;
import com.torvotra.broker.ui.followup.MessageOrReportActivity;
import com.torvotra.broker.ui.followup.ScheduleActiviy;
import com.torvotra.broker.ui.followup.followtodo.FollowTodoSync;
import com.torvotra.broker.ui.followup.message.MessageSync;
import com.torvotra.broker.util.ImageUtils;
import com.torvotra.broker.util.TimeUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息：待办、系统消息、研报、群通知入口和最近会话
 */
public class MessageListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Compared with the "key_forward_to_page" extra in onNewIntent.
     */
    private static final String PAGE_FOLLOW_TODO = "page_follow_todo";

    private View todoItem;
    private View systemItem;
    private View reportItem;
    private View groupNoticeItem;

    /**
     * Reads lastMessages when each row is bound, so notifyDataSetChanged is enough to show a newly
     * fetched message.
     */
    private final ConversationAdapter adapter = new ConversationAdapter();
    /** 会话id -> 最后一条消息 */
    private final Map<String, AVIMMessage> lastMessages = new HashMap<>();
    /** 群通知会话(系统会话)id */
    private String noticeConvId = "";
    private int noticeUnread;
    /**
     * Sum of unread counts over all rooms, including the group notice room, used only for the red
     * dot.
     */
    private int roomUnread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not just while visible, so IM events keep the
        // list current in the background.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void initView() {
        ListView listView = findView(R.id.message_list);
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.view_message_list_header, listView, false);
        todoItem = initEntry(header, R.id.message_todo, "待办");
        systemItem = initEntry(header, R.id.message_system, "系统消息");
        reportItem = initEntry(header, R.id.message_report, "研报");
        groupNoticeItem = initEntry(header, R.id.message_group_notice, "群通知");
        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(header);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshEntries();
    }

    private View initEntry(View header, int id, String name) {
        View item = header.findViewById(id);
        ((TextView) item.findViewById(R.id.conv_name)).setText(name);
        // Clicks go to onClick, which tells the entries apart by view identity.
        item.setOnClickListener(this);
        return item;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the refresh. onHiddenChanged does it when the fragment is shown.
        if (!isHidden()) {
            refreshEntries();
            updateConversationList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshEntries();
            updateConversationList();
        }
    }

    /**
     * 让主界面从服务器同步会话列表，并刷新本地最近会话
     */
    public void requestConversation() {
        // Asks another subscriber to resync from the server, and meanwhile rebuilds the list from
        // what is cached locally.
        EventBus.getDefault().post(new RequestConversationListAndLastMsgEvent());
        updateConversationList();
    }

    /**
     * 同步系统消息、研报和待办，完成后刷新入口的未读数
     */
    public void checkInitStatue() {
        MessageSync messageSync = new MessageSync();
        // Both syncs run independently and either may finish first. Each completion refreshes the
        // entries and the red dot, whether or not it succeeded.
        messageSync.setOnSyncListener(new MessageSync.OnSyncListener() {
            @Override
            public void onSync(boolean success) {
                refreshEntries();
                postUnreadState();
            }
        });
        messageSync.startSync();
        FollowTodoSync todoSync = new FollowTodoSync();
        todoSync.setOnSyncListener(new FollowTodoSync.OnSyncListener() {
            @Override
            public void onSync(boolean isSuc) {
                refreshEntries();
                postUnreadState();
            }
        });
        todoSync.startSync();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (PAGE_FOLLOW_TODO.equals(intent.getStringExtra("key_forward_to_page"))) {
            ScheduleActiviy.openSchedule(getActivity());
        }
    }

    private void updateConversationList() {
        // Without an IM client nothing is queried, and the list keeps its previous rows.
        if (ChatManager.getInstance().getImClient() == null) {
            return;
        }
        ConversationManager.getInstance().findAndCacheRooms(new Room.MultiRoomsCallback() {
            @Override
            public void done(List<Room> roomList, AVException exception) {
                // On error the previous list and counts stay unchanged.
                if (exception != null || roomList == null) {
                    return;
                }
                List<Room> rooms = new ArrayList<>();
                int unread = 0;
                // Reset each pass so a notice room that has disappeared leaves no stale count. If
                // several rooms have no type, the last one wins.
                noticeUnread = 0;
                for (Room room : roomList) {
                    AVIMConversation conversation = room.getConversation();
                    if (conversation == null) {
                        continue;
                    }
                    // Counted before the type check, so the notice room's unread is included in
                    // roomUnread.
                    unread += room.getUnreadCount();
                    if (ConversationHelper.typeOfConversation(conversation) == null) {
                        // 群通知等系统会话不在会话列表中显示
                        noticeConvId = conversation.getConversationId();
                        noticeUnread = room.getUnreadCount();
                        continue;
                    }
                    // The cached message is shown at once, and queryLastMessage replaces it when
                    // the server answers. The query runs for every room on every update.
                    room.setLastMessage(lastMessages.get(conversation.getConversationId()));
                    rooms.add(room);
                    queryLastMessage(conversation);
                }
                roomUnread = unread;
                Collections.sort(rooms, new Comparator<Room>() {
                    @Override
                    public int compare(Room lhs, Room rhs) {
                        // The long difference is compared rather than cast to int, which could
                        // overflow. For example, lhs 2000 and rhs 1000 give -1, so the newer room
                        // comes first.
                        long value = lhs.getLastModifyTime() - rhs.getLastModifyTime();
                        return value > 0 ? -1 : value < 0 ? 1 : 0;
                    }
                });
                adapter.setData(rooms);
                refreshEntries();
                postUnreadState();
            }
        });
    }

    private void queryLastMessage(final AVIMConversation conversation) {
        conversation.queryMessages(1, new AVIMMessagesQueryCallback() {
            @Override
            public void done(List<AVIMMessage> list, AVIMException e) {
                if (list != null && list.size() > 0) {
                    // Errors and empty results are ignored, so the previous cached message stays.
                    lastMessages.put(conversation.getConversationId(), list.get(list.size() - 1));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 刷新待办、系统消息、研报、群通知的最新内容和未读数
     */
    private void refreshEntries() {
        // Sync callbacks and events can arrive before initView. The views do not exist yet, so
        // nothing is drawn.
        if (todoItem == null) {
            return;
        }
        FollowTodo todo = FollowTodoHelper.getInstance().getLastFollowtodo();
        setEntry(todoItem, todo == null ? "暂无待办" : todo.getContent(),
                todo == null || todo.getNotice_time() == null ? "" : TimeUtil.getDateToString(todo.getNotice_time()),
                (int) FollowTodoHelper.getInstance().getUnReadCount());
        FollowMessage message = FollowMessageHelper.getInstance().getLastSystemMessage();
        setEntry(systemItem, message == null ? "暂无系统消息" : message.getTitle(),
                message == null || message.getCreate_time() == null ? "" : TimeUtil.getDateToString(message.getCreate_time()),
                FollowMessageHelper.getInstance().getUnreadSystemMessageCount());
        FollowMessage report = FollowMessageHelper.getInstance().getLastReport();
        setEntry(reportItem, report == null ? "暂无研报" : report.getTitle(),
                report == null || report.getCreate_time() == null ? "" : TimeUtil.getDateToString(report.getCreate_time()),
                FollowMessageHelper.getInstance().getUnreadReportCount());
        // The group notice entry shows no text or time, only the unread count.
        setEntry(groupNoticeItem, "", "", noticeUnread);
    }

    private void setEntry(View item, String lastMsg, String time, int unread) {
        ((TextView) item.findViewById(R.id.conv_last_msg)).setText(lastMsg);
        ((TextView) item.findViewById(R.id.conv_time)).setText(time);
        showUnread((TextView) item.findViewById(R.id.conv_unread), unread);
    }

    private static void showUnread(TextView unreadTv, int unread) {
        if (unread > 0) {
            unreadTv.setVisibility(View.VISIBLE);
            // Counts above 99 are capped, for example 150 shows "99+". Zero or less hides the
            // badge.
            unreadTv.setText(unread > 99 ? "99+" : String.valueOf(unread));
        } else {
            unreadTv.setVisibility(View.GONE);
        }
    }

    /**
     * 通知主界面消息tab是否显示红点
     */
    private void postUnreadState() {
        MessageShowTipEvent event = new MessageShowTipEvent();
        // True if any source has unread items. The same counts feed the entries in refreshEntries.
        event.isShowTip = roomUnread > 0 || FollowTodoHelper.getInstance().getUnReadCount() > 0
                || FollowMessageHelper.getInstance().getUnreadSystemMessageCount() > 0
                || FollowMessageHelper.getInstance().getUnreadReportCount() > 0;
        EventBus.getDefault().post(event);
    }

    /**
     * 发出或收到新消息后刷新最后一条消息和未读数
     */
    public void onEventMainThread(ImTypeMessageEvent event) {
        if (event.conversation != null) {
            // The event's message becomes the cached last message at once. The following list
            // update then picks up the new unread counts and order.
            lastMessages.put(event.conversation.getConversationId(), event.message);
        }
        updateConversationList();
    }

    public void onEventMainThread(ConversationChangedEvent event) {
        updateConversationList();
    }

    @Override
    public void onClick(View v) {
        if (v == todoItem) {
            ScheduleActiviy.openSchedule(getActivity());
        } else if (v == systemItem) {
            MessageOrReportActivity.openMessage(getActivity());
        } else if (v == reportItem) {
            MessageOrReportActivity.openReport(getActivity());
        } else if (v == groupNoticeItem) {
            Intent intent = new Intent(getActivity(), GroupNoticeListActivity.class);
            intent.putExtra(GroupNoticeListActivity.CONV_ID, noticeConvId);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include the header row, which has no Room, hence the null check.
        Room room = (Room) parent.getItemAtPosition(position);
        if (room == null) {
            return;
        }
        AVIMConversation conversation = room.getConversation();
        ConversationType type = ConversationHelper.typeOfConversation(conversation);
        // Only the two group types open group chat. Every other type, including null, opens single
        // chat.
        if (type == ConversationType.GroupSelf || type == ConversationType.GroupDefault) {
            GroupChatActivity.open(getActivity(), conversation.getConversationId());
        } else {
            SingleChatActivity.open(getActivity(), conversation.getConversationId());
        }
    }

    private class ConversationAdapter extends BaseListViewAdapter<Room> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_conversation, parent, false);
            }
            ImageView avatarIv = (ImageView) convertView.findViewById(R.id.conv_avatar);
            TextView nameTv = (TextView) convertView.findViewById(R.id.conv_name);
            TextView lastMsgTv = (TextView) convertView.findViewById(R.id.conv_last_msg);
            TextView timeTv = (TextView) convertView.findViewById(R.id.conv_time);

            Room room = getItem(position);
            AVIMConversation conversation = room.getConversation();
            ConversationType type = ConversationHelper.typeOfConversation(conversation);
            String name = conversation.getName();
            Object avater = conversation.getAttribute("avater");

            // In groups, your own display name in that group replaces the group name. A missing
            // "avater" attribute falls back to a default image chosen by group type.
            if (type == ConversationType.GroupSelf || type == ConversationType.GroupDefault) {
                Map<String, Object> mine = ConversationHelper.getUserInfo(conversation, ChatManager.getInstance().getSelfId());
                // 若当前群已设置群别名
                if (mine != null && !TextUtils.isEmpty((String) mine.get("display_name"))) {
                    name = (String) mine.get("display_name");
                }
                if (avater != null && !TextUtils.isEmpty(avater.toString())) {
                    ImageLoader.getInstance().displayImage(avater.toString(), avatarIv, type == ConversationType.GroupSelf
                            ? ImageUtils.getSelfGroupImageOptions() : ImageUtils.getDefaultGroupImageOptions());
                } else {
                    avatarIv.setImageResource(type == ConversationType.GroupSelf ? R.drawable.head_group_blue : R.drawable.head_group_orange);
                }
            } else {
                String avaterUrl = avater == null ? null : avater.toString();
                if (type == ConversationType.Single) {
                    Map<String, Object> other = ConversationHelper.getUserInfo(conversation, ConversationHelper.getOtherPersonId(conversation));
                    if (other != null) {
                        if (other.get("display_name") != null) {
                            name = (String) other.get("display_name");
                        }
                        // For single chats, the other person's "avater" replaces the
                        // conversation's, even when it is absent, and an empty result shows the
                        // default avatar.
                        avaterUrl = (String) other.get("avater");
                    }
                }
                if (TextUtils.isEmpty(avaterUrl)) {
                    avatarIv.setImageResource(R.drawable.default_avatar);
                } else {
                    ImageLoader.getInstance().displayImage(avaterUrl, avatarIv, ImageUtils.getPersonalImageOptions());
                }
            }
            nameTv.setText(name);

            AVIMMessage message = lastMessages.get(conversation.getConversationId());
            if (message == null) {
                lastMsgTv.setText("");
                timeTv.setText("");
            } else {
                // Any message that is not a text message is shown with the image label.
                lastMsgTv.setText(message instanceof AVIMTextMessage ? ((AVIMTextMessage) message).getText() : "[图片]");
                timeTv.setText(Utils.millisecsToDateString(message.getTimestamp()));
            }
            // Each row's badge uses the same cap and hiding rules as the header entries.
            showUnread((TextView) convertView.findViewById(R.id.conv_unread), room.getUnreadCount());
            return convertView;
        }
    }
}
