/*
 * Runs the contact import end to end. PhoneBook is registered under the contacts authority and
 * serves PHONE_BOOK. The test logs in, opens the import screen from the add-customer screen,
 * selects and imports the contacts not yet added, then resolves the duplicate they create through
 * the customer tab's conflict banner. PhoneBook answers both the contacts listing and the
 * per-contact phone and e-mail queries from the one array, so editing a row changes both.
 * customerTab, rows, texts and customerList come from CustomerListJobTest; login, open, click,
 * type, settle and runStartedServices come from JobHost.
 */
package com.torvotra.broker.ui.customer;

import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerList;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.customerTab;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.rows;
import static com.torvotra.broker.ui.customer.CustomerListJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The phone book imported as customers from the add-customer screen; the duplicates merged from the conflict banner. */
public class ImportContactsJobTest extends JobHost {

    /** The phone book: id, name, label, bucket, phone, e-mail. */
    static final String[][] PHONE_BOOK = {{"1", "张三丰", "Z", "26", "13900000001", ""},
            {"2", "王五", "W", "23", "13700000005", "wangwu@example.com"}, {"3", "王五(公司)", "W", "23", "137 0000 0005", ""}};

    @Test
    public void selectedContactsAreImportedAndTheirDuplicateMerged() throws Exception {
        // The provider has to be registered before ImportContactsActivity is opened, since that
        // screen reads the phone book through it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        MainActivity main = login("13800000001", "kb2016a");
        runStartedServices();
        View tab = customerTab(main);
        tab.findViewById(R.id.title_right_layout).performClick();
        click(open(AddCustomerActivity.class), R.id.right_button);
        ImportContactsActivity contacts = open(ImportContactsActivity.class);
        settle();
        ListView list = (ListView) contacts.findViewById(R.id.list_import_contact_listview);
        // Contact 3's spaced number "137 0000 0005" is listed as 13700000005. Only the first row
        // under a label carries the label letter, and 张三丰 is already marked 已添加.
        assertEquals("W 王五 13700000005|王五(公司) 13700000005|Z 张三丰 13900000001 已添加|", rows(list));
        // Searching "00" makes the container invisible; clearing the search brings the full list
        // back before anything is selected.
        type(contacts, R.id.import_contact_search_contact, "00");
        assertEquals(View.INVISIBLE, contacts.findViewById(R.id.import_contact_container).getVisibility());
        type(contacts, R.id.import_contact_search_contact, "");

        click(contacts, R.id.right_button);
        // After the right title button, the add button counts 2: the two rows not yet marked 已添加.
        assertEquals("添加选中(2)", texts(contacts.findViewById(R.id.btn_import_contact_add_selection)));
        click(contacts, R.id.btn_import_contact_add_selection);
        settle();
        assertEquals("W 王五 13700000005 已添加|王五(公司) 13700000005 已添加|Z 张三丰 13900000001 已添加|", rows(list));
        // Runs the work the import started, so the customer tab shows the two new customers next
        // to 陈七 and 张三.
        runStartedServices();
        // A regex is used because \S* lets both imported names carry any suffix without spaces.
        assertTrue(rows(customerList(tab)).matches("C 陈七 未注册\\|W 王五\\S* 未注册\\|王五\\S* 未注册\\|Z 张三 我的客户\\|"));
        // The two imported customers share 13700000005, which shows as one conflict.
        assertEquals("1个冲突", texts(tab.findViewById(R.id.tv_fragment_customer_conflict_prompt)));

        tab.findViewById(R.id.tv_fragment_customer_conflict_prompt).performClick();
        MergeConflictActivity merge = open(MergeConflictActivity.class);
        // Builds the first conflict row straight from the adapter rather than from the laid-out
        // list.
        View item = ((ListView) merge.findViewById(R.id.lv_merge_conflict)).getAdapter().getView(0, null, null);
        RadioGroup keep = (RadioGroup) item.findViewById(R.id.rg_merge_conflict_customers);
        for (int i = 0; i < keep.getChildCount(); i++) {
            // Matches a full-width "（" after 王五, whereas the PHONE_BOOK name uses an ASCII "(".
            if (texts(keep.getChildAt(i)).startsWith("王五（")) {
                keep.check(keep.getChildAt(i).getId());
            }
        }
        item.findViewById(R.id.btn_merge_conflict).performClick();
        // Confirms the merge in the dialog that the merge button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        runStartedServices();
        // After the merge only one W row, named exactly 王五, is left, and the conflict container is
        // gone.
        assertEquals("C 陈七 未注册|W 王五 未注册|Z 张三 我的客户|", rows(customerList(tab)));
        assertEquals(View.GONE, tab.findViewById(R.id.tv_fragment_customer_conflict_container).getVisibility());
    }

    /** Robolectric's contacts provider, holding PHONE_BOOK. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contacts listing gives one row per entry, with the bucket as an Integer and a
            // fixed timestamp of "1".
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, Phone.DISPLAY_NAME,
                        "phonebook_label", "phonebook_bucket", "contact_last_updated_timestamp"});
                for (String[] p : PHONE_BOOK) {
                    c.addRow(new Object[]{p[0], p[1], p[2], Integer.valueOf(p[3]), "1"});
                }
                return c;
            }
            // Every other URI is a data query and gets a single NUMBER column.
            MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER});
            for (String[] p : PHONE_BOOK) {
                // Email.CONTENT_URI reads the e-mail column; any other data URI reads the phone
                // column.
                String value = uri.equals(Email.CONTENT_URI) ? p[5] : p[4];
                // Takes the contact id from the first selection argument and skips empty values,
                // so only contact 2 has an e-mail row.
                if (p[0].equals(args[0]) && !value.isEmpty()) {
                    c.addRow(new Object[]{value});
                }
            }
            return c;
        }

        /**
         * Writes are never served: inserts return null and deletes and updates report 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
