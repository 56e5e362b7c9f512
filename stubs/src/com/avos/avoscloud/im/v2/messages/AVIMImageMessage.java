// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.messages.AVIMImageMessage (not served by any registry):
// an image message made from a local file path.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMImageMessage extends AVIMTypedMessage {

    private final String localFilePath;

    public AVIMImageMessage(String localPath) {
        this.localFilePath = localPath;
    }
}
