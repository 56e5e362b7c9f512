/*
 * Carousel campaign entry holding a title, the URL of the web page to open and the URL of the
 * image to show; the getters and setters do no checks, so any field may be null.
 */
package com.torvotra.broker.bean;

/**
 * 推广活动(轮播图): 标题、活动网页、图片
 */
public class PromotionalCampaign {

    private String title;
    private String weburl;
    private String imageurl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
