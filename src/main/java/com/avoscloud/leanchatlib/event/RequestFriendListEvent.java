package com.avoscloud.leanchatlib.event;

/**
 * 重新请求好友列表
 */
public class RequestFriendListEvent {
}
