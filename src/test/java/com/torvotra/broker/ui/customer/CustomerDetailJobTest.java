/*
 * Opens a customer's detail from the list and checks what it shows and what its call and SMS
 * buttons start. Each button opens a single-select dialog: cancel starts nothing, while the first
 * option starts the dial or SMS intent for the customer's number. openDetail and option are shared
 * by the other customer tests.
 */
package com.torvotra.broker.ui.customer;

import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerList;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerTab;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A customer's detail from the list: contact card, status, accounts and commission from the server; call and SMS. */
public class CustomerDetailJobTest extends JobHost {

    @Test
    public void showsTheContactCardAccountsAndCommissionAndCallsOrTexts() throws Exception {
        // texts joins visible texts in view-tree order, so in this layout each value comes before
        // its label.
        CustomerDetailActivity detail = openDetail(login("13800000001", "kb2016a"), 1);
        assertEquals("张三 我的客户", texts(detail.findViewById(R.id.customer_info_container)));
        assertEquals("手机 13900000001", texts(detail.findViewById(R.id.customer_detail_customer_info_view)));
        assertEquals("投资大师资料 13900000001 发消息 我的客户 手机 张三 姓名 示例证券示例路营业部 营业部 三哥 昵称 万分之3.0 佣金调整 当前佣金 客户交易额",
                texts(detail.findViewById(R.id.customer_info_list_container)));

        detail.findViewById(R.id.customer_info_call_button).performClick();
        Dialog choose = ShadowDialog.getLatestDialog();
        choose.findViewById(R.id.dialog_single_select_cancel_button).performClick();
        // Cancel must start nothing, so no started activity is waiting in the queue.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        detail.findViewById(R.id.customer_info_call_button).performClick();
        option(ShadowDialog.getLatestDialog(), 0).performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13900000001", call.getAction() + " " + call.getData());

        detail.findViewById(R.id.customer_info_sms_button).performClick();
        option(ShadowDialog.getLatestDialog(), 0).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto:13900000001", sms.getAction() + " " + sms.getData());
    }

    /** Has the customers synced and taps the row of the list (0 first) to open its detail. */
    public static CustomerDetailActivity openDetail(MainActivity main, int row) throws InterruptedException {
        // Runs the sync first so the list is filled. The list's adapter counts header rows, so row
        // 0, the first customer in A–Z order, sits at getHeaderViewsCount(). The tap goes to the
        // row's inner layout rather than through the list.
        runStartedServices();
        ListView list = customerList(customerTab(main));
        View item = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        item.findViewById(R.id.item_fragment_customer_list_layout).performClick();
        CustomerDetailActivity detail = open(CustomerDetailActivity.class);
        settle();
        return detail;
    }

    /**
     * Returns the option at index among the dialog's option views, in their child order.
     */
    static View option(Dialog dialog, int index) {
        return ((ViewGroup) dialog.findViewById(R.id.dialog_single_select_options_container)).getChildAt(index);
    }
}
