// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback (not served by any registry).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCreatedCallback {

    public abstract void done(AVIMConversation conversation, AVIMException e);
}
