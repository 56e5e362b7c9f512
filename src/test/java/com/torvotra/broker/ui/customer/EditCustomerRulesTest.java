/*
 * The steps run in order on shared data. Position 0 of the list is 陈七 (c-1002) until that customer
 * is deleted, after which 张三 moves up to position 0. openEdit taps the detail screen's right
 * button each time, so one detail activity opens several editors in turn. The list rows are read
 * after running the started services wherever an edit or a delete must show in the list.
 */
package com.torvotra.broker.ui.customer;

import static com.torvotra.broker.ui.customer.AddCustomerJobTest.chooseContactType;
import static com.torvotra.broker.ui.customer.CustomerDetailJobTest.openDetail;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerList;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerTab;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing refuses a phone the customer already has; an ordinary customer is deleted, "我的客户" is not. */
public class EditCustomerRulesTest extends JobHost {

    @Test
    public void aDuplicatePhoneIsRefusedAnOrdinaryCustomerIsDeletedAndMineIsKept() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        CustomerDetailActivity detail = openDetail(main, 0);
        EditCustomerActivity edit = openEdit(detail);
        click(edit, R.id.view_customer_extend_edit_button);
        // Adds a second contact row of type 手机, which becomes child 1, after the existing phone at
        // child 0.
        chooseContactType(edit, "手机");
        ViewGroup extendList = (ViewGroup) edit.findViewById(R.id.view_customer_extend_edit_list_container);
        ((EditText) extendList.getChildAt(1).findViewById(R.id.view_customer_extend_item_edit_value)).setText("13900000009");
        click(edit, R.id.btn_edit_customer_save);
        assertEquals("手机已存在", ShadowToast.getTextOfLatestToast());
        // Still open: the refused save keeps the user on the edit screen.
        assertFalse(edit.isFinishing());

        // Removing the duplicate row lets the renamed customer save.
        extendList.getChildAt(1).findViewById(R.id.view_customer_extend_item_edit_delbtn).performClick();
        type(edit, R.id.et_edit_customer_name, "陈七七");
        click(edit, R.id.btn_edit_customer_save);
        assertTrue(edit.isFinishing());
        runStartedServices();
        assertEquals("C 陈七七 未注册|Z 张三 我的客户|", rows(customerList(customerTab(main))));
        EditCustomerActivity cleared = openEdit(detail); // the phone emptied, then its row deleted: the new name is still saved
        ViewGroup phone = (ViewGroup) ((ViewGroup) cleared.findViewById(R.id.view_customer_extend_edit_list_container)).getChildAt(0);
        ((EditText) phone.findViewById(R.id.view_customer_extend_item_edit_value)).setText("");
        phone.findViewById(R.id.view_customer_extend_item_edit_delbtn).performClick();
        type(cleared, R.id.et_edit_customer_name, "陈七");
        click(cleared, R.id.btn_edit_customer_save);
        DbManager.getDaoSession(main).clear(); // read back from the database, not the objects in memory
        assertEquals("陈七", CustomerHelper.getInstance().getCustomerByCid("c-1002").getTruename());

        EditCustomerActivity again = openEdit(detail);
        click(again, R.id.right_button);
        // The confirmation dialog's right button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        Intent back = awaitStarted(MainActivity.class);
        // CLEAR_TOP is one bit among the intent's flags, so it is tested with a mask rather than
        // by equality.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        runStartedServices();
        assertEquals("Z 张三 我的客户|", rows(customerList(customerTab(main))));

        EditCustomerActivity mine = openEdit(openDetail(main, 0));
        click(mine, R.id.right_button);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals("我的客户无法删除", ((android.widget.TextView) refused.findViewById(R.id.dialog_content)).getText().toString());
        // Pressing the refusal dialog's right button must delete nothing.
        refused.findViewById(R.id.btn_dialog_right).performClick();
        assertEquals("Z 张三 我的客户|", rows(customerList(customerTab(main))));
    }

    /**
     * Taps the detail screen's right button and returns the editor it started.
     */
    static EditCustomerActivity openEdit(CustomerDetailActivity detail) throws InterruptedException {
        click(detail, R.id.right_button);
        return open(EditCustomerActivity.class);
    }
}
