/*
 * Immutable event carrying the link, title, content and icon link of a tapped web message card.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 点击网页消息
 */
public class WebMessageClickEvent {
    public final String url;
    public final String title;
    public final String content;
    public final String iconUrl;

    public WebMessageClickEvent(String url, String title, String content, String iconUrl) {
        this.url = url;
        this.title = title;
        this.content = content;
        this.iconUrl = iconUrl;
    }
}
