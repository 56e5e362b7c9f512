/*
 * Immutable event carrying the link, title and content of a tapped report message.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 点击研报消息
 */
public class ReportMessageClickEvent {
    public final String url;
    public final String title;
    public final String content;

    public ReportMessageClickEvent(String url, String title, String content) {
        this.url = url;
        this.title = title;
        this.content = content;
    }
}
