// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback (not served by any registry).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

import java.util.List;

public abstract class AVIMConversationQueryCallback {

    public abstract void done(List<AVIMConversation> conversations, AVIMException e);
}
