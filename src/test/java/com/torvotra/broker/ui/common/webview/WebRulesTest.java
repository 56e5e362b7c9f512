/*
 * Checks rules shared by posted pages. A static page posts its page name as the title field. A
 * load error swaps in the bundled error page, and the refresh button posts again. Code -1000 from
 * a page ends the session and sends the user to login. The test reads the body captured by
 * WebPagesJobTest.PostingWebView, which the same config installs here.
 */
package com.torvotra.broker.ui.common.webview;

import static com.torvotra.broker.ui.recommend.RecommendJobTest.jsCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.login.LoginActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Static pages posted with their title, a failed load's error page and retry, and the pages' account-invalid codes. */
@Config(shadows = WebPagesJobTest.PostingWebView.class)
public class WebRulesTest extends JobHost {

    @Test
    public void staticPagesErrorsAndExpiredSessions() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        PostWebViewActivity.startStaticWebPage(main, "关于我们", "about_us");
        PostWebViewActivity about = open(PostWebViewActivity.class);
        WebView web = (WebView) about.findViewById(R.id.webview);
        assertEquals("about_us", new JSONObject(WebPagesJobTest.PostingWebView.body).getString("title"));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("示例公司。"));

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Calling the activity's client directly is enough
        // to make it load its asset error page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", "http://x/");
        assertEquals("file:///android_asset/www/common_error.html", shadowOf(web).getLastLoadedUrl());
        // Clearing the captured body first makes the next assertion prove that the refresh posted
        // again, rather than finding the first post still there.
        WebPagesJobTest.PostingWebView.body = null;
        click(about, R.id.right_button); // 刷新: 重新提交
        assertEquals("about_us", new JSONObject(WebPagesJobTest.PostingWebView.body).getString("title"));

        jsCall(web, "{\"code\":-1000}");
        assertEquals("您的账户长时间未操作，请重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(about.isFinishing());
        awaitStarted(LoginActivity.class);
    }
}
