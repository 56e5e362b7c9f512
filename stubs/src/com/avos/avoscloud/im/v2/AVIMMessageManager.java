// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMMessageManager (not served by any registry):
// the handlers every delivered message and conversation event goes to.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.List;

public class AVIMMessageManager {

    private static final List<Class<? extends AVIMMessage>> classes = new ArrayList<Class<? extends AVIMMessage>>();
    private static final List<AVIMMessageHandler> handlers = new ArrayList<AVIMMessageHandler>();
    static AVIMConversationEventHandler conversationEventHandler;

    /** Every handler registered for a class the message is an instance of gets it; a pair is kept once. */
    public static void registerMessageHandler(Class<? extends AVIMMessage> clazz, AVIMMessageHandler handler) {
        for (int i = 0; i < handlers.size(); i++) {
            if (classes.get(i) == clazz && handlers.get(i) == handler) {
                return;
            }
        }
        classes.add(clazz);
        handlers.add(handler);
    }

    public static void setConversationEventHandler(AVIMConversationEventHandler handler) {
        conversationEventHandler = handler;
    }

    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        for (int i = 0; i < handlers.size(); i++) {
            if (classes.get(i).isInstance(message)) {
                handlers.get(i).onMessage(message, conversation, client);
            }
        }
    }
}
