/*
 * Checks a merge at the database level. Two local customers share one mobile number, and a to-do
 * belongs to the one that will be dropped. After the other customer is chosen in
 * MergeConflictActivity and the merge is confirmed, the dropped customer is marked deleted, no
 * conflict is left and the to-do has moved to the kept customer. Runs on the plain Robolectric
 * runner, with no login or server.
 */
package com.torvotra.broker.ui.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.CurrentApp;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.db.dbhelper.CustomerExtendHelper;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.FollowTodo;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MergeConflictActivityTest {

    @Before
    public void newInstall() throws Exception {
        CurrentApp.useThisTestsApp();
    }

    @Test
    public void mergesTheCustomersSharingAPhoneIntoTheChosenOne() {
        // addCustomer gives both customers 13800000001, which makes them one conflict group.
        addCustomer("cid-keep", "张三");
        addCustomer("cid-other", "李四");
        FollowTodo todo = new FollowTodo();
        todo.setCid("cid-other");
        todo.setStatus(1);
        todo.setContent("回访");
        todo.setNotice_time(new Date());
        FollowTodoHelper.getInstance().insert(todo);

        MergeConflictActivity activity = Robolectric.buildActivity(MergeConflictActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lv_merge_conflict);
        // One group in the list, with one radio option per customer.
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        RadioGroup customers = (RadioGroup) item.findViewById(R.id.rg_merge_conflict_customers);
        assertEquals(2, customers.getChildCount());
        // Options are tagged with their cid, so the kept customer is chosen by cid rather than by
        // its text.
        customers.check(customers.findViewWithTag("cid-keep").getId());
        item.findViewById(R.id.btn_merge_conflict).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();

        assertTrue(activity.isFinishing());
        assertTrue(CustomerHelper.getInstance().getCustomerByCid("cid-other").isDeleted());
        assertTrue(CustomerHelper.getInstance().checkConflict().isEmpty());
        // The to-do was moved to cid-keep, not deleted with cid-other.
        assertEquals(1, FollowTodoHelper.getInstance().getFollowTodoListByCid("cid-keep").size());
        assertTrue(FollowTodoHelper.getInstance().getFollowTodoListByCid("cid-other").isEmpty());
    }

    /**
     * Inserts a status-1 customer plus a mobile contact record with a fixed number, so every
     * customer added this way conflicts with the others.
     */
    private void addCustomer(String cid, String name) {
        Customer customer = new Customer();
        customer.setCid(cid);
        customer.setTruename(name);
        customer.setStatus((byte) 1);
        CustomerHelper.getInstance().insertByLocal(customer);
        CustomerExtendHelper.getInstance().insertByLocal(CustomerExtendHelper.getInstance()
                .generateCustomerExtend(ContactType.TYPE_MOBILE, "13800000001", cid));
    }
}
