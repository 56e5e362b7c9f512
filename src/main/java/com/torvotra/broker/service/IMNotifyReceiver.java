/*
 * Handles a tap on an IM notification when a user is logged in. It reads the notification tag and,
 * for a single chat, group chat or system notice, first starts MainActivity and then the matching
 * screen with the conversation id. Both starts add FLAG_ACTIVITY_NEW_TASK because a receiver's
 * context is not an activity.
 */
package com.torvotra.broker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.avoscloud.leanchatlib.utils.ChatConstants;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.im.chat.activity.GroupChatActivity;
import com.torvotra.broker.im.chat.activity.SingleChatActivity;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.message.GroupNoticeListActivity;

/**
 * 接收到通知后，打开主页和对应的聊天或通知页面
 */
public class IMNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing or unknown tag, or no logged-in user, opens nothing.
        if (intent != null && UserInfoHelper.isLogin()) {
            String tag = intent.getStringExtra(ChatConstants.NOTOFICATION_TAG);
            if (tag != null && tag.equals(ChatConstants.NOTIFICATION_SINGLE_CHAT)) {
                // MainActivity is started first, so the target screen is launched after it and
                // returning from that screen lands on the main page.
                redirectMainEvent(context);
                String convId = intent.getStringExtra(ChatConstants.CONVERSATION_ID);
                Intent i = new Intent(context, SingleChatActivity.class);
                i.putExtra(ChatConstants.CONVERSATION_ID, convId);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (tag != null && tag.equals(ChatConstants.NOTIFICATION_GROUP_CHAT)) {
                redirectMainEvent(context);
                String convId = intent.getStringExtra(ChatConstants.CONVERSATION_ID);
                Intent i = new Intent(context, GroupChatActivity.class);
                i.putExtra(ChatConstants.CONVERSATION_ID, convId);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if (tag != null && tag.equals(ChatConstants.NOTIFICATION_SYSTEM)) {
                redirectMainEvent(context);
                String convId = intent.getStringExtra(ChatConstants.CONVERSATION_ID);
                Intent i = new Intent(context, GroupNoticeListActivity.class);
                // The system notice screen receives the conversation id the same way as the chat
                // screens.
                i.putExtra(ChatConstants.CONVERSATION_ID, convId);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

    private void redirectMainEvent(Context context) {
        Intent i = new Intent(context, MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

}
