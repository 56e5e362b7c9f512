package com.avoscloud.leanchatlib.event;

/**
 * 点击“添加好友”
 */
public class AddFriendRequestEvent {
}
