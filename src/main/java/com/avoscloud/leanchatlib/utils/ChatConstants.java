/*
 * String keys and values used as Intent extras for chat screens, including which screen a tapped
 * notification should open.
 */
package com.avoscloud.leanchatlib.utils;

/**
 * 聊天相关的 Intent 参数
 */
public class ChatConstants {
    public static final String CONVERSATION_ID = "conv_id";
    public static final String CLIENT_ID = "client_id";

    /** 通知点击后要打开的页面 */
    public static final String NOTOFICATION_TAG = "notification_tag";
    public static final String NOTIFICATION_SINGLE_CHAT = "notification_single_chat";
    public static final String NOTIFICATION_GROUP_CHAT = "notification_group_chat";
    public static final String NOTIFICATION_SYSTEM = "notification_system";
}
