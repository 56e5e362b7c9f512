/*
 * Takes a broker from the mine tab through binding WeChat, following the public account, the
 * real-name check and a withdrawal, then reads the history and a failed record. A second test
 * covers a device without WeChat, an empty name, and real-name retries until no chance is left.
 * WeChat is faked in three parts: installWeChat registers its package, weChatAnswersAuth sends the
 * authorisation response to WXEntryActivity through the WeChat SDK, and weChatTellsTheServer posts
 * a follow event to the test server.
 */
package com.torvotra.broker.ui.withdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.obdatro.kingbroker.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** WeChat binding, following the public account, the real-name check, the withdrawal, its status and history. */
public class WithdrawJobTest extends JobHost {

    @Before
    public void freshServer() throws Exception {
        startServer(); // each test starts from the data file's withdrawal state
    }

    @Test
    public void aBrokerBindsWeChatFollowsChecksHisRealNameAndWithdraws() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        settle();
        // 1200.00 is available before anything is withdrawn; the same amount appears on the
        // withdraw screen and later in the confirm dialog.
        assertEquals("1200.00", text(main, R.id.tv_mine_available_capital));
        installWeChat();
        click(main, R.id.mine_items_withdraw_deposit);
        // The dialog's right button agrees to bind WeChat, which starts WeChat for an
        // authorisation.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        weChatAnswersAuth("wxcode-b0001");
        // The prompt's controller is kept so the prompt can be paused and resumed after the
        // follow.
        ActivityController<WithdrawDepositPromptActivity> prompt = Robolectric.buildActivity(WithdrawDepositPromptActivity.class,
                awaitStarted(WithdrawDepositPromptActivity.class)).setup();
        settle();
        click(prompt.get(), R.id.btn_withdraw_next);
        // Before the account is followed, the next button shows an error instead of opening the
        // withdraw screen.
        assertEquals("您还没有关注微信公众帐号", toastDialogText());

        click(prompt.get(), R.id.btn_withdraw_to_attention_wechat);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The follow button copies the public account id to the clipboard.
        assertEquals("gh_kingbroker", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The event's FromUserName is the same string that was given as the auth code.
        weChatTellsTheServer("{\"Event\":\"subscribe\",\"FromUserName\":\"wxcode-b0001\"}");
        // Resuming makes the prompt check the follow state again, so the next button now opens the
        // withdraw screen.
        prompt.pause().resume();
        settle();
        click(prompt.get(), R.id.btn_withdraw_next);
        WithdrawDepositActivity withdraw = open(WithdrawDepositActivity.class);
        settle();
        assertEquals("1200.00", text(withdraw, R.id.tv_withdraw_deposit_amount));
        // The button asks for the real-name check first, so clicking it opens
        // RealNameAuthActivity.
        assertEquals("实名认证后提现", text(withdraw, R.id.btn_withdraw_deposit));

        click(withdraw, R.id.btn_withdraw_deposit);
        RealNameAuthActivity auth = open(RealNameAuthActivity.class);
        type(auth, R.id.real_name_et, "王明");
        // This ID number is refused for its format; it differs from the accepted one only in the
        // last digit.
        type(auth, R.id.real_name_id_et, "110101198001010011");
        click(auth, R.id.real_name_submit);
        assertEquals("身份证格式不正确", toastDialogText());
        type(auth, R.id.real_name_id_et, "110101198001010010");
        click(auth, R.id.real_name_submit);
        RealNameConfirmActivity confirm = open(RealNameConfirmActivity.class);
        assertEquals("110101198001010010", text(confirm, R.id.real_name_id));
        click(confirm, R.id.real_name_submit);
        RealNameAuthResultActivity result = open(RealNameAuthResultActivity.class);
        assertEquals(View.VISIBLE, result.findViewById(R.id.real_name_success).getVisibility());
        assertEquals("王明", text(result, R.id.real_name_tv));
        // The result screen shows success and the name, and its button leads back to a withdraw
        // screen that now shows the checked name.
        click(result, R.id.real_name_submit);

        withdraw = open(WithdrawDepositActivity.class);
        settle();
        assertEquals("实名认证：王明", text(withdraw, R.id.tv_withdraw_deposit_name));
        click(withdraw, R.id.btn_withdraw_deposit);
        settle();
        // The confirm dialog quotes the whole available amount.
        assertEquals("确定将￥1200.00提现到微信钱包？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        settle();
        WithdrawDepositStatusActivity status = open(WithdrawDepositStatusActivity.class);
        assertEquals("提现处理中", text(status, R.id.tv_withdraw_status_info));
        // Confirming opens the status screen in progress and finishes the withdraw screen.
        assertTrue(withdraw.isFinishing());

        click(prompt.get(), R.id.btn_withdraw_next); // back on the prompt, now let through
        withdraw = open(WithdrawDepositActivity.class);
        settle();
        // The balance is now 0.00, because all 1200.00 went into the pending withdrawal.
        assertEquals("0.00", text(withdraw, R.id.tv_withdraw_deposit_amount));
        click(withdraw, R.id.title_right_text);
        MyWithdrawListActivity history = open(MyWithdrawListActivity.class);
        settle();
        assertEquals("800.00", text(history, R.id.tv_withdraw_history_total_money));
        // Row 0 is the new pending withdrawal, and row 1 an older failed one.
        View newest = row(history, 0), failed = row(history, 1);
        assertEquals("￥1200.00 处理中", text(newest, R.id.tv_mywithdraw_howmoney) + " " + text(newest, R.id.tv_mywithdraw_status));
        assertEquals("2016/05/05 10:00:00 提现失败", text(failed, R.id.tv_mywithdraw_date) + " " + text(failed, R.id.tv_mywithdraw_status));
        // Opening the failed record shows a failure message that begins with the checked real
        // name.
        failed.findViewById(R.id.item_mywithdraw_record_info).performClick();
        status = open(WithdrawDepositStatusActivity.class);
        settle();
        assertEquals("王明提现失败", text(status, R.id.tv_withdraw_failed_msg));
    }

    @Test
    public void withoutWeChatNoBindingAndAWrongRealNameMayBeTriedAgainUntilTheChancesAreUsedUp() throws Exception {
        MainActivity main = login("13800000002", "kb2016b");
        click(main, R.id.tab_mine);
        settle();
        click(main, R.id.mine_items_withdraw_deposit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        // Without the WeChat package installed, binding stops at a toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // The withdraw screen is built directly so the real-name flow has it underneath, and the
        // final assertion expects it to finish.
        WithdrawDepositActivity withdraw = Robolectric.buildActivity(WithdrawDepositActivity.class).setup().get();
        RealNameAuthActivity.start(withdraw);
        RealNameAuthActivity auth = open(RealNameAuthActivity.class);
        // Submitting with an empty name is refused before the confirm step.
        click(auth, R.id.real_name_submit);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.real_name_et, "李华");
        type(auth, R.id.real_name_id_et, "110101198001010010");
        String[] shown = {"再次提交审核", "返回"};
        int[] views = {R.id.rean_name_auth_fail, R.id.real_name_auth_no_more_chance};
        // The same data is submitted twice. The first failure offers another submission, the
        // second shows that no chances are left and offers only a return, and each time the button
        // closes the result screen.
        for (int i = 0; i < 2; i++) {
            click(auth, R.id.real_name_submit);
            click(open(RealNameConfirmActivity.class), R.id.real_name_submit);
            RealNameAuthResultActivity result = open(RealNameAuthResultActivity.class);
            assertEquals(shown[i], text(result, R.id.real_name_submit));
            assertEquals(View.VISIBLE, result.findViewById(views[i]).getVisibility());
            click(result, R.id.real_name_submit);
            assertTrue(result.isFinishing());
        }
        // Using up the chances closes both the auth screen and the withdraw screen beneath it.
        assertTrue(auth.isFinishing() && withdraw.isFinishing());

        // Started with a date and an empty second argument, the status screen shows that record as
        // a success and hides the failure message.
        WithdrawDepositStatusActivity.startActMe(main, "2016-04-05 10:00:00", "");
        WithdrawDepositStatusActivity status = open(WithdrawDepositStatusActivity.class);
        settle();
        assertEquals("提现成功", text(status, R.id.tv_withdraw_status_info));
        assertEquals(View.GONE, status.findViewById(R.id.tv_withdraw_failed_msg).getVisibility());
    }

    static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.list_withdraw_history_performance);
        // The position is passed straight to the adapter, unlike PerformanceJobTest.rowView, so
        // header views in the list would shift the rows. Passing null makes the adapter inflate a
        // new view.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searches from the window's decor view, so any id in the activity's window is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The same fake package as RecommendJobTest.installWeChat: a PackageInfo named com.tencent.mm
     * registered with the shadow package manager.
     */
    static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat, asked for an authorisation, answers the app's WXEntryActivity with the code. */
    static void weChatAnswersAuth(String code) throws Exception {
        // First checks that the binding really started WeChat; this also consumes that started
        // intent.
        assertEquals("com.tencent.mm", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle answer = new Bundle();
        // The response is written into a bundle in the form the SDK reads it back from, plus the
        // token entry such a message carries.
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = answer;
        // The SDK's send starts the activity named in args, here the app's WXEntryActivity with
        // the bundle.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // The started intent is run through setup so that WXEntryActivity handles the code, and
        // settle lets the binding finish.
        Robolectric.buildActivity(WXEntryActivity.class, awaitStarted(WXEntryActivity.class)).setup();
        settle();
    }

    /** WeChat's push to the public account's server (a follow). */
    static void weChatTellsTheServer(String event) throws Exception {
        // Posts the raw JSON to the wechat/event path under App.BASE_URL; setDoOutput turns the
        // request into a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(App.BASE_URL + "wechat/event").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(event.getBytes("UTF-8"));
        }
        // Reading the response code completes the request, and any status other than 200 fails the
        // test.
        assertEquals(200, c.getResponseCode());
    }
}
