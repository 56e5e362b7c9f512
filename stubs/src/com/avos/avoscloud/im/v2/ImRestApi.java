// Stand-in for LeanCloud IM's REST API, the side of the IM service that the broker's backend calls (not part of the
// SDK; not served by any registry): the backend saves each conversation it makes or changes (members, name, attributes
// type and user_infos) and sends its system notices. The server stand-in (stubs/server) calls it when it runs in the
// app's process; changes take effect at once in the service's copy (see AVIMClient).
package com.avos.avoscloud.im.v2;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImRestApi {

    /** Saves the conversation; its members are the keys of userInfos (client id -> display_name, name, avater). The members'
     *  open clients are told of those who joined and left. */
    public static void saveConversation(final String id, String name, int type, Map<String, Map<String, Object>> userInfos) {
        synchronized (AVIMClient.conversations) {
            AVIMConversation c = AVIMClient.conversations.get(id);
            if (c == null) {
                c = new AVIMConversation(id, name, null, new ArrayList<String>());
                AVIMClient.conversations.put(id, c);
            }
            final List<String> left = new ArrayList<String>(c.members);
            left.removeAll(userInfos.keySet());
            c.members.retainAll(userInfos.keySet());
            final List<String> joined = new ArrayList<String>();
            JSONObject infos = new JSONObject();
            for (Map.Entry<String, Map<String, Object>> e : userInfos.entrySet()) {
                infos.put(e.getKey(), new JSONObject(e.getValue()));
                if (!c.members.contains(e.getKey())) {
                    c.members.add(e.getKey());
                    joined.add(e.getKey());
                }
            }
            c.setName(name);
            c.setAttribute("type", type);
            c.setAttribute("user_infos", infos);
            final AVIMConversationEventHandler handler = AVIMMessageManager.conversationEventHandler;
            for (String member : c.members) {
                final AVIMClient client = AVIMClient.openClient(member);
                if (client != null && handler != null) {
                    AVIMClient.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!joined.isEmpty()) {
                                handler.onMemberJoined(client, client.conversationOf(id), joined, null);
                            }
                            if (!left.isEmpty()) {
                                handler.onMemberLeft(client, client.conversationOf(id), left, null);
                            }
                        }
                    });
                }
            }
        }
    }

    /** Sends a text (with attrs when given) from the client "from", opened for it, as the backend sends its notices. */
    public static void sendText(String from, String conversationId, String text, Map<String, Object> attrs) {
        AVIMClient client = AVIMClient.getInstance(from);
        client.open(new AVIMClientCallback() {
            @Override
            public void done(AVIMClient c, AVIMException e) {
            }
        });
        AVIMTextMessage message = new AVIMTextMessage();
        message.setText(text);
        if (attrs != null) {
            message.setAttrs(attrs);
        }
        client.getConversation(conversationId).sendMessage(message, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
    }
}
