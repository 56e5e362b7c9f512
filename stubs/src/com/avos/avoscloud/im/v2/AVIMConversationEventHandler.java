// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMConversationEventHandler (not served by any registry).
package com.avos.avoscloud.im.v2;

import java.util.List;

public abstract class AVIMConversationEventHandler {

    /** The client was made a member of a conversation by operator. */
    public abstract void onInvited(AVIMClient client, AVIMConversation conversation, String operator);

    /** Members joined a conversation the client is a member of. */
    public abstract void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String invitedBy);

    /** Members left a conversation the client is a member of. */
    public abstract void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy);
}
