// Stand-in for Umeng social SDK (com.umeng.socialize, not served by any registry): what is shared to one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The platform is given to the constructor here, while in the SDK each subclass, such as
 * WeiXinShareContent, returns its own target platform.
 */
public class BaseShareContent {
    private final SHARE_MEDIA platform;
    private String title;
    private String shareContent;
    private String targetUrl;
    private UMImage shareImage;

    public BaseShareContent(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public SHARE_MEDIA getTargetPlatform() {
        return platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public UMImage getShareImage() {
        return shareImage;
    }
}
