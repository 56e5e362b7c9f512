/*
 * Reads the device's address-book contacts from the Android contacts provider into Contact objects
 * and imports chosen contacts as local customers. getSysContacts does the reading; it is
 * synchronized and keeps a static cache keyed by contact id, which getContactByPhoneNumber
 * searches. The background runs started by initLoadSystemContact and asyncLoadSysContacts both go
 * through it. setContactImportStatusChanged(true) empties that cache and makes the next load
 * rebuild every contact, and a finished load sets the flag back to false. Each import method turns
 * a valid contact into a Customer plus CustomerExtend rows, inserts them through the db helpers
 * and marks the contact imported; the set-based methods then reload all customers.
 */
package com.torvotra.broker.ui.customer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.Contact;
import com.torvotra.broker.db.dbhelper.CustomerExtendHelper;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.Zlog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImportContactHelper {
    private static final String TAG = "ImportContactHelper";
    private Context mContext;
    private CustomerHelper mCustomerHelper;
    private CustomerExtendHelper mCustomerExtendHelper;

    private static final boolean DEBUG = true;
    private static ImportContactHelper mInstance;
    /**
     * Static, but created in the constructor, so it stays null until getInstance has run once;
     * setContactImportStatusChanged(true) needs that to have happened.
     */
    private static Map<String, Contact> mSysContactCache;
    @Deprecated
    private static boolean CONTACT_CACHE_IMPORT_STATUS_CHANGED = false;
    /**
     * Set only at the end of a load whose contacts cursor was not null, and cleared by
     * setContactImportStatusChanged(true); initLoadSystemContact reads it to skip a repeat
     * preload.
     */
    private static boolean isLoadSystemContactCompleted = false;

    private ImportContactHelper() {
        mContext = App.getApp();
        mSysContactCache = new HashMap<String, Contact>();
        mCustomerHelper = CustomerHelper.getInstance();
        mCustomerExtendHelper = CustomerExtendHelper.getInstance();
    }

    public static ImportContactHelper getInstance() {
        // The null check and the creation both sit inside the class lock, so threads calling this
        // at the same moment still get one shared instance.
        synchronized (ImportContactHelper.class) {
            if (mInstance == null) {
                mInstance = new ImportContactHelper();
            }
        }
        return mInstance;
    }

    @Deprecated
    public static ImportContactHelper getInstance(Context context) {
        return getInstance();
    }

    /**
     * 预加载手机联系人
     */
    public static void initLoadSystemContact() {
        // The check and the load are not atomic, so two early calls can each queue a load.
        // getSysContacts is synchronized, so those loads run one after another and the later one
        // can reuse the cache.
        if (!isLoadSystemContactCompleted) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // The returned list is dropped; the run matters only because it fills the
                    // cache and sets the completed flag.
                    getInstance().getSysContacts();
                }
            });
        }
    }

    public void asyncLoadSysContacts(final Message replyMsg) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                List<Contact> result = getSysContacts();
                // A reply is sent only when the message has a target Handler; obj holds the
                // List<Contact>, which is empty when the contacts query returned no cursor.
                if (replyMsg != null && replyMsg.getTarget() != null) {
                    replyMsg.obj = result;
                    replyMsg.sendToTarget();
                }
            }
        });
    }

    /**
     * Each call builds a new list, but contacts taken from the cache are the same objects held in
     * the cache, so later loads and imports change them in place.
     */
    public synchronized List<Contact> getSysContacts() {
        List<Contact> ret;
        log("-->getSysContacts() Begin:");

        ret = new ArrayList<Contact>();
        ContentResolver resolver = mContext.getContentResolver();
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Cursor contactCursor = resolver.query(uri, null, null, null, null);
        if (contactCursor == null) {
            Log.e(TAG, "import contact failed");
        } else {
            while (contactCursor.moveToNext()) {

                String id = contactCursor.getString(contactCursor
                        .getColumnIndex(ContactsContract.Contacts._ID));
                // Rows with a blank id are skipped and never cached.
                if (StringUtil.isTrimEmpty(id)) {
                    continue;
                }
                // 获取联系人更新时间戳
                int colIdx = contactCursor.getColumnIndex("contact_last_updated_timestamp");
                // The timestamp column is looked up by name, and an empty value is used when the
                // provider has no such column.
                String lastUpdateTimestamp = (colIdx >= 0) ? contactCursor.getString(colIdx) : "";

                Contact contact;
                // While the flag is set the cache is not consulted, so every row is read again
                // from the provider.
                if (CONTACT_CACHE_IMPORT_STATUS_CHANGED) {
                    log("CONTACT_CACHE_IMPORT_STATUS_CHANGED=true, reSet mSysContactCache");
                    contact = new Contact();
                    contact.setContactId(id);

                } else { //从缓存里获取
                    contact = mSysContactCache.get(id);
                    // A cached entry is reused only when notUpdate accepts the current timestamp;
                    // otherwise a fresh Contact is built and later replaces the old one in the
                    // cache.
                    if (contact == null || !contact.notUpdate(lastUpdateTimestamp)) {
                        // 无缓存或已更新
                        contact = new Contact();
                        contact.setContactId(id);

                    } else {
                        // 当联系人已在缓存，重置当前状态直接加入联系人列表
                        contact.setIsImport(isImportContactToCustomer(contact.getPhoneNumbers()));
                        ret.add(contact);
                        continue;
                    }
                }

                // 联系人更新时间戳
                contact.setLastUpdateTimestamp(lastUpdateTimestamp);

                // 获取到的联系人的id，然后根据这个id去电话表和邮箱表里查询出想要的数据
                // 　联系人的电话号码
                Cursor dataCursor = resolver.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.CONTACT_ID + " =? ", new String[]{String.valueOf(id)}, null);
                // Phone rows are matched by CONTACT_ID, with the id passed as a selection
                // argument.
                while (dataCursor.moveToNext()) {
                    contact.addPhoneNumber(dataCursor.getString(dataCursor.getColumnIndex(Phone.NUMBER)));
                }
                dataCursor.close();

                // Validity is checked after phones and before emails, so a contact that fails it
                // skips the email query and is neither returned nor cached.
                if (!contact.isValid()) {
                    continue;
                }

                // 联系人的Email地址
                dataCursor = resolver.query(Email.CONTENT_URI, new String[]{Email.DATA}, Phone.CONTACT_ID + " =? ", new String[]{String.valueOf(id)}, null);
                while (dataCursor.moveToNext()) {

                    contact.addEmail(dataCursor.getString(dataCursor.getColumnIndex(Email.DATA)));
                }
                dataCursor.close();

                // 联系人显示名称
                String displayName = contactCursor.getString(contactCursor.getColumnIndex(Phone.DISPLAY_NAME));
                contact.setDisplayName(displayName);
                contact.setIsImport(isImportContactToCustomer(contact.getPhoneNumbers()));
                // 获取联系人分类名称
                colIdx = contactCursor.getColumnIndex("phonebook_label");
                // Uses the phonebook_label column when the provider has it; otherwise the display
                // name is the sort key.
                contact.setSortKey(colIdx < 0 ? displayName : contactCursor.getString(colIdx));
                // 获取联系人分类关键字
                colIdx = contactCursor.getColumnIndex("phonebook_bucket");
                // Falls back to a bucket of 32 when the phonebook_bucket column is absent.
                contact.setBucket(colIdx < 0 ? 32 : contactCursor.getInt(colIdx));
                //添加联系人
                ret.add(contact);
                mSysContactCache.put(id, contact);
            }
            contactCursor.close();
            // Reached only after a non-null cursor; when the query fails, the flags are left alone
            // so a later call tries again.
            isLoadSystemContactCompleted = true;
            setContactImportStatusChanged(false);//防止需要重新加载联系人，使用缓存
            log("-->getSysContacts() End:");
        }
        return ret;
    }

    private boolean isImportContactToCustomer(String phoneNumbers) {
        // All of the contact's numbers go to CustomerHelper as the single string that
        // getPhoneNumbers returns.
        return mCustomerHelper.isImportToCustomer(phoneNumbers);
    }

    public boolean isImportContactToCustomer(Contact contact) {
        return isImportContactToCustomer(contact.getPhoneNumbers());
    }


    /**
     * Builds every Customer and its CustomerExtend rows first, then does one bulk insert per
     * table, customers first. It returns false only for a null or empty set, and true otherwise
     * even when no contact was valid.
     */
    public boolean importContact2(Set<Contact> contactSet) {
        boolean ret = true;
        log("-->importContact2 Begin: contacts.size=" + (contactSet == null ? 0 : contactSet.size()));

        if (contactSet == null || contactSet.isEmpty()) {
            ret = false;
        } else {
            List<Customer> customerArrayList = new ArrayList<Customer>();
            List<CustomerExtend> customerExtendArrayList = new ArrayList<CustomerExtend>();
            Customer tempCustomer;
            List<CustomerExtend> customerExtendList;
            for (Contact contact : contactSet) {// 遍历所有被选择的联系人
                if (contact != null && contact.isValid()) {
                    tempCustomer = contact.toCustomer();
                    customerArrayList.add(tempCustomer);
                    customerExtendList = contact.toCustomerExtendList(tempCustomer);
                    customerExtendArrayList.addAll(customerExtendList);
                }
            }

            mCustomerHelper.insertByLocal(customerArrayList);
            mCustomerExtendHelper.insertByLocal(customerExtendArrayList);

            // Every contact in the set is marked imported, including any that isValid rejected
            // above.
            for (Contact contact : contactSet) {// 遍历所有被选择的联系人
                contact.setIsImport(true);
            }
            CustomerAsyncLoadHelper.getInstance().loadAllCustomer(true);
            log("-->importContact2 End");
        }

        return ret;
    }

    @Deprecated
    public boolean importContact(Set<Contact> contacts) {
        boolean ret;
        if (contacts == null || contacts.isEmpty()) {
            ret = false;
        } else {
            ret = true;
            for (Contact contact : contacts) {// 遍历所有被选择的联系人
                ret |= importContact(contact);
            }
            CustomerAsyncLoadHelper.getInstance().loadAllCustomer(true);
        }

        return ret;
    }

    public void importContact(final Message message, final Set<Contact> contacts) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // Runs the batch import off the calling thread; the reply's obj is the Boolean
                // result.
                boolean result = importContact2(contacts);
                if (message != null && message.getTarget() != null) {
                    message.obj = result;
                    message.sendToTarget();
                }
            }
        });
    }

    /**
     * Needs at least one CustomerExtend row. It inserts those rows one at a time before the
     * customer, which is the reverse of importContact2's order, and it does not reload customers.
     */
    public boolean importContact(Contact contact) {
        boolean ret = true;
        if (contact == null || !contact.isValid()) {
            ret = false;
        } else {
            Customer customer = contact.toCustomer();
            List<CustomerExtend> customerExtendList = contact.toCustomerExtendList(customer);
            if (customerExtendList == null || customerExtendList.isEmpty()) {
                ret = false;
            } else {
                for (CustomerExtend customerExtend : customerExtendList) {
                    mCustomerExtendHelper.insertByLocal(customerExtend);
                }

                mCustomerHelper.insertByLocal(customer);
                contact.setIsImport(true);
            }
        }

        return ret;
    }

    private void removeContactFromCache(String contactId) {
        mSysContactCache.remove(contactId);
    }

    public static void setContactImportStatusChanged(boolean changed) {
        CONTACT_CACHE_IMPORT_STATUS_CHANGED = changed;
        // Passing false only clears the flag and keeps the cache; true also empties the cache and
        // marks the system contacts as not loaded.
        if (CONTACT_CACHE_IMPORT_STATUS_CHANGED) {
            mSysContactCache.clear();
            isLoadSystemContactCompleted = false;
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Zlog.e(TAG, msg);
        }
    }

    /**
     * Scans the cache and returns the first contact whose numbers string contains the given text,
     * as a substring. For example "1234" matches a contact holding "01234". Because HashMap order
     * is unspecified, the contact returned among several matches is not fixed. It returns null
     * when nothing matches or the cache is empty.
     */
    public Contact getContactByPhoneNumber(String customerPhone) {
        Contact contact = null;
        Set<Map.Entry<String, Contact>> set = mSysContactCache.entrySet();
        for (Map.Entry<String, Contact> entry : set) {
            contact = entry.getValue();
            if (contact.getPhoneNumbers().contains(customerPhone)) {
                return contact;
            }
        }
        return null;
    }
}
