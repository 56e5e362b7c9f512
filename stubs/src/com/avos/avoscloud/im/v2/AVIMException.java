// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMException (not served by any registry).
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {

    public AVIMException(String message) {
        super(message);
    }
}
