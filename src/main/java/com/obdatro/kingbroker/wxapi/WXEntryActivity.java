/*
 * WeChat callback activity. It gives the intent to the authorization handler registered in App if
 * one exists; otherwise it uses the inherited Umeng handling.
 */
package com.obdatro.kingbroker.wxapi;

import android.content.Intent;

import com.torvotra.broker.app.App;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void handleIntent(Intent intent) {
        WXAuthorizeEventHandler authorizeEventHandler = App.getApp().getAuthorizeEventHandler();
        if (authorizeEventHandler != null) {
            authorizeEventHandler.handleAuthorizeIntent(this);
        }else {
            super.handleIntent(intent);
        }
    }
}
