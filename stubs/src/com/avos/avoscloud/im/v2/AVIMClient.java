// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMClient (not served by any registry).
// The IM service itself lives here, in-process: one client per id, the conversations with their members
// and messages, and delivery to the other members' open clients (a client that was not open gets what it missed
// when it opens). Callbacks and deliveries run on the main looper, as with the SDK. The app's server makes and
// changes its conversations through ImRestApi.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMClient {

    private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();
    /** the service's own copy of every conversation */
    static final Map<String, AVIMConversation> conversations = new LinkedHashMap<String, AVIMConversation>();

    private final String clientId;
    private final Map<String, AVIMConversation> myConversations = new HashMap<String, AVIMConversation>();
    private boolean open;
    /** messages sent to this client while it was not open, delivered when it opens */
    final List<AVIMMessage> missed = new ArrayList<AVIMMessage>();

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * This never fails: the client is open at once and the callback gets no error. The SDK
     * connects to the LeanCloud server first, and that can fail.
     */
    public void open(final AVIMClientCallback callback) {
        open = true;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
        for (final AVIMMessage message : missed) {
            post(new Runnable() {
                @Override
                public void run() {
                    AVIMMessageManager.dispatch(message.copy(), conversationOf(message.conversationId), AVIMClient.this);
                }
            });
        }
        missed.clear();
    }

    public void close(final AVIMClientCallback callback) {
        open = false;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    public AVIMConversation getConversation(String conversationId) {
        synchronized (conversations) {
            if (!conversations.containsKey(conversationId)) {
                conversations.put(conversationId, new AVIMConversation(conversationId, null, null, new ArrayList<String>()));
            }
        }
        return conversationOf(conversationId);
    }

    /** Makes a conversation of this client and the given members; the others' open clients are told. */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes,
                                   final AVIMConversationCreatedCallback callback) {
        final AVIMException e = notOpen();
        if (e != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.done(null, e);
                }
            });
            return;
        }
        List<String> all = new ArrayList<String>();
        all.add(clientId);
        for (String member : members) {
            if (!all.contains(member)) {
                all.add(member);
            }
        }
        final String id = newId();
        conversations.put(id, new AVIMConversation(id, name, attributes, all));
        final AVIMConversation conversation = conversationOf(id);
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, null);
            }
        });
        final AVIMConversationEventHandler handler = AVIMMessageManager.conversationEventHandler;
        for (String member : all) {
            final AVIMClient other = openClient(member);
            if (other != null && other != this && handler != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onInvited(other, other.conversationOf(id), clientId);
                    }
                });
            }
        }
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    /** this client's own instance of a conversation the service holds */
    AVIMConversation conversationOf(String conversationId) {
        AVIMConversation conversation = myConversations.get(conversationId);
        if (conversation == null) {
            conversation = new AVIMConversation(this, conversations.get(conversationId));
            myConversations.put(conversationId, conversation);
        }
        return conversation;
    }

    AVIMException notOpen() {
        return open ? null : new AVIMException("client " + clientId + " is not open");
    }

    static AVIMClient openClient(String clientId) {
        AVIMClient client = clients.get(clientId);
        return client != null && client.open ? client : null;
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
