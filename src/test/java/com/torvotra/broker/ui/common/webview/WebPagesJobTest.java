/*
 * One test drives a single logged-in broker from the visiting card's certification page through
 * the js-calls that page can make, then to a page the main screen posts. Each js-call is a JSON
 * string with a code and an action number, handed to jsCall, and each step then checks which
 * screen started or what it shows. @Config installs PostingWebView for the whole class, and its
 * static body field carries the last posted text from the shadow to the assertions.
 */
package com.torvotra.broker.ui.common.webview;

import static com.torvotra.broker.ui.recommend.RecommendJobTest.jsCall;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.PDFActivity;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.me.VisitingCardActivity2;
import com.torvotra.broker.ui.promotion.InvitationCodeActivity;
import com.torvotra.broker.ui.recommend.RecommendedActivity;
import com.torvotra.broker.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** A web page opened with the session query, its js-calls (PDF, statistics, invite code), and a posted page with its codes. */
@Config(shadows = WebPagesJobTest.PostingWebView.class)
public class WebPagesJobTest extends JobHost {

    @Test
    public void pagesCarryTheSessionAndTheirCallsOpenTheirScreens() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        click(main, R.id.img_mine_visitcard);
        VisitingCardActivity2 card = open(VisitingCardActivity2.class);
        settle();
        click(card, R.id.tv_certification);
        WebViewActivity page = open(WebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webview);
        assertEquals("官方认证", text(page, R.id.title));
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://sac.example/", loaded); // another site: the session stays in the app

        String files = App.BASE_URL.replace("/broker/", "/files/");
        // No file is shipped as report-0.pdf, so this download fails and the PDF screen reports
        // it; the next call names one that exists.
        jsCall(web, "{\"code\":0,\"action\":23,\"url\":\"" + files + "report-0.pdf\",\"title\":\"五月策略展望\"}");
        open(PDFActivity.class);
        settle();
        assertEquals("文件下载失败", toastDialogText());
        jsCall(web, "{\"code\":0,\"action\":23,\"url\":\"" + files + "report.pdf\",\"title\":\"五月策略展望\"}");
        PDFActivity pdf = open(PDFActivity.class);
        settle();
        assertEquals("五月策略展望", text(pdf, R.id.title));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 加载完成, 进度框关闭
        File[] cached = new File(FileUtil.initPath(), "cache").listFiles((d, n) -> n.endsWith(".pdf"));
        // The path is relative to the working directory, so the test expects to run from the
        // project root; equal bytes show the whole file was downloaded and cached.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/report.pdf")), Files.readAllBytes(cached[0].toPath()));

        jsCall(web, "{\"code\":0,\"action\":15}");
        awaitStarted(RecommendedActivity.class);
        jsCall(web, "{\"code\":0,\"action\":1000}");
        awaitStarted(InvitationCodeActivity.class);
        jsCall(web, "{\"code\":0,\"action\":0,\"url\":\"" + App.BASE_URL + "jointtrain/train\",\"title\":\"推荐有礼\"}");
        loaded = shadowOf((WebView) open(WebViewActivity.class).findViewById(R.id.webview)).getLastLoadedUrl();
        // Unlike the outside page above, a page under BASE_URL gets the session appended as a
        // query. Passing loaded as the message shows the whole URL on failure, and the & on each
        // side requires mobilephone to sit between other parameters.
        assertTrue(loaded, loaded.startsWith(App.BASE_URL + "jointtrain/train?token=") && loaded.contains("&mobilephone=13800000001&"));

        // Action 51 goes to the main screen's own WebView, not the certification page's, and opens
        // PostWebViewActivity, whose postUrl runs in PostingWebView.
        jsCall((WebView) main.findViewById(R.id.web_view), "{\"code\":0,\"action\":51}");
        PostWebViewActivity posted = open(PostWebViewActivity.class);
        JSONObject body = new JSONObject(PostingWebView.body);
        assertEquals("13800000001", body.getString("mobilephone"));
        assertEquals("b0001", body.getString("userId"));
        WebView postWeb = (WebView) posted.findViewById(R.id.webview);
        assertTrue(shadowOf(postWeb).getLastLoadDataWithBaseURL().data.contains("已完成挂靠"));
        // Codes on the posted page: 20 sets the screen title, 0 with a msg shows that msg in a
        // dialog, and 91 opens the invitation-code screen.
        jsCall(postWeb, "{\"code\":20,\"title\":\"期货居间人\"}");
        assertEquals("期货居间人", text(posted, R.id.title));
        jsCall(postWeb, "{\"code\":0,\"msg\":\"请先完成期货考试\"}");
        assertEquals("请先完成期货考试", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        jsCall(postWeb, "{\"code\":91}");
        awaitStarted(InvitationCodeActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** WebView.postUrl, which Robolectric leaves empty: posts the body to the page's server and shows the answer. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Static, so the test can read it without the shadow instance. Each postUrl overwrites it,
         * and it keeps its value across tests in the same JVM.
         */
        static String body;
        @RealObject
        WebView real;

        @Implementation
        protected void postUrl(String url, byte[] postData) throws Exception {
            body = new String(postData, "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(postData);
            }
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            // getInputStream throws IOException for an HTTP error status such as 404 or 500, so a
            // failed post fails the test instead of loading an error page. The request is
            // synchronous, so the page is loaded before postUrl returns.
            try (InputStream in = conn.getInputStream()) {
                for (int b; (b = in.read()) != -1; ) {
                    page.write(b);
                }
            }
            real.loadDataWithBaseURL(url, page.toString("UTF-8"), "text/html", "utf-8", null);
        }
    }
}
