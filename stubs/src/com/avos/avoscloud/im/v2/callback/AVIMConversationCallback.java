// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.callback.AVIMConversationCallback (not served by any registry).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

    public abstract void done(AVIMException e);
}
