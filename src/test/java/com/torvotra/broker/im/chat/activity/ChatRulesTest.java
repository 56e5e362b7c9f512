/*
 * Checks the rules the chat jobs depend on, reusing ChatJobTest's static helpers. The first test
 * sends one message of each special type into the friend conversation, binds each row and taps it.
 * It asserts the text laid out and the screen plus extra the tap starts, read through opens. The
 * second test drives notification taps for a group message and a group notice, then checks that a
 * muted conversation raises no notification and a tap after logout starts nothing. The third test
 * shares a report card and a business card through SelectRecentlyContactsActivity and checks what
 * ImBackend records as sent.
 */
package com.torvotra.broker.im.chat.activity;

import static com.torvotra.broker.im.chat.activity.ChatJobTest.FRIEND_CONV;
import static com.torvotra.broker.im.chat.activity.ChatJobTest.chatWithZhang;
import static com.torvotra.broker.im.chat.activity.ChatJobTest.count;
import static com.torvotra.broker.im.chat.activity.ChatJobTest.holder;
import static com.torvotra.broker.im.chat.activity.ChatJobTest.lastNotification;
import static com.torvotra.broker.im.chat.activity.ChatJobTest.loginAsWang;
import static com.torvotra.broker.im.chat.activity.ChatJobTest.notifications;
import static com.torvotra.broker.im.chat.activity.ChatJobTest.post;
import static com.torvotra.broker.im.chat.activity.ChatJobTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.im.v2.ImBackend;
import com.avoscloud.leanchatlib.utils.ChatMuteHelper;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.db.model.FollowMessage;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.webview.WebViewActivity;
import com.torvotra.broker.ui.message.SelectRecentlyContactsActivity;
import com.torvotra.broker.ui.portfolio.PortfolioDetailActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The rules the chat jobs rest on: special messages and their clicks, notification routing, the share pads' cards. */
public class ChatRulesTest extends JobHost {
    private static final String SYMBOL = PortfolioDetailActivity.INTENT_EXTRA_PORTFOLIO_SYMBOL;

    /** Taps the view and tells which screen it opened, with the extra named. */
    private static String opens(View v, String extra) {
        // Expects exactly one start. The package is stripped from the short class name, and the
        // extra's value is appended. For example, PortfolioDetailActivity with symbol ZH0001 gives
        // "PortfolioDetailActivity ZH0001". A null extra name gives just the class name, and an
        // intent without extras gives "Name null".
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = started();
        assertEquals(1, started.size());
        Intent i = started.get(0);
        Object value = extra == null || i.getExtras() == null ? null : i.getExtras().get(extra);
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (extra == null ? "" : " " + value);
    }

    private static String shown(View item) {
        // Assumes the first child of chat_content_layout is a TextView; any other view makes the
        // cast fail.
        return ((TextView) ((ViewGroup) item.findViewById(R.id.chat_content_layout)).getChildAt(0)).getText().toString();
    }

    @Test
    public void eachSpecialMessageIsLaidOutByItsHolderAndItsClickOpensWhatItPosts() throws Exception {
        MainActivity main = loginAsWang();
        String tip = "你们还不是好友，对方开启了好友验证，请先发送验证请求";
        // Each row is the message text, then the type, then attribute key, value pairs. The loop
        // passes k[0] as the text and the rest as attributes.
        Object[][] kinds = {
                {"[组合]", 104, "shareType", 2, "portfolioName", "稳健蓝筹", "portfolioId", "ZH0001", "profit", "18.25%"},
                {"[调仓]", 105, "portfolioId", "ZH0001", "content", "稳健蓝筹调仓"},
                {"[研报分享]", 106, "title", "五月策略", "content", "市场展望", "url", "http://files.example/r.html"},
                {"[分享基金]", 107, "title", "稳健理财", "content", "年化4.5%", "url", "http://files.example/f.html", "imgUrl", ""},
                {"", 108, "content", "本月交易额 35000.00 元"},
                {"王经理", 109, "title", "王经理的名片", "content", "示例证券", "url", "http://files.example/c.html", "iconUrl", ""},
                {"", 110, "action", 2, "title", "如何提现？", "url_text", "点此查看", "url", "http://files.example/q.html"},
                {"", 111, "title", "晨会纪要", "content", "今日要闻", "url", "http://files.example/s.html"},
                {"", 112, "content", "张三的佣金已调整"},
                {"", 113, "action", 1, "title", "跟进提醒", "content", "今天约见张三", "url", ""},
                {tip, 103}};
        for (Object[] k : kinds) {
            Object[] attrs = new Object[k.length - 1];
            System.arraycopy(k, 1, attrs, 0, attrs.length);
            ImBackend.send("im_c0001", FRIEND_CONV, (String) k[0], attrs);
        }
        SingleChatActivity chat = chatWithZhang(main);
        // The special messages are the last kinds.length rows, so first is count minus 11.
        int first = count(chat) - kinds.length;
        View[] v = new View[kinds.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = holder(chat, first + i).itemView;
        }

        // The type 104 holder builds the title from portfolioName and portfolioId, and prefixes
        // the profit with 总收益：.
        assertEquals("我刚调整了组合[稳健蓝筹 ZH0001]的仓位，欢迎关注。", ((TextView) v[0].findViewById(R.id.portfolio_change_title)).getText().toString());
        assertEquals("总收益：18.25%", ((TextView) v[0].findViewById(R.id.portfolio_profit)).getText().toString());
        assertEquals("PortfolioDetailActivity ZH0001", opens(v[0].findViewById(R.id.portfolio_change_details), SYMBOL));
        // Types 105, 111, 112 and 113 show their text followed by " 请查看".
        assertEquals("稳健蓝筹调仓 请查看", shown(v[1]));
        assertEquals("PortfolioDetailActivity ZH0001", opens(v[1].findViewById(R.id.chat_content_layout), SYMBOL));
        assertEquals("五月策略", ((TextView) v[2].findViewById(R.id.title)).getText().toString());
        // The report card and the fund share both open WebViewActivity and differ only in the from
        // extra.
        assertEquals("WebViewActivity 5", opens(v[2].findViewById(R.id.chat_content_layout), "from"));
        assertEquals("年化4.5%", ((TextView) v[3].findViewById(R.id.content)).getText().toString());
        assertEquals("WebViewActivity 9", opens(v[3].findViewById(R.id.chat_content_layout), "from"));
        assertEquals("本月交易额 35000.00 元", ((TextView) v[4].findViewById(R.id.content)).getText().toString());
        assertEquals("GainedThisMonthActivity 1", opens(v[4].findViewById(R.id.clickable_lay), "extra_selected_item"));
        assertEquals("王经理的名片", ((TextView) v[5].findViewById(R.id.title)).getText().toString());
        // The business card and the Q&A row pass their url attribute straight through as the url
        // extra.
        assertEquals("WebViewActivity http://files.example/c.html", opens(v[5].findViewById(R.id.chat_content_layout), "url"));
        assertEquals("如何提现？点此查看", shown(v[6]));
        assertEquals("WebViewActivity http://files.example/q.html", opens(v[6].findViewById(R.id.chat_content_layout), "url"));
        assertEquals("晨会纪要 请查看", shown(v[7]));
        assertEquals("WebViewActivity 今日要闻", opens(v[7].findViewById(R.id.chat_content_layout), "share_content"));
        assertEquals("张三的佣金已调整 请查看", shown(v[8]));
        assertEquals("BrokerageRecordActivity", opens(v[8].findViewById(R.id.chat_content_layout), null));
        assertEquals("跟进提醒 请查看", shown(v[9]));
        // Type 113 passes the whole FollowMessage as a Serializable extra, whose content is the
        // message's content attribute.
        v[9].findViewById(R.id.chat_content_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("今天约见张三", ((FollowMessage) started().get(0).getSerializableExtra("follow_message")).getContent());
        TextView tipTv = (TextView) v[10].findViewById(R.id.tv_msg);
        assertEquals(tip, tipTv.getText().toString());
        ((Spanned) tipTv.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tipTv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("im_c0001", started().get(0).getStringExtra("target_client_id"));
    }

    @Test
    public void aNotificationOpensTheChatOfItsKindUnlessMutedOrLoggedOut() throws Exception {
        loginAsWang();
        String group = post(App.IM_URL + "group/creategroup", "client_ids", new JSONArray().put("im_c0001"))
                .getJSONObject("data").getString("group_conv_id");
        // Logs 李顾问 in on the server only, which yields a token for acting from his phone without
        // changing the app's login.
        String li = post(App.BASE_URL + "system/login", "mobilephone", "13800000002", "password", "kb2016b")
                .getJSONObject("data").getString("token");
        // Pairs of conversation id and the screen a tap should open; the notice conversation is
        // named after the logged-in client.
        String[][] cases = {{group, "GroupChatActivity"}, {"notice_im_b0001", "GroupNoticeListActivity"}};
        for (String[] c : cases) {
            if (c[0].equals(group)) {
                ImBackend.send("im_c0001", group, "新消息");
            } else { // 李顾问 invites 王经理 into his group from his own phone: the server sends 王经理 a group notice
                post(App.IM_URL + "group/addmember", "token", li, "gid", "grp_b0002",
                        "tclient_ids", new JSONArray().put(new org.json.JSONObject().put("tclient_id", "im_b0001")));
            }
            settle();
            lastNotification().contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> started = started();
            // Each tap starts MainActivity first and then the target, which carries the
            // conversation id in conv_id.
            assertEquals("MainActivity", started.get(0).getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertEquals(c[1], started.get(1).getComponent().getShortClassName().replaceAll(".*\\.", ""));
            assertEquals(c[0], started.get(1).getStringExtra("conv_id"));
        }

        notifications().cancelAll();
        // Muting through ChatMuteHelper alone is enough to suppress the notification.
        ChatMuteHelper.mute(FRIEND_CONV);
        ImBackend.send("im_c0001", FRIEND_CONV, "静音时收到");
        settle();
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        ChatMuteHelper.unmute(FRIEND_CONV);
        ImBackend.send("im_c0001", FRIEND_CONV, "取消静音后收到");
        settle();
        // Logging out before the tap means the tap must start no screen at all.
        UserInfoHelper.clearUserLoginInfo();
        lastNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started().isEmpty());
    }

    @Test
    public void theSharePadsSendTheirCardToTheChosenConversation() throws Exception {
        MainActivity main = loginAsWang();
        ImBackend.send("im_c0001", FRIEND_CONV, "[研报分享]", 106, "title", "五月策略", "content", "市场展望", "url", "http://files.example/r.html");
        SingleChatActivity chat = chatWithZhang(main);
        holder(chat, count(chat) - 1).itemView.findViewById(R.id.chat_content_layout).performClick();
        WebViewActivity page = open(WebViewActivity.class);
        // The right button opens the share dialog, and share_friend leads to the contact picker.
        click(page, R.id.right_button);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_friend).performClick();
        SelectRecentlyContactsActivity select = open(SelectRecentlyContactsActivity.class);
        settle();
        ListView recent = (ListView) select.findViewById(R.id.lv_recently_contacts);
        shadowOf(recent).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick(); // 确认分享该研报吗？ no
        // Declining sends nothing, so the last message is still 张三's incoming card.
        assertEquals("[研报分享]", ImBackend.last(FRIEND_CONV).getText());
        assertEquals("im_c0001", ImBackend.last(FRIEND_CONV).getFrom());
        shadowOf(recent).performItemClick(0);
        // Confirming sends the card from the logged-in user with type 106.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        settle();
        assertEquals("im_b0001", ImBackend.last(FRIEND_CONV).getFrom());
        assertEquals(106, ImBackend.last(FRIEND_CONV).getAttrs().get("type"));

        // Opened directly with card details. Tapping a contact below sends at once with type 109
        // and the title as text, without clicking any confirm dialog.
        SelectRecentlyContactsActivity.open(chat, "http://files.example/c.html", "王经理的名片", "示例证券", "", 10);
        select = open(SelectRecentlyContactsActivity.class);
        settle();
        shadowOf((ListView) select.findViewById(R.id.lv_recently_contacts)).performItemClick(0);
        settle();
        assertEquals(109, ImBackend.last(FRIEND_CONV).getAttrs().get("type"));
        assertEquals("王经理的名片", ImBackend.last(FRIEND_CONV).getText());
    }
}
