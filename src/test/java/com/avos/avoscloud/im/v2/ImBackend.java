package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * For the tests, the side of the IM stand-in that the other users drive: the messages they send.
 */
public class ImBackend {

    /** The user sends from their own open client: a text, or with the attrs (type, then key/value pairs) a special message. */
    public static void send(String from, String conversationId, String text, Object... typeAndAttrs) {
        // With no attrs this stays null and a plain text is sent.
        Map<String, Object> attrs = null;
        if (typeAndAttrs.length > 0) {
            attrs = new HashMap<String, Object>();
            attrs.put("type", typeAndAttrs[0]);
            // Items after the type are read as key, value pairs; an odd count runs past the end of
            // the array.
            for (int i = 1; i < typeAndAttrs.length; i += 2) {
                attrs.put((String) typeAndAttrs[i], typeAndAttrs[i + 1]);
            }
        }
        ImRestApi.sendText(from, conversationId, text, attrs);
    }

    /** The conversation's last message in the service's history. */
    public static AVIMTextMessage last(String conversationId) {
        java.util.List<AVIMMessage> history = AVIMClient.conversations.get(conversationId).messages;
        // Fails on an empty history; the cast requires the last message to be a text.
        return (AVIMTextMessage) history.get(history.size() - 1);
    }
}
