// Stand-in for Umeng social SDK (com.umeng.socialize, not served by any registry): registers the WeChat app id
// the share service posts with.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.controller.UMSocialService;

public class UMWXHandler {
    private final String appId;

    public UMWXHandler(Context context, String appId) {
        this.appId = appId;
    }

    public void addToSocialSDK() {
        UMSocialService.setWXAppId(appId);
    }
}
