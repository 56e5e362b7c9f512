/*
 * Shares to WeChat through UmengShare twice, to a listener that records each callback as text. The
 * first share runs with WeChat absent. The second runs after a com.tencent.mm package is installed
 * in the shadow package manager, and its answer comes back through WXEntryActivity.
 */
package com.torvotra.broker.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.obdatro.kingbroker.R;
import com.obdatro.kingbroker.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UmengShareTest {

    /** 如分享面板的调用方: 记下分享结果 */
    final List<String> results = new ArrayList<>();
    /**
     * Records onStart as start, and the completion as the platform name followed by the status
     * code.
     */
    final SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
        @Override
        public void onStart() {
            results.add("start");
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int code, SocializeEntity entity) {
            results.add(platform + " " + code);
        }
    };

    @Test
    public void theShareResultReachesTheListenerWithAndWithoutWeChat() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Sets the share contents once, and both shares below use them.
        UmengShare.initWechatShareContents(activity, "经纪宝", "我的名片", "http://card.example/b0001", "",
                R.drawable.icon_recommend_kingbroker);

        UmengShare.simpleShare(SHARE_MEDIA.WEIXIN, activity, listener);
        // Without WeChat installed, the listener gets start and then the not-installed status
        // code.
        assertEquals(Arrays.asList("start", "WEIXIN " + StatusCode.ST_CODE_ERROR_NOT_INSTALL), results);

        // Registers a package named com.tencent.mm so that WeChat counts as installed.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        results.clear();
        UmengShare.simpleShare(SHARE_MEDIA.WEIXIN_CIRCLE, activity, listener);
        // Sharing now starts an activity in WeChat's package.
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());

        // 微信的应答到达 WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // errCode 0 is a successful answer; the SDK's toBundle packs it into the extras that
        // WXEntryActivity is started with, and the listener then gets the success code for the
        // circle share.
        resp.errCode = 0;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(answer)).setup();
        assertEquals(Arrays.asList("start", "WEIXIN_CIRCLE " + StatusCode.ST_CODE_SUCCESSED), results);
    }
}
