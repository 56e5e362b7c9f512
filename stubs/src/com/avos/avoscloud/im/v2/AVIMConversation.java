// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMConversation (not served by any registry).
// Each client has its own instance; members and messages are shared with the service's copy (see AVIMClient);
// setName/setAttribute change the instance only, as in the SDK; what it has not set is read from the service's copy.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {

    final String conversationId;
    final List<String> members;
    final List<AVIMMessage> messages;
    private final AVIMClient client;
    private final AVIMConversation master;
    private String name;
    private final Map<String, Object> attributes;

    AVIMConversation(String conversationId, String name, Map<String, Object> attributes, List<String> members) {
        this.conversationId = conversationId;
        this.name = name;
        this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
        this.members = members;
        this.messages = new ArrayList<AVIMMessage>();
        this.client = null;
        this.master = null;
    }

    AVIMConversation(AVIMClient client, AVIMConversation master) {
        this.conversationId = master.conversationId;
        this.attributes = new HashMap<String, Object>();
        this.members = master.members;
        this.messages = master.messages;
        this.client = client;
        this.master = master;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getName() {
        return name != null || master == null ? name : master.getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getAttribute(String key) {
        return attributes.containsKey(key) || master == null ? attributes.get(key) : master.getAttribute(key);
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    public Date getLastMessageAt() {
        return messages.isEmpty() ? null : new Date(messages.get(messages.size() - 1).timestamp);
    }

    /** Stores the message (id, sender, time) and hands a copy of it to every other member's open client; the others'
     *  clients get it when they open. */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        message.conversationId = conversationId;
        message.from = client.getClientId();
        message.timestamp = System.currentTimeMillis();
        final AVIMException e = client.notOpen();
        final AVIMMessage stored;
        if (e != null) {
            message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed;
            stored = null;
        } else {
            message.messageId = AVIMClient.newId();
            message.status = AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent;
            stored = message.copy();
            // History lives only in this process's memory, unlike the SDK, whose server keeps it.
            messages.add(stored);
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
        if (e != null) {
            return;
        }
        for (String member : members) {
            final AVIMClient other = AVIMClient.openClient(member);
            if (other != null && other != client) {
                AVIMClient.post(new Runnable() {
                    @Override
                    public void run() {
                        AVIMMessageManager.dispatch(stored.copy(), other.conversationOf(conversationId), other);
                    }
                });
            } else if (other == null) {
                AVIMClient.getInstance(member).missed.add(stored);
            }
        }
    }

    /** Copies of the latest messages, at most limit of them, oldest first and newest last. */
    public void queryMessages(int limit, final AVIMMessagesQueryCallback callback) {
        final AVIMException e = client.notOpen();
        final List<AVIMMessage> list = e != null ? null : new ArrayList<AVIMMessage>();
        for (int i = Math.max(0, messages.size() - limit); list != null && i < messages.size(); i++) {
            list.add(messages.get(i).copy());
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(list, e);
            }
        });
    }
}
