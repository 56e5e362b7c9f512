/*
 * Reads chat metadata kept in conversation attributes: the numeric type, the other member of a
 * one-to-one chat, and one member's entry in the user_infos map. Every method is static and keeps
 * no state. Each method falls back to a default, Single or null, when the attribute is missing or
 * has an unexpected shape.
 */
package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatlib.model.ConversationType;

import java.util.Map;

/**
 * 会话属性的读取：类型、对方 id、成员信息（会话属性 user_infos：client_id -> {display_name, name, avater}）
 */
public class ConversationHelper {
    public static final String USER_INFOS = "user_infos";

    /**
     * A missing or non-numeric type attribute counts as Single. A number with no matching enum
     * value, for example 7, gets null back from fromInt.
     */
    public static ConversationType typeOfConversation(AVIMConversation conversation) {
        Object type = conversation.getAttribute(ConversationType.TYPE_KEY);
        if (type instanceof Number) {
            return ConversationType.fromInt(((Number) type).intValue());
        }
        return ConversationType.Single;
    }

    /**
     * 单聊中对方的 client id
     */
    public static String getOtherPersonId(AVIMConversation conversation) {
        String selfId = ChatManager.getInstance().getSelfId();
        for (String member : conversation.getMembers()) {
            if (!member.equals(selfId)) {
                return member;
            }
        }
        return null;
    }

    /**
     * 成员在会话中的信息（display_name、name、avater），没有时为 null
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getUserInfo(AVIMConversation conversation, String clientId) {
        Object userInfos = conversation.getAttribute(USER_INFOS);
        if (userInfos instanceof Map) {
            Object info = ((Map<String, Object>) userInfos).get(clientId);
            if (info instanceof Map) {
                return (Map<String, Object>) info;
            }
        }
        return null;
    }
}
