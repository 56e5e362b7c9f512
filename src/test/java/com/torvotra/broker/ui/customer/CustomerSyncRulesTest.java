/*
 * Three tests of the customer sync under failure, each logging in the same broker first. To make
 * the server unreachable, they point the static App.BASE_URL at port 1 on localhost, run the
 * services the app started, and put the saved URL back straight after, so later steps reach the
 * server again. Results are read from the stored full-download status, the local customer database
 * and the list rows the customer tab renders.
 */
package com.torvotra.broker.ui.customer;

import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerList;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerTab;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;
import com.torvotra.broker.db.dbhelper.CustomerExtendHelper;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.service.BrokerIntentService;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.util.PreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The customer sync the list rests on: a failed full download, a cold start, local changes the server can't take. */
public class CustomerSyncRulesTest extends JobHost {

    @Test
    public void aFailedFullDownloadIsRetriedAndTheEmptyListOffersReloadAndImport() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        String server = App.BASE_URL;
        App.BASE_URL = "http://127.0.0.1:1/broker/"; // the server can't be reached
        runStartedServices();
        App.BASE_URL = server;
        assertEquals(0, PreferencesUtil.getInt(App.SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS, -1)); // not done: the next start downloads again
        View tab = customerTab(main);
        // With nothing downloaded, the customer tab shows its abnormal layer in place of the list.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.fragment_customer_abnormal_layer).getVisibility());

        tab.findViewById(R.id.btn_abnormal_customer_forward).performClick();
        awaitStarted(ImportContactsActivity.class);
        tab.findViewById(R.id.img_abnormal_customer_reload).performClick();
        // The reload button starts BrokerIntentService again; the names of the services that ran
        // must include it.
        assertTrue(runStartedServices().contains("BrokerIntentService"));
        Customer offline = Customer.generateCustomer();
        offline.setTruename("李四");
        CustomerHelper.getInstance().insertByLocal(offline); // added while the server can't be reached
        App.BASE_URL = "http://127.0.0.1:1/broker/";
        // A new MainActivity stands for another app start while the server is still down.
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();
        App.BASE_URL = server;
        assertEquals("李四", CustomerHelper.getInstance().getCustomerByCid(offline.getCid()).getTruename()); // the failed download cleared nothing

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedServices();
        // Status 2 once a start reaches the server: the full download is recorded as done, unlike
        // the 0 above.
        assertEquals(2, PreferencesUtil.getInt(App.SP_KEY_CUSTOMER_FULL_DOWNLOAD_STATUS, -1));
        assertEquals("C 陈七 未注册|Z 张三 我的客户|", rows(customerList(customerTab(restarted))));
    }

    @Test
    public void aRestartedAppListsTheStoredCustomersBeforeTheSyncEnds() throws Exception {
        login("13800000001", "kb2016a");
        runStartedServices();
        CustomerAsyncLoadHelper.getInstance().clear(); // the new process has no list in memory
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Checked right after setup, with no services run, so the rows can only come from the
        // stored customers.
        assertEquals("C 陈七 未注册|Z 张三 我的客户|", rows(customerList(customerTab(restarted))));
    }

    @Test
    public void customersTheServerMarkedConflictingStayLocalAndTheUploadEnds() throws Exception {
        login("13800000001", "kb2016a");
        runStartedServices();
        Customer zhang = CustomerHelper.getInstance().getCustomerByCid("c-1001");
        CustomerExtend phone = zhang.getCustomerExtendList().get(0);
        // One phone extend of c-1001 is flagged as conflicting and saved. Both customers are then
        // updated through updateByLocal before the upload runs.
        phone.setIs_conflict(1);
        CustomerExtendHelper.getInstance().insertOrUpdate(phone);
        CustomerHelper.getInstance().updateByLocal(zhang);
        CustomerHelper.getInstance().updateByLocal(CustomerHelper.getInstance().getCustomerByCid("c-1002"));

        BrokerIntentService.uploadCustomerChangedToServer(RuntimeEnvironment.getApplication());
        runStartedServices();
        // is_web_sync 0: c-1001, which holds the conflicting extend, stays a local change, while
        // c-1002 is marked synced by the same upload.
        assertEquals(0, (int) CustomerHelper.getInstance().getCustomerByCid("c-1001").getIs_web_sync());
        assertEquals(1, (int) CustomerHelper.getInstance().getCustomerByCid("c-1002").getIs_web_sync());
    }
}
