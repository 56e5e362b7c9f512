/*
 * Builds a ChatUser for one member from the user_infos attribute of a conversation, and keeps
 * per-conversation lists of messages that failed to send. User lookups try the conversation cache
 * first, then ChatManager. The failed-message map is touched only by the two static synchronized
 * methods, so the class lock guards it.
 */
package com.avoscloud.leanchatlib.utils;

import android.text.TextUtils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.torvotra.broker.db.model.ChatUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天成员信息（取自会话属性 user_infos）和发送失败消息的缓存
 */
public class ChatCacheUtils {
    /** 会话 id -> 发送失败的消息 */
    private static final Map<String, List<AVIMMessage>> failedMessages = new HashMap<String, List<AVIMMessage>>();

    /**
     * Always returns a user with the client id set. Name and avatar stay unset when neither source
     * has the conversation, or when the member has no entry.
     */
    public static ChatUser getCachedUser(String conversationId, String clientId) {
        ChatUser user = new ChatUser();
        user.setClient_id(clientId);
        AVIMConversation conversation = AVIMConversationCacheUtils.getCacheConversation(conversationId);
        if (conversation == null) {
            conversation = ChatManager.getInstance().getConversation(conversationId);
        }
        Map<String, Object> info = conversation == null ? null : ConversationHelper.getUserInfo(conversation, clientId);
        if (info != null) {
            String name = (String) info.get("display_name");
            // 群里自己的 display_name 是群别名，没设群别名的成员用本人的名字
            user.setDisplay_name(TextUtils.isEmpty(name) ? (String) info.get("name") : name);
            user.setAvater((String) info.get("avater"));
        }
        return user;
    }

    /**
     * Creates the list for a conversation id on first use. The contains check keeps a message, as
     * judged by its equals, from being stored twice.
     */
    public static synchronized void saveFailedMessage(AVIMMessage message) {
        List<AVIMMessage> messages = failedMessages.get(message.getConversationId());
        if (messages == null) {
            messages = new ArrayList<AVIMMessage>();
            failedMessages.put(message.getConversationId(), messages);
        }
        if (!messages.contains(message)) {
            messages.add(message);
        }
    }

    public static synchronized void deleteFailedMessage(AVIMMessage message) {
        List<AVIMMessage> messages = failedMessages.get(message.getConversationId());
        if (messages != null) {
            messages.remove(message);
        }
    }
}
