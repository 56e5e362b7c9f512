/*
 * Adds a customer the way a user does. The add screen searches as the phone is typed and lists an
 * existing customer for a full matching number. For a new number it requires a name before saving,
 * takes extra contact rows whose type comes from ChooseContactTypeActivity, and uploads the
 * result. chooseContactType is the shared helper for that round trip and is also used by
 * EditCustomerRulesTest.
 */
package com.torvotra.broker.ui.customer;

import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerList;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerTab;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.rows;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** A customer added from the customers tab: phone typed, matches shown, name and contact types; saved and uploaded. */
public class AddCustomerJobTest extends JobHost {

    @Test
    public void aNewPhoneWithNameAndEmailIsSavedUploadedAndComesBackFromTheServer() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        runStartedServices();
        View tab = customerTab(main);
        tab.findViewById(R.id.title_right_layout).performClick();
        AddCustomerActivity add = open(AddCustomerActivity.class);
        // Ten digits are one short of a full phone, so no match list is shown yet; eleven digits
        // of a stored customer show that customer.
        type(add, R.id.add_customer_et_search, "1390000000");
        assertEquals(View.INVISIBLE, add.findViewById(R.id.add_customer_fragment_container).getVisibility());
        type(add, R.id.add_customer_et_search, "13900000001");
        settle();
        assertEquals("张三 13900000001", texts(add.findViewById(R.id.item_customer_list)));

        type(add, R.id.add_customer_et_search, "13700000007");
        settle();
        click(add, R.id.add_customer_btn_next);
        assertEquals("客户姓名不能为空", toastDialogText());
        type(add, R.id.add_customer_et_customer_name, "李四");
        click(add, R.id.view_customer_extend_edit_button);
        chooseContactType(add, "邮箱");
        // Row 0 of the extra list holds the phone typed above, so the row just added by the chosen
        // type is child 1.
        ViewGroup extendList = (ViewGroup) add.findViewById(R.id.view_customer_extend_edit_list_container);
        ((EditText) extendList.getChildAt(1).findViewById(R.id.view_customer_extend_item_edit_value)).setText("lisi@example.com");
        assertEquals("手机 13700000007 邮箱 lisi@example.com", texts(extendList));
        click(add, R.id.add_customer_btn_next);
        assertTrue(add.isFinishing());
        runStartedServices();
        // Runs the upload that the save started. Rows stay sorted by initial, so 李四 falls between
        // 陈七 and 张三.
        assertEquals("C 陈七 未注册|L 李四 未注册|Z 张三 我的客户|", rows(customerList(tab)));

        MainActivity again = login("13800000001", "kb2016a"); // a new login downloads every customer from the server
        runStartedServices();
        assertEquals("C 陈七 未注册|L 李四 未注册|Z 张三 我的客户|", rows(customerList(customerTab(again))));
    }

    /** Picks a contact type on the screen the activity started for it and brings the choice back. */
    static void chooseContactType(Activity from, String typeName) throws InterruptedException {
        // Builds the chooser from the very intent the activity started, so the result is matched
        // to its request. Every row whose texts equal typeName is clicked, with its position also
        // passed as the id. If no row matches, the chooser's result code and intent are passed
        // back as they stand. receiveResult then delivers them to from as the answer to request.
        Intent request = awaitStarted(ChooseContactTypeActivity.class);
        ChooseContactTypeActivity choose = Robolectric.buildActivity(ChooseContactTypeActivity.class, request).setup().get();
        ListView types = (ListView) choose.findViewById(R.id.lv_choose_contact_type_list);
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (texts(types.getAdapter().getView(i, null, types)).equals(typeName)) {
                types.performItemClick(null, i, i);
            }
        }
        ShadowActivity chosen = shadowOf(choose);
        shadowOf(from).receiveResult(request, chosen.getResultCode(), chosen.getResultIntent());
    }
}
