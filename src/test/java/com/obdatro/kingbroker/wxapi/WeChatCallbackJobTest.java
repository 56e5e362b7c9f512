/*
 * End-to-end Robolectric test, built on JobHost, of the WeChat authorisation and share round trip
 * from the recommendation screen. After login, a JS call from the main web view leads the app to
 * start RecommendActivity. The test then taps the timeline share button twice. toWeChat reads each
 * intent the app sent to WeChat, and weChatAnswers plays WeChat's reply into WXEntryActivity. A
 * cancelled authorisation must show no toast. A granted one must show the success toast and then
 * send a timeline share request. A successful share must leave a refreshed recommendation list.
 */
package com.obdatro.kingbroker.wxapi;

import static com.torvotra.broker.ui.recommend.RecommendJobTest.installWeChat;
import static com.torvotra.broker.ui.recommend.RecommendJobTest.jsCall;
import static com.torvotra.broker.ui.recommend.RecommendJobTest.pad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obdatro.kingbroker.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.network.parser.ShareProductResultParser;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.recommend.RecommendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat answers through WXEntryActivity: the authorisation code reaches the waiting share pad, the share answer reaches Umeng. */
public class WeChatCallbackJobTest extends JobHost {

    @Test
    public void theAuthorisationCodeUnlocksSharingAndTheShareAnswerReachesUmeng() throws Exception {
        MainActivity main = login("13800000002", "kb2016b"); // 服务端: 尚未授权微信
        installWeChat();
        // The web view receives this JSON as a page call, and the app answers by starting
        // RecommendActivity, whose intent open waits for.
        jsCall((WebView) main.findViewById(R.id.web_view), "{\"code\":0,\"action\":2,\"title\":\"推荐开户\"}");
        RecommendActivity rec = open(RecommendActivity.class);
        settle();

        pad(rec, R.id.share_wechat_circle);
        settle();
        SendAuth.Req auth = new SendAuth.Req();
        // The first tap asks for authorisation, so the outgoing extras decode as a SendAuth
        // request.
        auth.fromBundle(toWeChat().getExtras());
        assertEquals("snsapi_userinfo", auth.scope);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // The toast record is reset just before the cancelled reply, so any toast it caused would
        // show in the next check.
        ShadowToast.reset();
        weChatAnswers(cancelled);
        assertNull(ShadowToast.getTextOfLatestToast());

        pad(rec, R.id.share_wechat_circle);
        settle();
        // The second tap sends a fresh authorisation request. It is taken off the queue here so
        // that the next read finds the share request.
        toWeChat();
        SendAuth.Resp granted = new SendAuth.Resp();
        granted.errCode = BaseResp.ErrCode.ERR_OK;
        granted.code = "wx-auth-0002";
        weChatAnswers(granted);
        assertEquals("微信授权成功", ShadowToast.getTextOfLatestToast());
        // settle runs what the granted reply queued, which ends in the share request read next.
        settle();
        SendMessageToWX.Req share = new SendMessageToWX.Req();
        share.fromBundle(toWeChat().getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, share.scene);
        assertEquals("稳健理财", share.message.title);

        // The list is emptied first, so the count checked after the share can only come from a
        // refresh.
        ShareProductResultParser.clearRecommendInfo();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(shared);
        settle();
        assertEquals(2, ShareProductResultParser.getLastRecommendInfo().size()); // 分享成功后刷新了推荐内容
    }

    /**
     * Takes the next started activity and asserts it targets the WeChat package. If no activity
     * was started, the call on null throws instead.
     */
    static Intent toWeChat() throws InterruptedException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", next.getComponent().getPackageName());
        return next;
    }

    /** WeChat starts the app's .wxapi.WXEntryActivity with the SDK's message extras and its token. */
    static void weChatAnswers(BaseResp resp) {
        final Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The reply's openId is placed in the content string as appid.
        args.content = "weixin://sendresp?appid=" + resp.openId;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The wrapper makes the send appear to come from the WeChat package rather than from the
        // app.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The activity start made by MMessageActV2.send is taken here, given the token extra, and
        // used to build and run WXEntryActivity.
        Intent answer = shadowOf(app).getNextStartedActivity();
        answer.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
    }
}
