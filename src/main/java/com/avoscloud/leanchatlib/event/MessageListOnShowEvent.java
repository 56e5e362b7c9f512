package com.avoscloud.leanchatlib.event;

/**
 * 切换到消息 tab
 */
public class MessageListOnShowEvent {
}
