// Stand-in for LeanCloud IM's com.avos.avoscloud.im.v2.AVIMMessage (not served by any registry):
// id, conversation, sender, time and status are set by AVIMConversation.sendMessage.
package com.avos.avoscloud.im.v2;

public class AVIMMessage implements Cloneable {

    public enum AVIMMessageStatus {
        AVIMMessageStatusNone, AVIMMessageStatusSent, AVIMMessageStatusFailed
    }

    String messageId;
    String conversationId;
    String from;
    long timestamp;
    AVIMMessageStatus status = AVIMMessageStatus.AVIMMessageStatusNone;

    public String getMessageId() {
        return messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AVIMMessageStatus getMessageStatus() {
        return status;
    }

    /** the service's own copy, kept in the history and handed to the receivers */
    AVIMMessage copy() {
        try {
            return (AVIMMessage) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
