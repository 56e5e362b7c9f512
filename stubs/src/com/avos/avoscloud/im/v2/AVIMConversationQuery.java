// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMConversationQuery (not served by any registry):
// finds the service's conversations by id ("objectId" is the only key it understands).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AVIMConversationQuery {

    private final AVIMClient client;
    private Collection<?> ids;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationQuery whereContainedIn(String key, Collection<?> values) {
        // Other keys are ignored, so the query matches every conversation; the SDK filters on
        // them.
        if ("objectId".equals(key)) {
            ids = values;
        }
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final AVIMException e = client.notOpen();
        final List<AVIMConversation> result = new ArrayList<AVIMConversation>();
        synchronized (AVIMClient.conversations) { // the app's server changes them from its own threads
            for (String id : AVIMClient.conversations.keySet()) {
                if (e == null && (ids == null || ids.contains(id))) {
                    result.add(client.conversationOf(id));
                }
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e == null ? result : null, e);
            }
        });
    }
}
