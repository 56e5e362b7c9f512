/*
 * Runs the futures intermediary's attach steps from the mine tab, using the AttachJobHost helpers.
 * It covers the hotline picker, the contract-info form's empty-address check, mailing the
 * agreement and then its record, and checks that the identity card, online training and register
 * steps open their futures variants. futures() logs in, opens the mine tab and then the futures
 * attach screen.
 */
package com.torvotra.broker.ui.futures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.login.attach.AttachGuideActivity;
import com.torvotra.broker.ui.login.attach.AttachJobHost;
import com.torvotra.broker.ui.login.attach.SendToMeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The futures intermediary's attach from the mine tab: its steps, the hotline picker, the agreement's contact info and mail. */
public class FuturesAttachJobTest extends AttachJobHost {

    @Test
    public void theFuturesAgreementIsMailed() throws Exception {
        FuturesBrokerAttachActivity futures = futures("13800000001", "kb2016a");
        click(futures, R.id.right_button);
        // The right title button opens the hotline picker: two options, the second one
        // 13800000000.
        ViewGroup phones = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_single_select_options_container);
        assertEquals(2, phones.getChildCount());
        assertEquals("13800000000", text(phones.getChildAt(1), R.id.item_dialog_single_select_title_textView));

        tapStep(futures, R.id.attach_item_make_contract);
        FuturesContractInfoActivity info = open(FuturesContractInfoActivity.class);
        // An emptied address is rejected with a toast; a filled one moves on to the guide, where
        // the send-package option is hidden.
        type(info, R.id.frag_futures_contract_addr, "");
        click(info, R.id.frag_futures_contract_next);
        assertTrue(ShadowToast.showedToast("联系地址不能为空"));
        type(info, R.id.frag_futures_contract_addr, "示例市示例区示例路1号");
        click(info, R.id.frag_futures_contract_next);
        AttachGuideActivity guide = open(AttachGuideActivity.class);
        assertEquals(View.GONE, guide.findViewById(R.id.contract_send_package).getVisibility());
        click(guide, R.id.contract_send_to_me);
        SendToMeActivity send = open(SendToMeActivity.class);
        // Confirming mails the agreement: a success toast, and the send screen finishes.
        click(send, R.id.info_confirm);
        settle();
        assertTrue(ShadowToast.showedToast("发送成功"));
        assertTrue(send.isFinishing());
        // onResume is called by hand so the step list reloads after the send; the step then offers
        // its record link.
        futures.onResume(); // 协议已发送：查看记录，或再看签订指引
        settle();
        tap(futures.findViewById(R.id.attach_item_make_contract), R.id.tv_item_view_record);
        // The record shows a submission dated today.
        assertEquals(submittedToday(), lastRecord());
        tapStep(futures, R.id.attach_item_make_contract);
        assertEquals(2, awaitStarted(AttachGuideActivity.class).getIntExtra("come_from", 0));
    }

    @Test
    public void theFuturesStepsOpenTheirFuturesVariants() throws Exception {
        FuturesBrokerAttachActivity futures = futures("13800000002", "kb2016b");
        tapStep(futures, R.id.attach_item_upload_identity_card);
        // The futures identity card screen hides its company picker.
        assertEquals(View.GONE, open(UploadIdentityCardActivity.class).selectCompanyLayout.getVisibility());
        tapStep(futures, R.id.attach_item_train_online);
        assertTrue(awaitStarted(PostWebViewActivity.class).getBooleanExtra("train_type", false));
        tapStep(futures, R.id.attach_item_broker_register);
        Intent register = awaitStarted(AttachGuideActivity.class);
        // Register opens the guide marked as coming from futures publicity.
        assertEquals(AttachGuideActivity.FROM_FUTURES_PUBLICITY, register.getIntExtra(AttachGuideActivity.EXTRA_COMEFROM, 0));
    }

    static FuturesBrokerAttachActivity futures(String mobile, String password) throws InterruptedException {
        MainActivity main = login(mobile, password);
        click(main, R.id.tab_mine);
        settle();
        click(main, R.id.mine_items_futures_broker);
        FuturesBrokerAttachActivity futures = open(FuturesBrokerAttachActivity.class);
        settle();
        return futures;
    }
}
