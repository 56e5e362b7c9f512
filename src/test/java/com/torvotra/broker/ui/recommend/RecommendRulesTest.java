/*
 * Opens a web page with js-call action 0 from the home page, then sends action 16 three times with
 * the same product fields to raise the share pad. With isEmergency set to 1, the WeChat item shows
 * the emergency text and copies the prefixed link without starting anything. With 0, the same item
 * starts WeChat, and the SMS item starts a SENDTO intent whose body joins the message text and the
 * link. WeChat is installed first so the non-emergency case can reach it.
 */
package com.torvotra.broker.ui.recommend;

import static com.torvotra.broker.ui.recommend.RecommendJobTest.installWeChat;
import static com.torvotra.broker.ui.recommend.RecommendJobTest.jsCall;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The share pad of a page's product (js-call 16): the emergency flag copies the link instead of sharing; SMS carries the text and link. */
public class RecommendRulesTest extends JobHost {

    @Test
    public void anEmergencyProductIsCopiedNotSharedAndSmsCarriesTheLink() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        installWeChat();
        jsCall((WebView) main.findViewById(R.id.web_view), "{\"code\":0,\"action\":0,\"url\":\"http://kingbroker.example/act\",\"title\":\"推荐有礼\"}");
        WebView web = (WebView) open(WebViewActivity.class).findViewById(R.id.webview);
        String product = "\"share_title\":\"邀您开户\",\"link_url\":\"http://kingbroker.example/i/ORG100\",\"copy_link_desc\":\"复制链接：\","
                + "\"message_desc\":\"邀您开户\",\"emergency_desc\":\"微信分享暂停，链接已复制\"";

        // Each action 16 call raises a new share pad, so the latest dialog is the pad just raised.
        jsCall(web, "{\"code\":0,\"action\":16," + product + ",\"isEmergency\":1}");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        settle();
        Dialog emergency = ShadowDialog.getLatestDialog();
        assertEquals("微信分享暂停，链接已复制", ((TextView) emergency.findViewById(R.id.dialog_content)).getText().toString());
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds copy_link_desc followed directly by link_url, with nothing between
        // them.
        assertEquals("复制链接：http://kingbroker.example/i/ORG100", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The emergency dialog is dismissed before the next pad is raised.
        emergency.dismiss();

        jsCall(web, "{\"code\":0,\"action\":16," + product + ",\"isEmergency\":0}");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat).performClick();
        settle();
        // The same product without the emergency flag reaches WeChat instead.
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());

        jsCall(web, "{\"code\":0,\"action\":16," + product + ",\"isEmergency\":0}");
        ShadowDialog.getLatestDialog().findViewById(R.id.share_sms).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is message_desc, then one space, then link_url.
        assertEquals("邀您开户 http://kingbroker.example/i/ORG100", sms.getStringExtra("sms_body"));
    }
}
