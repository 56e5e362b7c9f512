/*
 * Logs in as the first broker and opens the card from the mine tab. It checks the name, the
 * introduction and five info rows, then shares through the dialog behind the share button. Before
 * installWeChat() a toast reports that WeChat is missing. After it, the Moments share starts an
 * intent whose extras rebuild into a timeline SendMessageToWX.Req. The friend share starts
 * SelectRecentlyContactsActivity with the card title, its web url and a from code of 10.
 * VisitingCardRulesTest reuses share() and text().
 */
package com.torvotra.broker.ui.me;

import static com.torvotra.broker.ui.recommend.RecommendJobTest.installWeChat;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.message.SelectRecentlyContactsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The broker's own card from the mine tab, shared to WeChat, Moments and an IM friend. */
public class VisitingCardJobTest extends JobHost {

    @Test
    public void theCardIsShownAndShared() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        click(main, R.id.img_mine_visitcard);
        VisitingCardActivity2 card = open(VisitingCardActivity2.class);
        settle();
        assertEquals("王明", text(card, R.id.tv_card_name));
        assertEquals("十年证券从业经验，擅长资产配置。", text(card, R.id.tv_introduction_info));
        ViewGroup info = (ViewGroup) card.findViewById(R.id.visiting_card_info_list);
        // Rows are read by position; only indexes 0 and 2 have their values asserted, so
        // reordering the rows breaks these checks.
        assertEquals(5, info.getChildCount());
        assertEquals("示例证券示例路营业部", ((TextView) info.getChildAt(0).findViewById(R.id.tv_item_value)).getText().toString());
        assertEquals("S0100200300", ((TextView) info.getChildAt(2).findViewById(R.id.tv_item_value)).getText().toString());

        share(card, R.id.share_wechat);  // 没装微信
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
        // WeChat is installed only after the first share so the missing-app branch is reached; the
        // Moments share must come after this call or it would toast again.
        installWeChat();
        share(card, R.id.share_wechat_circle);
        Intent toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle rebuilds the request from the started intent's extras, so the scene and title
        // can be compared with what the app put in.
        req.fromBundle(toWeChat.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("王明的名片", req.message.title);

        share(card, R.id.share_friend);
        Intent toFriend = awaitStarted(SelectRecentlyContactsActivity.class);
        assertEquals("王明的名片", toFriend.getStringExtra("title"));
        // The expected url is built on App.BASE_URL with bid b0001, so it follows whichever base
        // the build defines.
        assertEquals(App.BASE_URL + "webclient/card?bid=b0001", toFriend.getStringExtra("url"));
        assertEquals(10, toFriend.getIntExtra("from", 0));
    }

    /**
     * Opens the share dialog with the card's share button, then clicks the item inside the latest
     * dialog; this relies on that dialog being the one just shown.
     */
    static void share(Activity card, int item) throws InterruptedException {
        click(card, R.id.tv_share_my_visiting_card);
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    /**
     * Casts the view to TextView and returns its text as a String; a non-TextView id throws
     * ClassCastException and a missing id throws NullPointerException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
