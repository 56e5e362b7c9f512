/*
 * Builds share content for the Umeng social SDK and starts shares. Each WeChat init method
 * registers the WeChat handler and then stores one BaseShareContent per platform on the
 * controller. WeChat friends and moments get the same title, text, link and image; SMS gets only
 * text and link. simpleShare later posts whatever was set for the chosen platform, so call the
 * matching init method before it.
 */
package com.torvotra.broker.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvotra.broker.app.App;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 友盟分享: 设置微信好友、朋友圈及短信的分享内容(标题、文字、链接、图片), 发起分享并把结果交给SnsPostListener
 */
public class UmengShare {
    /**
     * Every getController call passes this one descriptor.
     */
    private static final String DESCRIPTOR = "com.umeng.share";

    private static UMSocialService getController() {
        return UMServiceFactory.getUMSocialService(DESCRIPTOR);
    }

    private static void addWXPlatform(Context context) {
        new UMWXHandler(context, App.WECHAT_APP_ID).addToSocialSDK();
    }

    /** 微信分享内容, 图片为本地资源 */
    public static void initWechatShareContents(Context context, String title, String content, String url,
                                               String imageTitle, int imageRes) {
        // Wraps the drawable resource id in a UMImage and defers to the private overload.
        initWechatShareContents(context, title, content, url, imageTitle, new UMImage(context, imageRes));
    }

    /** 微信分享内容, 图片为网络地址 */
    public static void initWechatShareContents(Context context, String title, String content, String url,
                                               String imageTitle, String imageUrl) {
        initWechatShareContents(context, title, content, url, imageTitle, new UMImage(context, imageUrl));
    }

    /** 微信分享一张图片(如群二维码) */
    public static void initWechatShareContents(Context context, Bitmap bitmap) {
        addWXPlatform(context);
        UMImage image = new UMImage(context, bitmap);
        setShareContent(SHARE_MEDIA.WEIXIN, null, null, null, image);
        setShareContent(SHARE_MEDIA.WEIXIN_CIRCLE, null, null, null, image);
    }

    private static void initWechatShareContents(Context context, String title, String content, String url,
                                                String imageTitle, UMImage image) {
        addWXPlatform(context);
        // The image title is set once on the single UMImage, which both WeChat platforms then
        // reuse.
        image.setTitle(imageTitle);
        setShareContent(SHARE_MEDIA.WEIXIN, title, content, url, image);
        setShareContent(SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, image);
    }

    /** 短信分享内容 */
    public static void initSmsShareContents(Context context, String content, String url) {
        // Unlike the WeChat methods, this does not register the WeChat handler, and no image or
        // title is given.
        setShareContent(SHARE_MEDIA.SMS, null, content, url, null);
    }

    private static void setShareContent(SHARE_MEDIA platform, String title, String content, String url, UMImage image) {
        // A new content object is built on every call, and null arguments are passed through as
        // they are.
        BaseShareContent shareContent = new BaseShareContent(platform);
        shareContent.setTitle(title);
        shareContent.setShareContent(content);
        shareContent.setTargetUrl(url);
        shareContent.setShareImage(image);
        getController().setShareMedia(shareContent);
    }

    /** 分享到指定平台, 结果交给listener */
    public static void simpleShare(SHARE_MEDIA platform, Context context, SocializeListeners.SnsPostListener listener) {
        // Registers the WeChat handler again before posting, whichever platform is chosen.
        addWXPlatform(context);
        getController().postShare(context, platform, listener);
    }
}
