/*
 * Immutable event carrying the fields of a tapped system tip message: link, numeric action,
 * content, title and timestamp. The constructor sets each field once.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 点击系统提示消息
 */
public class MyTipSystemMsgEvent {
    public final String url;
    public final int action;
    public final String content;
    public final String title;
    public final long timestamp;

    public MyTipSystemMsgEvent(String url, int action, String content, String title, long timestamp) {
        this.url = url;
        this.action = action;
        this.content = content;
        this.title = title;
        this.timestamp = timestamp;
    }
}
