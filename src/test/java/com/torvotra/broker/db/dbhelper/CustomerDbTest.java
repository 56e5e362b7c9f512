/*
 * Robolectric tests of the customer database helpers. importContact builds a customer and its
 * phone extends from a Contact and stores them. rereadFromDb empties the DAO session, so later
 * reads come from the database rather than from entities still in memory. One test checks
 * read-back, unsynced state, phone matching and keyword search through CustomerAsyncLoadHelper.
 * The other builds two customers that share a number, detects the conflict and merges one into the
 * other, follow-up records included.
 */
package com.torvotra.broker.db.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.Contact;
import com.torvotra.broker.bean.CustomerStatus;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.db.model.FollowDone;
import com.torvotra.broker.ui.customer.CustomerAsyncLoadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomerDbTest {

    @Before
    public void clearDb() {
        // The helpers are singletons over one database, so these tables are emptied before each
        // test and counts start at zero.
        CustomerHelper.getInstance().clearAllData();
        FollowDoneHelper.getInstance().clear();
    }

    /** 如 ImportContactHelper.importContact2：由联系人生成客户及其联系方式并存入数据库 */
    static Customer importContact(String name, String phones) {
        Contact contact = new Contact();
        contact.setDisplayName(name);
        // The numbers are comma separated, and each is added to the contact in the order given.
        for (String phone : phones.split(",")) {
            contact.addPhoneNumber(phone);
        }
        Customer customer = contact.toCustomer();
        // The customer is inserted first, then the extends that are built from it.
        CustomerHelper.getInstance().insertByLocal(Arrays.asList(customer));
        CustomerExtendHelper.getInstance().insertByLocal(contact.toCustomerExtendList(customer));
        return customer;
    }

    static void rereadFromDb() {
        // Clearing the session drops its cache of loaded entities, so the next get builds new
        // objects from the stored rows.
        DbManager.getDaoSession(App.getApp()).clear();
    }

    @Test
    public void customerWithExtendsIsSavedReadBackAndSearched() {
        Customer saved = importContact("张三", "13800000001,13900000002");
        importContact("李四", "13700000003");
        rereadFromDb();

        Customer read = CustomerHelper.getInstance().getCustomerByCid(saved.getCid());
        assertEquals("张三", read.getTruename());
        // Locally imported rows are not synced yet, hence 0 here and both customers in the
        // unsynced list.
        assertEquals(0, read.getIs_web_sync().intValue());
        assertEquals("13800000001,13900000002", read.getPhoneNumberStr());
        // Index 1 is the extend for 张三's second number.
        assertEquals(2, read.getCustomerExtendList().get(1).getStatus().intValue());
        assertEquals(2, CustomerHelper.getInstance().getUnSyncCustomers().size());
        // A match on any one of the comma-separated numbers counts as already imported.
        assertTrue(CustomerHelper.getInstance().isImportToCustomer("13600000000,13900000002"));
        assertFalse(CustomerHelper.getInstance().isImportToCustomer("13600000000"));

        CustomerAsyncLoadHelper list = CustomerAsyncLoadHelper.getInstance();
        list.loadAllCustomer(true);
        // INVALID's status value is used as the filter meaning every status, as the variable name
        // says.
        int all = CustomerStatus.INVALID.getStatus();
        assertEquals("张三", list.searchCustomerByStatusAndKeyword("张", all).get(0).getTruename());
        // The search finds 李四 by the phone digits 0003, and the next line expects 03 to match
        // nobody.
        assertEquals("李四", list.searchCustomerByStatusAndKeyword("0003", all).get(0).getTruename());
        assertTrue(list.searchCustomerByStatusAndKeyword("03", all).isEmpty());
        assertEquals(1, CustomerHelper.getInstance().getCustomerByTrueName("四").size());
    }

    @Test
    public void conflictingCustomersAreMergedIntoTheChosenOne() {
        Customer main = importContact("张三", "13800000001,13900000002");
        Customer other = importContact("张先生", "13800000001,13700000003");
        FollowDone done = new FollowDone();
        done.setCid(other.getCid());
        done.setFollow_done_time(new Date());
        done.setIs_web_sync(1);
        FollowDoneHelper.getInstance().insert(done);

        // The shared first number keys the single conflict, and both customers are in its set.
        Map<String, Set<Customer>> conflicts = CustomerHelper.getInstance().checkConflict();
        assertEquals(1, conflicts.size());
        Set<Customer> pair = conflicts.get("13800000001");
        assertEquals(2, pair.size());

        // Merges into main the other customer from the set that shares the given number.
        assertTrue(CustomerHelper.getInstance().mergeConflict("13800000001", main.getCid(), pair));
        rereadFromDb();

        Customer merged = CustomerHelper.getInstance().getCustomerByCid(main.getCid());
        List<String> values = new ArrayList<String>();
        for (CustomerExtend extend : merged.getCustomerExtendList()) {
            values.add(extend.getValue());
        }
        // main's numbers come first, followed by the other customer's new number. The shared
        // number appears only once.
        assertEquals(Arrays.asList("13800000001", "13900000002", "13700000003"), values);
        Customer removed = CustomerHelper.getInstance().getCustomerByCid(other.getCid());
        // The other customer and all its extends stay in the database, marked deleted.
        assertTrue(removed.isDeleted());
        for (CustomerExtend extend : removed.getCustomerExtendList()) {
            assertTrue(extend.isDeleted());
        }
        assertTrue(CustomerHelper.getInstance().checkConflict().isEmpty());
        // The follow-done record moved from the other customer to main.
        assertEquals(1, FollowDoneHelper.getInstance().getFollowDoneListByCid(main.getCid()).size());
        assertTrue(FollowDoneHelper.getInstance().getFollowDoneListByCid(other.getCid()).isEmpty());
    }
}
