/*
 * Tests the home tab's WebView, whose page first comes from the bundled assets. After login,
 * UpdateHomeTask replaces it with a downloaded file at version 1, loaded with the user's bid as a
 * query parameter. Since Robolectric's WebView runs no page, a shortcut is followed by finding its
 * link in the page's HTML and handing that URL to the WebViewClient, as a tap would. A load error
 * on the saved page makes the client fall back to DEFAULT_HOME_PAGE. The second test covers
 * several more paths: the JS call made on leaving the tab, the shortcuts that open screens, the
 * error page of the page-viewer screen, and a session-expired code that logs the user out.
 */
package com.torvotra.broker.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.futures.FuturesBrokerAttachActivity;
import com.torvotra.broker.ui.login.LoginActivity;
import com.torvotra.broker.ui.login.attach.BrokerAttachActivity2;
import com.torvotra.broker.ui.recommend.RecommendActivity;
import com.torvotra.broker.ui.withdraw.GainedThisMonthActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The home tab's web page, from assets, replaced by the server's newer page; its js-call shortcuts. */
public class HomePageJobTest extends JobHost {

    @Test
    public void theServersNewerPageReplacesTheLocalOneAndItsShortcutOpensItsScreen() throws Exception {
        // setup() takes the activity through create, start and resume; with no session the app
        // then starts the login screen.
        MainActivity started = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) started.findViewById(R.id.web_view);
        // Before login the bid parameter is empty.
        assertEquals(UpdateHomeTask.DEFAULT_HOME_PAGE + "?bid=", shadowOf(web).getLastLoadedUrl());
        awaitStarted(LoginActivity.class);

        MainActivity main = login("13800000001", "kb2016a");
        web = (WebView) main.findViewById(R.id.web_view);
        String saved = UpdateHomeTask.getHomePageUrl();
        assertEquals(saved + "?bid=b0001", shadowOf(web).getLastLoadedUrl());
        assertEquals(1, UpdateHomeTask.getHomePageVer());
        assertTrue(read(new FileInputStream(saved.replace("file://", ""))).contains("推荐开户"));

        // Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; failing on the saved URL makes the
        // client reload the bundled default page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_INTERNET_DISCONNECTED", saved);
        assertEquals(UpdateHomeTask.DEFAULT_HOME_PAGE, shadowOf(web).getLastLoadedUrl());
        // The shortcut is looked up in the bundled page, since that is the one now loaded.
        tap(web, read(main.getAssets().open("www/home/index.html")), "推荐开户");
        // A default of -1 tells an absent focus_tab extra apart from tab 1.
        assertEquals(1, open(RecommendActivity.class).getIntent().getIntExtra("focus_tab", -1));
    }

    @Test
    public void theLocalPagesShortcutsTheErrorPageAndTheSessionCodesOfThePage() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        WebView web = (WebView) main.findViewById(R.id.web_view);
        String local = read(main.getAssets().open("www/home/index.html"));
        // The app calls these two page functions, so the bundled page must define both.
        assertTrue(local.contains("function startUpdate()") && local.contains("function stopUpdate()"));
        click(main, R.id.tab_mine);
        // Leaving the home tab for the mine tab stops the page's updates through a javascript:
        // URL.
        assertEquals("javascript:stopUpdate()", shadowOf(web).getLastLoadedUrl());
        String[] labels = {"推荐经纪人", "本月业绩", "经纪人挂靠", "期货居间人"};
        Class<?>[] screens = {RecommendActivity.class, GainedThisMonthActivity.class, BrokerAttachActivity2.class,
                FuturesBrokerAttachActivity.class};
        // The labels and screens are parallel arrays: each label's link must start the screen at
        // the same index.
        for (int i = 0; i < labels.length; i++) {
            tap(web, local, labels[i]);
            awaitStarted(screens[i].asSubclass(Activity.class));
        }

        tap(web, local, "期货经纪人管理");
        PostWebViewActivity affiliated = open(PostWebViewActivity.class);
        WebView other = (WebView) affiliated.findViewById(R.id.webview);
        // An error in the page-viewer screen, here with an empty failing URL, loads the bundled
        // common error page.
        shadowOf(other).getWebViewClient().onReceivedError(other, -2, "net::ERR_INTERNET_DISCONNECTED", "");
        assertEquals("file:///android_asset/www/common_error.html", shadowOf(other).getLastLoadedUrl());
        assertTrue(read(main.getAssets().open("www/common_error.html")).contains("网络"));
        assertTrue(read(main.getAssets().open("www/exam_error.html")).contains("考试"));

        // A js-call URL carrying the code -1000 as percent-encoded JSON ends the session: the
        // login screen opens, a toast is shown, and the user is no longer logged in.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://%7B%22code%22%3A-1000%7D");
        awaitStarted(LoginActivity.class);
        assertTrue(ShadowToast.showedToast("您的账户长时间未操作，请重新登录"));
        assertFalse(UserInfoHelper.isLogin());
    }

    /** Taps the page's link of that label: the WebView hands its URL to the client. */
    static void tap(WebView web, String html, String label) {
        // Only the first link whose single-quoted href is directly followed by >label< is used;
        // the label goes into the pattern as it stands.
        Matcher link = Pattern.compile("href='([^']*)'>" + label + "<").matcher(html);
        // A missing link fails with the label as the message.
        assertTrue(label, link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
    }

    static String read(InputStream in) throws Exception {
        // With the delimiter \A, the start of input, next() returns the whole stream as one token;
        // closing the Scanner also closes the stream.
        try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }
}
