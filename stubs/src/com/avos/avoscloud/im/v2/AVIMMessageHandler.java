// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMMessageHandler (not served by any registry).
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

    /** A message another member sent, as the receiving open client sees it. */
    public abstract void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
