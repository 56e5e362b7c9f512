/*
 * Follows the recommend feature from a js-call link on the home web view to RecommendActivity,
 * then uses the share pad's copy, WeChat and QR code items, the statistics screen and the invitee
 * search. jsCall hands a js-call URL to the web view client as a page script would. pad shows the
 * share pad dialog and clicks one of its items. installWeChat registers a fake WeChat package so
 * that sharing has an app to start. RecommendRulesTest reuses jsCall and installWeChat.
 */
package com.torvotra.broker.ui.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Recommend from the home page: rules and invite code, the share pad, the statistics and the searchable invitees. */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the QR image saved to the gallery is decoded again there
public class RecommendJobTest extends JobHost {

    @Test
    public void theBrokerSharesTheProductAndSearchesTheInvitees() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        // Action 1 in the js-call JSON opens RecommendActivity, which uses the title from the
        // JSON.
        jsCall((WebView) main.findViewById(R.id.web_view), "{\"code\":0,\"action\":1,\"title\":\"推荐经纪人\"}");
        RecommendActivity rec = open(RecommendActivity.class);
        settle();
        assertEquals("推荐经纪人", text(rec, R.id.title));
        assertEquals("JJB888", text(rec, R.id.share_invite_code)); // the broker's own code
        assertEquals("五分钟在线开户", text(rec, R.id.recommend_rules));

        // The expected link points at the local test server and appends the broker's own code as
        // invite_code.
        String link = "http://127.0.0.1:18080/broker/jointtrain/train?invite_code=JJB888";
        pad(rec, R.id.share_copy);
        assertEquals(link, text(ShadowDialog.getLatestDialog(), R.id.copy_url));
        ClipboardManager clip = (ClipboardManager) rec.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy item both shows the link in a dialog and puts it on the clipboard after a fixed
        // prefix.
        assertEquals("复制链接发给好友：" + link, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Once a package named com.tencent.mm is installed, the WeChat item's next started
        // activity belongs to that package.
        installWeChat();
        pad(rec, R.id.share_wechat);
        settle();
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());

        pad(rec, R.id.share_code);
        ShareQrCodeActivity qr = open(ShareQrCodeActivity.class);
        settle();
        click(qr, R.id.share_qrcode_download);
        // The download saves the QR image and confirms the save in a dialog.
        assertEquals("图片保存成功，请到图库查看", text(ShadowDialog.getLatestDialog(), R.id.dialog_content));

        click(rec, R.id.right_button);
        RecommendedActivity stats = open(RecommendedActivity.class);
        settle();
        // The right title button leads to the statistics screen, and its first item leads to the
        // invitee list.
        assertEquals("200.0", text(stats, R.id.recommend_total_reward));
        ((android.view.ViewGroup) stats.findViewById(R.id.items)).getChildAt(0).performClick();
        RecommendListActivity invitees = open(RecommendListActivity.class);
        settle();
        ListView list = (ListView) invitees.findViewById(R.id.recommend_list);
        assertEquals(2, list.getAdapter().getCount());
        type(invitees, R.id.recommend_search_et, "0009");   // 不足5位: 不搜索
        settle();
        assertEquals(2, list.getAdapter().getCount());
        // Five digits start the search, which narrows the two invitees to the one that matches.
        type(invitees, R.id.recommend_search_et, "00009");
        settle();
        assertEquals(1, list.getAdapter().getCount());
    }

    /** A link of the page: js-call://{json}, as the page's script opens it. */
    public static void jsCall(WebView web, String json) {
        // Calls the client's shouldOverrideUrlLoading directly instead of loading a page, so the
        // app's URL handling runs at once on the client the web view already holds.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "js-call://" + json);
    }

    /**
     * Clicks share_to_frieds to show the pad, then clicks the item in the latest dialog. It fails
     * if that click shows no dialog containing the item id.
     */
    public static void pad(Activity activity, int item) throws InterruptedException {
        click(activity, R.id.share_to_frieds);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /**
     * Registers a minimal PackageInfo with Robolectric's shadow package manager, which is enough
     * for the app to find the package as installed.
     */
    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Dialog overload, used to read the copy dialog and the save confirmation dialog.
     */
    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
