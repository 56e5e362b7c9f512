/*
 * Conversation kinds, each tied to the integer stored under the type attribute.
 */
package com.avoscloud.leanchatlib.model;

/**
 * 会话类型，保存在会话属性 type 中
 */
public enum ConversationType {
    /** 单聊 */
    Single(0),
    /** 自建群 */
    GroupSelf(1),
    /** 默认群 */
    GroupDefault(2),
    /** 小助手 */
    Assistant(3),
    /** 交易助手 */
    TradeHelper(4);

    public static final String TYPE_KEY = "type";

    public final int value;

    ConversationType(int value) {
        this.value = value;
    }

    /**
     * Linear search over the five values. An unknown number such as 9 returns null rather than
     * throwing.
     */
    public static ConversationType fromInt(int value) {
        for (ConversationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
