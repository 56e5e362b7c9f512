// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMTypedMessage (not served by any registry).
package com.avos.avoscloud.im.v2;

public class AVIMTypedMessage extends AVIMMessage {
}
