/*
 * Sets a customer's commission while the server reports an earlier change still awaiting the
 * customer. The confirm dialog leads to the records list, the pending record is cancelled there,
 * and the same entry on the still-open change screen is then accepted. clickText is a tree-walking
 * tap helper used to reach the detail's list entry by its label.
 */
package com.torvotra.broker.ui.customer;

import static com.torvotra.broker.ui.customer.CustomerDetailJobTest.openDetail;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.rows;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.me.BrokerageRecordActivity;
import com.torvotra.broker.ui.me.BrokerageRecordItemActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A customer's commission set from the detail; the pending change found in the records and cancelled, then set. */
public class ChangeCommissionJobTest extends JobHost {

    @Test
    public void aPendingChangeIsCancelledFromTheRecordsAndTheNewCommissionIsSet() throws Exception {
        // Row 1 of the A–Z list is 张三, whose current rate the change screen shows as 3.0.
        CustomerDetailActivity detail = openDetail(login("13800000001", "kb2016a"), 1);
        clickText(detail.findViewById(R.id.customer_info_list_container), "佣金调整");
        ChangeCommisionActivity change = open(ChangeCommisionActivity.class);
        assertEquals("3.0", texts(change.findViewById(R.id.change_commision_current_zn)));
        // 40 lies above the upper bound of 30 named in the toast, so it is refused at once.
        type(change, R.id.change_commision_et_commision, "40");
        click(change, R.id.confirm_modify);
        assertEquals("佣金比例最大为万分之30，最小为万分之2.5", ShadowToast.getTextOfLatestToast());

        // 5 lies within 2.5 to 30, so it reaches the confirm dialog, whose right button submits
        // it.
        type(change, R.id.change_commision_et_commision, "5");
        click(change, R.id.confirm_modify);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        settle();
        Dialog pending = ShadowDialog.getLatestDialog();
        assertEquals("该客户有一笔佣金调整待确认，请先处理 去处理", texts(pending.findViewById(R.id.dialog_content)) + " "
                + texts(pending.findViewById(R.id.btn_dialog_right)));
        pending.findViewById(R.id.btn_dialog_right).performClick();
        BrokerageRecordActivity records = open(BrokerageRecordActivity.class);
        settle();
        ListView list = (ListView) records.findViewById(R.id.list_brokerage_record);
        assertEquals("张三 万分之三 2016-05-02 09:00:00 待客户确认|", rows(list));
        list.getAdapter().getView(0, null, list).performClick();
        BrokerageRecordItemActivity record = open(BrokerageRecordItemActivity.class);
        click(record, R.id.btn_brokerage_record_cancel_modify);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        settle();
        assertEquals("已取消", texts(record.findViewById(R.id.tv_brokerage_record_item_status)));
        assertEquals(View.GONE, record.findViewById(R.id.btn_brokerage_record_cancel_modify).getVisibility());

        // The change screen stayed open behind the records, and its field still holds 5.
        // Confirming again resubmits that rate now that nothing is pending.
        click(change, R.id.confirm_modify);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        settle();
        assertEquals("设置佣金成功", ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
    }

    /** Taps the view inside the parent that shows the text. */
    static void clickText(View parent, String text) {
        // Walks the tree depth first and taps every visible TextView, buttons included, whose text
        // equals text. Hidden views read as empty through texts, and no match means nothing is
        // tapped.
        if (parent instanceof android.widget.TextView && text.equals(texts(parent))) {
            parent.performClick();
        } else if (parent instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) parent).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) parent).getChildAt(i), text);
            }
        }
    }
}
