// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMConversationEventHandler (not served by any registry).
package com.avos.avoscloud.im.v2;

public abstract class AVIMConversationEventHandler {

    /** The client was made a member of a conversation by operator. */
    public abstract void onInvited(AVIMClient client, AVIMConversation conversation, String operator);
}
