/*
 * Immutable event carrying the link and title of a web page to open.
 */
package com.avoscloud.leanchatlib.event;

/**
 * 打开网页
 */
public class WebMessageEvent {
    public final String url;
    public final String title;

    public WebMessageEvent(String url, String title) {
        this.url = url;
        this.title = title;
    }
}
