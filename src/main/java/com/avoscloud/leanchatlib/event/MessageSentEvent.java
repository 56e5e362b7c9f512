package com.avoscloud.leanchatlib.event;

/**
 * 消息发送结束
 */
public class MessageSentEvent {
}
