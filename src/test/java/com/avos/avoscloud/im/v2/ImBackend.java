package com.avos.avoscloud.im.v2;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * For the tests, the side of the IM stand-in that the app's server and the other users drive: the conversations the
 * server makes (its ids, members, name and attributes type and user_infos), and messages the other users send.
 */
public class ImBackend {

    /** Makes (or brings up to date) a conversation as the server does; members given as client id, display name, ... */
    public static void conversation(String id, String name, int type, String... idsAndNames) {
        AVIMConversation c = AVIMClient.conversations.get(id);
        if (c == null) {
            c = new AVIMConversation(id, name, null, new ArrayList<String>());
            AVIMClient.conversations.put(id, c);
        }
        JSONObject infos = new JSONObject();
        for (int i = 0; i < idsAndNames.length; i += 2) {
            JSONObject info = new JSONObject();
            info.put("display_name", idsAndNames[i + 1]);
            info.put("avater", "");
            infos.put(idsAndNames[i], info);
            if (!c.members.contains(idsAndNames[i])) {
                c.members.add(idsAndNames[i]);
            }
        }
        c.setName(name);
        c.setAttribute("type", type);
        c.setAttribute("user_infos", infos);
    }

    /** The user sends from their own open client: a text, or with the attrs (type, then key/value pairs) a special message. */
    public static void send(String from, String conversationId, String text, Object... typeAndAttrs) {
        AVIMClient client = AVIMClient.getInstance(from);
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
            }
        });
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        if (typeAndAttrs.length > 0) {
            Map<String, Object> attrs = new HashMap<String, Object>();
            attrs.put("type", typeAndAttrs[0]);
            for (int i = 1; i < typeAndAttrs.length; i += 2) {
                attrs.put((String) typeAndAttrs[i], typeAndAttrs[i + 1]);
            }
            message.setAttrs(attrs);
        }
        client.getConversation(conversationId).sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
    }

    /** The conversation's last message in the service's history. */
    public static AVIMTextMessage last(String conversationId) {
        java.util.List<AVIMMessage> history = AVIMClient.conversations.get(conversationId).messages;
        return (AVIMTextMessage) history.get(history.size() - 1);
    }
}
