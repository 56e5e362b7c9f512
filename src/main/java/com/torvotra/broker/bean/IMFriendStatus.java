/*
 * Maps the friendship status codes between a broker and an IM user to enum constants with display
 * text, and offers predicates over them. An unknown code falls back to INVALID instead of failing.
 */
package com.torvotra.broker.bean;

/**
 * 经纪人与IM用户好友关系的状态<br>
 * 状态码(status) -1黑名单 0没有好友关系 1申请中 2好友 3特别好友
 */
public enum IMFriendStatus {
    BLACKLIST(-1, "已拉黑"),
    INVALID(0, "+添加好友"),
    APPLYING(1, "申请中"),
    GOOD_FRIEND(2, "好友"),
    VERY_GOOD(3, "特别好友");

    int status;
    String desc;

    IMFriendStatus(int status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return desc;
    }

    /**
     * True only for INVALID, which is code 0 with no relation at all. Every other constant returns
     * false, including BLACKLIST.
     */
    public boolean isAnyRelation() {
        return this == INVALID;
    }

    public boolean isNotFriend() {
        return !isFriend();
    }
    
    public boolean isApplying() {
        return this == APPLYING;
    }

    public boolean isFriend() {
        return this == GOOD_FRIEND || this == VERY_GOOD;
    }

    /**
     * Scans values() in order. Code 2 returns GOOD_FRIEND, while code 7 matches nothing and yields
     * INVALID, so this never returns null.
     */
    public static IMFriendStatus valueOf(int code) {
        for (IMFriendStatus status : IMFriendStatus.values()) {
            if (status.getStatus() == code) {
                return status;
            }
        }

        return INVALID;
    }
}
