package com.avoscloud.leanchatlib.controller;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avoscloud.leanchatlib.event.ImTypeMessageEvent;
import com.avoscloud.leanchatlib.event.RequestConversationListAndLastMsgEvent;
import com.avoscloud.leanchatlib.model.ConversationType;
import com.avoscloud.leanchatlib.model.Room;
import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.avoscloud.leanchatlib.utils.NotificationUtils;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 聊天管理：当前用户的 IM 连接、最近会话表、收到消息的处理
 */
public class ChatManager {
    private static final String TAG = "ChatManager";
    /** 应用里接收通知点击的广播（库不直接引用应用的类） */
    private static final String NOTIFY_RECEIVER = "com.torvotra.broker.service.IMNotifyReceiver";

    private static ChatManager chatManager;
    private static Context context;
    private static boolean debugEnabled;

    private final MessageHandler messageHandler = new MessageHandler();
    private String selfId;
    private AVIMClient imClient;
    private RoomsTable roomsTable;

    public static synchronized ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    public static Context getContext() {
        return context;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    private static void log(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public void init(Context context) {
        ChatManager.context = context;
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, messageHandler);
    }

    /**
     * 登录后设置当前用户（IM client id），打开该用户的最近会话表
     */
    public void setupManagerWithUserId(String userId) {
        selfId = userId;
        roomsTable = new RoomsTable(context, userId);
    }

    public String getSelfId() {
        return selfId;
    }

    public RoomsTable getRoomsTable() {
        return roomsTable;
    }

    /**
     * 连接成功后才有值
     */
    public AVIMClient getImClient() {
        return imClient;
    }

    public void setConversationEventHandler(AVIMConversationEventHandler eventHandler) {
        AVIMMessageManager.setConversationEventHandler(eventHandler);
    }

    public void openClient(final AVIMClientCallback callback) {
        AVIMClient.getInstance(selfId).open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                log("open client " + client.getClientId() + (e == null ? "" : " failed: " + e.getMessage()));
                if (e == null) {
                    imClient = client;
                    // 主界面据此取会话列表、显示消息tab红点；主界面晚于连接打开时也能收到
                    EventBus.getDefault().postSticky(new RequestConversationListAndLastMsgEvent());
                }
                if (callback != null) {
                    callback.done(client, e);
                }
            }
        });
    }

    public void closeWithCallback(final AVIMClientCallback callback) {
        if (imClient == null) {
            return;
        }
        imClient.close(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient client, AVIMException e) {
                log("close client " + client.getClientId());
                if (callback != null) {
                    callback.done(client, e);
                }
            }
        });
        imClient = null;
        selfId = null;
    }

    public AVIMConversation getConversation(String conversationId) {
        return imClient == null ? null : imClient.getConversation(conversationId);
    }

    public Room findRecentRoomByConvId(String conversationId) {
        return roomsTable.selectRoomByConvId(conversationId);
    }

    /**
     * 收到别人发的消息：记入最近会话、未读数加一、通知界面，不在该会话且未静音时发通知
     */
    private class MessageHandler extends AVIMMessageHandler {
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
            if (!client.getClientId().equals(selfId)) {
                return;
            }
            String convId = conversation.getConversationId();
            log("receive message " + message.getMessageId() + " in " + convId);
            roomsTable.insertRoom(convId);
            roomsTable.increaseUnreadCount(convId);
            ImTypeMessageEvent event = new ImTypeMessageEvent();
            event.message = (AVIMTypedMessage) message;
            event.conversation = conversation;
            EventBus.getDefault().post(event);
            EventBus.getDefault().post(new RequestConversationListAndLastMsgEvent()); // 消息tab未打开过时也亮红点
            if (NotificationUtils.isShowNotification(convId)) {
                showNotification(message, conversation);
            }
        }
    }

    private void showNotification(AVIMMessage message, AVIMConversation conversation) {
        ConversationType type = ConversationHelper.typeOfConversation(conversation);
        boolean isGroup = type == ConversationType.GroupSelf || type == ConversationType.GroupDefault;
        String title = conversation.getName();
        if (!isGroup) {
            Map<String, Object> userInfo = ConversationHelper.getUserInfo(conversation, message.getFrom());
            if (userInfo != null) {
                title = (String) userInfo.get("display_name");
            }
        }
        String content = message instanceof AVIMTextMessage ? ((AVIMTextMessage) message).getText() : "[图片]";
        Intent intent = new Intent();
        intent.setClassName(context, NOTIFY_RECEIVER);
        // 类型不在 ConversationType 中的是群通知等系统会话
        intent.putExtra(ChatConstants.NOTOFICATION_TAG, type == null ? ChatConstants.NOTIFICATION_SYSTEM
                : isGroup ? ChatConstants.NOTIFICATION_GROUP_CHAT : ChatConstants.NOTIFICATION_SINGLE_CHAT);
        intent.putExtra(ChatConstants.CONVERSATION_ID, conversation.getConversationId());
        NotificationUtils.showNotification(context, title, content, intent);
    }
}
