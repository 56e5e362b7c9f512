/*
 * EventBus message naming one conversation whose data or membership changed.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 会话信息（名称、备注等）有变化
 */
public class ConversationChangedEvent {
    public final String conversationId;

    public ConversationChangedEvent(String conversationId) {
        this.conversationId = conversationId;
    }
}
