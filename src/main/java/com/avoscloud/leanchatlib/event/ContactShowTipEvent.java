package com.avoscloud.leanchatlib.event;

/**
 * 联系人 tab 的新朋友提示
 */
public class ContactShowTipEvent {
    /** 新的好友申请数 */
    public int newFriendApplyCount;
}
