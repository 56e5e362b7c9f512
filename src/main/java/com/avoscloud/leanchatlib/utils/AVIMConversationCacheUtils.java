/*
 * Keeps a process-wide map from conversation id to IM conversation, and edits names stored on
 * conversations. findConversationsByConversationIds answers from the map when every id is cached.
 * Otherwise it queries the server for just the missing ids, stores the results, and replies with
 * the cached conversations in the order of the requested ids. It then posts a
 * ConversationChangedEvent for each newly fetched conversation. The name setters look
 * conversations up through ChatManager and change them in memory; display names live in the
 * user_infos attribute, keyed by client id.
 */
package com.avoscloud.leanchatlib.utils;

import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationHelper;
import com.avoscloud.leanchatlib.event.ConversationChangedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话缓存；改名、改备注时改 IM 连接中的会话（缓存的也是它），未经消息页缓存的也改
 */
public class AVIMConversationCacheUtils {
    /**
     * Plain HashMap with no locking, shared by every static method here and by the query callback.
     */
    private static final Map<String, AVIMConversation> conversationMap = new HashMap<String, AVIMConversation>();

    public static void clearCache() {
        conversationMap.clear();
    }

    public static AVIMConversation getCacheConversation(String conversationId) {
        return conversationMap.get(conversationId);
    }

    /**
     * 按 id 找会话，未缓存的先向服务器查询；返回找到的会话（按 ids 的顺序）
     */
    public static void findConversationsByConversationIds(final List<String> ids, final AVIMConversationQueryCallback callback) {
        List<String> uncached = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids) {
                if (!conversationMap.containsKey(id)) {
                    uncached.add(id);
                }
            }
        }
        // This branch is also taken when ids is null or empty, replying with an empty list and no
        // server round trip.
        if (uncached.isEmpty()) {
            callback.done(cachedConversations(ids), null);
            return;
        }
        AVIMClient client = ChatManager.getInstance().getImClient();
        if (client == null) {
            // Without a client, the callback gets a null list and an error instead of a query.
            callback.done(null, new AVIMException("聊天服务未连接"));
            return;
        }
        // Matches only the ids missing from the cache against the objectId field.
        client.getQuery().whereContainedIn("objectId", uncached).findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> conversations, AVIMException e) {
                if (e != null) {
                    callback.done(null, e);
                    return;
                }
                for (AVIMConversation conversation : conversations) {
                    conversationMap.put(conversation.getConversationId(), conversation);
                }
                // The reply comes before the change events. Ids the server did not return are
                // simply absent from it, with no error.
                callback.done(cachedConversations(ids), null);
                // 新取到的会话通知界面(如最近会话列表)刷新
                for (AVIMConversation conversation : conversations) {
                    EventBus.getDefault().post(new ConversationChangedEvent(conversation.getConversationId()));
                }
            }
        });
    }

    private static List<AVIMConversation> cachedConversations(List<String> ids) {
        List<AVIMConversation> conversations = new ArrayList<AVIMConversation>();
        if (ids != null) {
            for (String id : ids) {
                AVIMConversation conversation = conversationMap.get(id);
                if (conversation != null) {
                    conversations.add(conversation);
                }
            }
        }
        return conversations;
    }

    /**
     * 群名称
     */
    public static void setGroupName(String conversationId, String name) {
        // Does nothing when ChatManager has no conversation for the id. Only this object is
        // changed; nothing in this method sends the change to the server.
        AVIMConversation conversation = ChatManager.getInstance().getConversation(conversationId);
        if (conversation != null) {
            conversation.setName(name);
        }
    }

    /**
     * 我在群里看到的群名（群备注）
     */
    public static void setGroupDisplayName(String conversationId, String name) {
        AVIMConversation conversation = ChatManager.getInstance().getConversation(conversationId);
        if (conversation != null) {
            // The group remark is the display_name stored under the signed-in user's own client
            // id.
            setDisplayName(conversation, ChatManager.getInstance().getSelfId(), name);
        }
    }

    /**
     * 单聊对方的备注名
     */
    public static void setPersonDisplayName(String conversationId, String name) {
        AVIMConversation conversation = ChatManager.getInstance().getConversation(conversationId);
        if (conversation != null) {
            // Writes under the other member's id, as found by getOtherPersonId.
            setDisplayName(conversation, ConversationHelper.getOtherPersonId(conversation), name);
        }
    }

    /**
     * 改会话属性 user_infos 中某成员的 display_name
     */
    @SuppressWarnings("unchecked")
    private static void setDisplayName(AVIMConversation conversation, String clientId, String name) {
        // Copies the old user_infos map and the member's old entry into new objects, so other
        // members and fields such as name and avater survive. For example, {a:{name:X}} plus
        // display name Y for a becomes {a:{name:X, display_name:Y}}.
        JSONObject userInfos = new JSONObject();
        Object old = conversation.getAttribute(ConversationHelper.USER_INFOS);
        if (old instanceof Map) {
            userInfos.putAll((Map<String, Object>) old);
        }
        JSONObject info = new JSONObject();
        Map<String, Object> oldInfo = ConversationHelper.getUserInfo(conversation, clientId);
        if (oldInfo != null) {
            info.putAll(oldInfo);
        }
        info.put("display_name", name);
        userInfos.put(clientId, info);
        // setAttribute replaces the whole user_infos value with the merged copy.
        conversation.setAttribute(ConversationHelper.USER_INFOS, userInfos);
    }
}
