// Stand-in for Umeng social SDK (com.umeng.socialize, not served by any registry): the share service. It keeps
// one share content per platform and posts it: SMS through the SMS app, WeChat friends/Moments through the
// WeChat SDK; WeChat's answer (WXCallbackActivity) ends the post. Without the WeChat app the post ends at once
// with ST_CODE_ERROR_NOT_INSTALL.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {
    private static String wxAppId;
    /** the WeChat post waiting for WeChat's answer */
    private static UMSocialService pendingService;
    private static SHARE_MEDIA pendingPlatform;
    private static SnsPostListener pendingListener;

    private final SocializeEntity entity;
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<>(SHARE_MEDIA.class);

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    public static void setWXAppId(String appId) {
        wxAppId = appId;
    }

    public SocializeEntity getEntity() {
        return entity;
    }

    public void setShareMedia(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
    }

    public BaseShareContent getShareContent(SHARE_MEDIA platform) {
        return contents.get(platform);
    }

    public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        BaseShareContent content = contents.get(platform);
        if (platform == SHARE_MEDIA.SMS) {
            String body = content == null ? "" : content.getShareContent() + " " + content.getTargetUrl();
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", body);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // Success is reported as soon as the SMS app is started; whether a message is actually
            // sent is never known here.
            complete(platform, listener, StatusCode.ST_CODE_SUCCESSED);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId, false);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "你还没有安装微信", Toast.LENGTH_SHORT).show();
            complete(platform, listener, StatusCode.ST_CODE_ERROR_NOT_INSTALL);
            return;
        }
        api.registerApp(wxAppId);
        WXMediaMessage message = new WXMediaMessage();
        Bitmap image = null;
        if (content != null) {
            message.title = content.getTitle();
            message.description = content.getShareContent();
            UMImage shareImage = content.getShareImage();
            image = shareImage == null ? null : shareImage.asBitmap();
            if (content.getTargetUrl() != null && content.getTargetUrl().length() > 0) {
                message.mediaObject = new WXWebpageObject(content.getTargetUrl());
            } else if (image != null) {
                message.mediaObject = new WXImageObject(image);
            }
        }
        if (message.mediaObject == null) {
            if (message.description == null || message.description.length() == 0) {
                complete(platform, listener, StatusCode.ST_CODE_ERROR);
                return;
            }
            message.mediaObject = new WXTextObject(message.description);
        }
        if (image != null) {
            message.setThumbImage(Bitmap.createScaledBitmap(image, 120, 120 * image.getHeight() / Math.max(1, image.getWidth()), true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "umeng" + System.currentTimeMillis();
        req.message = message;
        req.scene = platform == SHARE_MEDIA.WEIXIN_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        pendingService = this;
        pendingPlatform = platform;
        pendingListener = listener;
        if (!api.sendReq(req)) {
            pendingService = null;
            complete(platform, listener, StatusCode.ST_CODE_ERROR);
        }
    }

    /** WeChat's answer to the pending post */
    public static void onWXResponse(BaseResp resp) {
        UMSocialService service = pendingService;
        pendingService = null;
        if (service == null) {
            return;
        }
        int code = resp.errCode == BaseResp.ErrCode.ERR_OK ? StatusCode.ST_CODE_SUCCESSED
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? StatusCode.ST_CODE_ERROR_CANCEL : StatusCode.ST_CODE_ERROR;
        service.complete(pendingPlatform, pendingListener, code);
    }

    private void complete(SHARE_MEDIA platform, SnsPostListener listener, int code) {
        if (listener != null) {
            listener.onComplete(platform, code, entity);
        }
    }
}
