/*
 * Builds the recent-conversation list and turns IM conversation events into EventBus
 * notifications. findAndCacheRooms reads the room rows from the local rooms table and resolves
 * their conversations through AVIMConversationCacheUtils. On success it returns only the rooms
 * whose conversation ended up in the cache. The single static handler, exposed by getEventHandler,
 * acts only when the event is for the signed-in user: it inserts a room on an invitation and posts
 * a ConversationChangedEvent on invitations and membership changes. Both paths rely on ChatManager
 * for the self id and the rooms table.
 */
package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchatlib.event.ConversationChangedEvent;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.AVIMConversationCacheUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话列表和会话事件
 */
public class ConversationManager {
    /**
     * Lazily created singleton. getInstance is synchronized so two threads cannot each create an
     * instance.
     */
    private static ConversationManager conversationManager;
    private static final AVIMConversationEventHandler eventHandler = new ConversationEventHandler();

    public static synchronized ConversationManager getInstance() {
        if (conversationManager == null) {
            conversationManager = new ConversationManager();
        }
        return conversationManager;
    }

    public static AVIMConversationEventHandler getEventHandler() {
        return eventHandler;
    }

    /**
     * 最近会话，附上（并缓存）各自的会话；找不到会话的不返回
     */
    public void findAndCacheRooms(final Room.MultiRoomsCallback callback) {
        final List<Room> rooms = ChatManager.getInstance().getRoomsTable().selectRooms();
        List<String> convIds = new ArrayList<String>();
        for (Room room : rooms) {
            convIds.add(room.getConversationId());
        }
        AVIMConversationCacheUtils.findConversationsByConversationIds(convIds, new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                // On a lookup error, every room from the table goes back unfiltered, with no
                // conversation attached, together with the error.
                if (e != null) {
                    callback.done(rooms, e);
                    return;
                }
                List<Room> validRooms = new ArrayList<Room>();
                for (Room room : rooms) {
                    // Reads the cache rather than the callback's list, because a successful lookup
                    // puts each conversation it finds into the cache. A room whose id the server
                    // did not return is dropped from the result.
                    AVIMConversation conversation = AVIMConversationCacheUtils.getCacheConversation(room.getConversationId());
                    if (conversation != null) {
                        room.setConversation(conversation);
                        validRooms.add(room);
                    }
                }
                callback.done(validRooms, null);
            }
        });
    }

    /**
     * 被拉进会话（新朋友、新群）时加入最近会话
     */
    private static class ConversationEventHandler extends AVIMConversationEventHandler {
        @Override
        public void onInvited(AVIMClient client, AVIMConversation conversation, String operator) {
            ChatManager chatManager = ChatManager.getInstance();
            // Reacts only when the event's client is the signed-in user. insertRoom ignores an
            // existing row, so a repeated invitation adds no duplicate.
            if (client.getClientId().equals(chatManager.getSelfId())) {
                chatManager.getRoomsTable().insertRoom(conversation.getConversationId());
                EventBus.getDefault().post(new ConversationChangedEvent(conversation.getConversationId()));
            }
        }

        /**
         * 有人入群、退群（被移出）时通知界面，群聊标题的人数随之更新
         */
        @Override
        public void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String invitedBy) {
            onMembersChanged(client, conversation);
        }

        @Override
        public void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy) {
            onMembersChanged(client, conversation);
        }

        private void onMembersChanged(AVIMClient client, AVIMConversation conversation) {
            if (client.getClientId().equals(ChatManager.getInstance().getSelfId())) {
                EventBus.getDefault().post(new ConversationChangedEvent(conversation.getConversationId()));
            }
        }
    }
}
