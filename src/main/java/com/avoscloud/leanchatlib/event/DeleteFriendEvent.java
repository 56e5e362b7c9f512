package com.avoscloud.leanchatlib.event;

/**
 * 好友已删除
 */
public class DeleteFriendEvent {
}
