// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.callback.AVIMClientCallback (not served by any registry).
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMClientCallback {

    public abstract void done(AVIMClient client, AVIMException e);
}
