package com.avoscloud.leanchatlib.event;

/**
 * 重新请求会话列表和最后一条消息
 */
public class RequestConversationListAndLastMsgEvent {
}
