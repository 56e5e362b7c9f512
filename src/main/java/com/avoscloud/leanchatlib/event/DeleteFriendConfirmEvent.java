package com.avoscloud.leanchatlib.event;

/**
 * 确认删除好友
 */
public class DeleteFriendConfirmEvent {
}
