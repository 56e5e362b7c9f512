/*
 * Manages customer rows and records which ones still need sending to the web. Local inserts,
 * updates and soft deletes set Is_web_sync to 0, getUnSyncCustomers lists those rows, and
 * insertOrUpdateByServer writes 1. In the conflict flow, checkConflict turns
 * CustomerExtendHelper's number-to-cid map into number-to-customer sets for numbers held by two or
 * more customers. mergeConflict then folds every other customer in a set into the chosen one,
 * moving contact rows and follow-ups before soft-deleting the others.
 */
package com.torvotra.broker.db.dbhelper;

import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.bean.Contact;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dao.CustomerDao;
import com.torvotra.broker.db.dao.DaoMaster;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.ui.customer.CustomerAsyncLoadHelper;
import com.torvotra.broker.ui.followup.FollowSync;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomerHelper {
    private static CustomerHelper instance;
    private DaoMaster mDaoMaster;
    private CustomerDao mDao;
    private DaoSession mDaoSession;
    private CustomerExtendHelper mCustomerExtendHelper;

    private CustomerHelper() {
        mDaoMaster = DbManager.getDaoMaster(App.getApp().getApplicationContext());
        mDao = DbManager.getDaoSession(App.getApp().getApplicationContext()).getCustomerDao();
        mDaoSession = DbManager.getDaoSession(App.getApp().getApplicationContext());
        mCustomerExtendHelper = CustomerExtendHelper.getInstance();
    }

    public static CustomerHelper getInstance() {
        synchronized (CustomerHelper.class) {
            if (instance == null) {
                instance = new CustomerHelper();
            }
        }
        return instance;
    }

    public List<Customer> getAllCustomerList() {
        return mDao.loadAll();
    }

    public Customer getCustomerByCid(String cid) {
        List<Customer> users = mDao.queryBuilder().where(CustomerDao.Properties.Cid.eq(cid)).list();
        return users != null && users.size() > 0 ? users.get(0) : null;
    }

    public Customer getCustomerById(long id) {
        List<Customer> customers = mDao.queryBuilder().where(CustomerDao.Properties.Id.eq(id)).list();
        return customers != null && customers.size() > 0 ? customers.get(0) : null;
    }

    /**
     * 根据手机通讯录信息产生客户
     */
    public Customer generateCustomer(Contact contact) {
        // Builds an unsaved customer with a new cid, the current user's bid and is_bapp_sync 0;
        // callers must still call insertByLocal.
        Customer customer = new Customer();
        customer.setTruename(contact.getDisplayName());
        customer.setCid(StringUtil.generateCID());
        customer.setCreate_time(DateUtil.toNowDateString());
        customer.setBid(UserInfoHelper.getBid());
        customer.setIs_bapp_sync((byte) 0);
        customer.setFromwhichsys(1010);
        return customer;
    }

    /**
     * 判断此字符串是否已导入到客户
     */
    public boolean isImportToCustomer(String phoneNumbers) {

        return mCustomerExtendHelper.isImportToCustomer(phoneNumbers);
    }

    /**
     * 本地新增
     */
    public long insertByLocal(Customer customer) {
        customer.setIs_web_sync((byte) 0);
        return mDao.insert(customer);
    }

    /**
     * 本地批量新增
     */
    public void insertByLocal(List<Customer> customerList) {
        for (Customer customer : customerList) {
            customer.setIs_web_sync((byte) 0);
        }
        mDao.insertInTx(customerList);
    }

    /**
     * 本地更新
     */
    public void updateByLocal(Customer customer) {
        customer.setIs_web_sync((byte) 0);
        mDao.update(customer);
    }

    /**
     * 删除客户
     */
    public void deleteByLocal(Customer customer) {
        if (customer.getCustomerStatus().isMyCustomer()) {
            return;//正式客户不能删除
        }
        // Deletion is soft: status 0 and Is_web_sync 0 are set, the customer's contact rows are
        // soft-deleted, and the row stays in the table.
        customer.setStatus((byte) 0);
        customer.setIs_web_sync((byte) 0);

        // CustomerExtendHelper.deleteByLocal returns at once for a null or empty list, so a
        // customer with no contact rows passes through cleanly.
        CustomerExtendHelper.getInstance().deleteByLocal(customer.getCustomerExtendList());

        mDao.update(customer);
    }

    public List<Customer> getUnSyncCustomers() {
        List<Customer> customers = mDao.queryBuilder().where(CustomerDao.Properties.Is_web_sync.eq((byte) 0)).list();
        return customers;
    }

    public void clearAllData() {
        mDao.deleteAll();
        CustomerExtendHelper.getInstance().clearAllData();
        // The reload is started only after both tables have been emptied.
        CustomerAsyncLoadHelper.getInstance().loadAllCustomer(true);//异步读取客户
    }

    public void insertOrUpdateByServer(Customer customer) {
        // Server data is marked synced before writing, so it stays out of getUnSyncCustomers.
        customer.setIs_web_sync((byte) 1);
        mDao.insertOrReplace(customer);
    }

    public void insertCustomersByServer(List<Customer> customerList) {
        // Unlike insertOrUpdateByServer, the batch keeps whatever Is_web_sync value the objects
        // already carry.
        mDao.insertOrReplaceInTx(customerList);
    }

    public void deleteByServer(Customer customer) {
        // Server deletes remove the row outright, without the formal-customer check or soft-delete
        // marking that deleteByLocal applies.
        mDao.delete(customer);
    }

    public void deleteByServerCid(String cid) {
        Customer customer = getCustomerByCid(cid);
        if (customer != null) {
            mDao.delete(customer);
        }
    }

    /**
     * 检查冲突
     */
    public Map<String, Set<Customer>> checkConflict() {
        Map<String, Set<String>> phoneNumExtendCustomerList = mCustomerExtendHelper.checkConflict();
        if (phoneNumExtendCustomerList == null || phoneNumExtendCustomerList.isEmpty()) {
            return null;
        }
        //号码与Customer 的map
        Map<String, Set<Customer>> customerConflictMaps = new HashMap<String, Set<Customer>>();

        //将phoneNumExtendCustomerList中相同值的set<cid>转换为set<Customer>

        for (Map.Entry<String, Set<String>> entry : phoneNumExtendCustomerList
                .entrySet()) {
            Set<String> cidSet = entry.getValue();
            // Numbers held by a single cid are not conflicts. Example: {"138": {c1, c2}, "139":
            // {c1}} gives {"138": {customer c1, customer c2}}. A cid with no customer row is
            // skipped, so a set can end up smaller.
            if (cidSet == null || cidSet.size() <= 1) {
                continue;
            }

            //至少两个以上cid
            Set<Customer> customerSet = new HashSet<Customer>();
            for (String cid : cidSet) {
                Customer customer = getCustomerByCid(cid);
                if (customer != null) {
                    customerSet.add(customer);
                }
            }
            customerConflictMaps.put(entry.getKey(), customerSet);
        }
        return customerConflictMaps;
    }

    public boolean mergeConflict(String phoneNum, String cid, Set<Customer> customerSet) {
        if (!StringUtil.isPhone(phoneNum) || StringUtil.isTrimEmpty(cid) || customerSet == null || customerSet.isEmpty()) {
            return false;
        }
        //cid 对应的客户作为主要的
        Customer mainCustomer = null;
        for (Customer customer : customerSet) {
            if (customer != null && cid.equals(customer.getCid())) {
                mainCustomer = customer;
                // The main customer is removed from the caller's set, so this call changes that
                // set; breaking right after the removal keeps the iterator from being used again.
                customerSet.remove(mainCustomer);
                break;
            }
        }
        // Returns false when cid is not in the set, or when it was the only customer there.
        if (mainCustomer == null || customerSet.isEmpty()) {
            return false;
        }
        //将customerSet中的customer合并到mainCustomer
        for (Customer customer : customerSet) {
            // For each other customer, its contact rows move to the main one, its follow-ups move
            // to the main cid, and then it is soft-deleted; a formal customer skips that last
            // step.
            CustomerExtendHelper.getInstance().mergeConflict(phoneNum, mainCustomer, customer.getCustomerExtendList());
            FollowSync.moveFollowFromCustomerToOther(customer.getCid(), mainCustomer.getCid());
            deleteByLocal(customer);
        }
        // Updating the main customer sets its Is_web_sync to 0, so it is sent again.
        getInstance().updateByLocal(mainCustomer);
        return true;
    }

    /**
     * 根据客户名字进行搜索
     */
    public List<Customer> getCustomerByTrueName(String keyword) {
        QueryBuilder<Customer> qb = mDao.queryBuilder();
        // The keyword is wrapped in % for a contains match; any % or _ inside the keyword also
        // acts as an SQL wildcard.
        qb.where(CustomerDao.Properties.Truename.like("%"+keyword+"%"));
        return qb.list();
    }

    /**
     * 判断数据库是否为空，无客户信息
     */
    public boolean isEmpty() {
        // Loads every row, including soft-deleted ones, just to test whether the table is empty.
        return mDao.loadAll().isEmpty();
    }
}
