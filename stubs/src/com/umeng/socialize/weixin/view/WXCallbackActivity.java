// Stand-in for Umeng social SDK (com.umeng.socialize, not served by any registry): the activity WeChat answers
// a share with; hands the answer to the share service, which reports it to the post's listener.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.controller.UMSocialService;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras != null) {
            UMSocialService.onWXResponse(new SendMessageToWX.Resp(extras));
        }
        finish();
    }
}
