/*
 * Wraps the WeChat open SDK. Each entry point creates and registers an IWXAPI with the app id,
 * then shows a toast and stops if WeChat is not installed. Otherwise it sends an auth request,
 * opens WeChat, or copies the public account id to the clipboard and then opens WeChat. For
 * authorization, the listener is stored on App inside a WXAuthorizeEventHandler, which is where
 * WeChat's reply is handed on.
 */
package com.torvotra.broker.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.obdatro.kingbroker.wxapi.WXAuthorizeEventHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvotra.broker.app.App;
import com.torvotra.broker.util.UIUtil;

/**
 * 微信: 授权登录、打开微信、关注公众号
 */
public class WeChatHelper {

    /**
     * A new API object is created and registered on every call; nothing is cached.
     */
    private static IWXAPI getApi(Context context) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, App.WECHAT_APP_ID, false);
        api.registerApp(App.WECHAT_APP_ID);
        return api;
    }

    private static boolean checkInstalled(Context context, IWXAPI api) {
        if (!api.isWXAppInstalled()) {
            UIUtil.toastShort(context, "请先安装微信");
            return false;
        }
        return true;
    }

    /**
     * 微信授权, 微信的应答经WXEntryActivity交给WXAuthorizeEventHandler, 授权码回调listener
     */
    public static void weChatAuthorize(Context context, WXAuthorizeEventHandler.WXAuthorizeListener listener) {
        IWXAPI api = getApi(context);
        if (!checkInstalled(context, api)) {
            return;
        }
        WXAuthorizeEventHandler handler = new WXAuthorizeEventHandler();
        handler.setWXAuthorizeListener(listener);
        // The handler is stored on App before the request is sent, so it is in place when the
        // reply arrives. A second authorize call replaces it.
        App.getApp().setAuthorizeEventHandler(handler);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "kingbroker_wechat_auth";
        api.sendReq(req);
    }

    public static void openWechat(Context context) {
        IWXAPI api = getApi(context);
        if (checkInstalled(context, api)) {
            api.openWXApp();
        }
    }

    /**
     * 关注经纪宝公众号: 复制公众号后打开微信
     */
    public static void openPublicPage(Context context) {
        // The copy and toast happen even when WeChat is missing; openWechat then shows its own
        // install toast.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("wechat_public_id", App.KINGBROKER_WECHAT_PUBLIC_ID));
        UIUtil.toastShort(context, "公众号已复制, 请在微信中搜索并关注");
        openWechat(context);
    }
}
