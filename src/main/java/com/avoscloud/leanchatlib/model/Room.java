/*
 * One recent-conversation entry. The id and unread count come from the rooms table, and the
 * conversation and last message are attached later. The entry gives a time used to sort the list
 * by latest activity.
 */
package com.avoscloud.leanchatlib.model;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.Date;
import java.util.List;

/**
 * 最近会话：会话 id、未读数、会话和最后一条消息
 */
public class Room {
    private String conversationId;
    private int unreadCount;
    private AVIMConversation conversation;
    private AVIMMessage lastMessage;

    /**
     * Receives the rooms and, when the lookup failed, the exception.
     */
    public interface MultiRoomsCallback {
        void done(List<Room> rooms, AVException exception);
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public AVIMConversation getConversation() {
        return conversation;
    }

    public void setConversation(AVIMConversation conversation) {
        this.conversation = conversation;
    }

    public void setLastMessage(AVIMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    /**
     * 最后一条消息的时间，用于排序
     */
    public long getLastModifyTime() {
        // Uses the last message's timestamp first, then the conversation's last-message time, then
        // 0. So an entry with neither value gets time 0.
        if (lastMessage != null) {
            return lastMessage.getTimestamp();
        }
        Date lastMessageAt = conversation == null ? null : conversation.getLastMessageAt();
        return lastMessageAt == null ? 0 : lastMessageAt.getTime();
    }
}
