/*
 * Holds a home-page URL that is posted on EventBus after a page update.
 */
package com.torvotra.broker.ui.home;

public class HomeChangedEvent {
    public String url;
    public HomeChangedEvent(String url) {
        this.url = url;
    }
}
