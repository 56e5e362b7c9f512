/*
 * Keeps the phone numbers and emails attached to customers, one row per value keyed by customer
 * cid, and tracks each row's sync state in a status byte. Local inserts and edits write 2; local
 * deletes write 0 and keep the row; the server-side and clear methods write or remove rows
 * directly. Rows can be built from a phone contact, checked for a mobile number owned by several
 * customers, and moved from a duplicate customer onto a main one during a merge. CustomerHelper
 * drives the conflict and merge flow and reuses the single instance returned by getInstance.
 */
package com.torvotra.broker.db.dbhelper;

import com.torvotra.broker.app.App;
import com.torvotra.broker.bean.Contact;
import com.torvotra.broker.bean.ContactType;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dao.CustomerExtendDao;
import com.torvotra.broker.db.dao.DaoMaster;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.CustomerExtend;
import com.torvotra.broker.util.DateUtil;
import com.torvotra.broker.util.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomerExtendHelper {
    private static CustomerExtendHelper instance;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private CustomerExtendDao mDao;

    private CustomerExtendHelper() {
        mDaoMaster = DbManager.getDaoMaster(App.getApp().getApplicationContext());
        mDaoSession = DbManager.getDaoSession(App.getApp().getApplicationContext());
        mDao = DbManager.getDaoSession(App.getApp().getApplicationContext())
                .getCustomerExtendDao();
    }

    /**
     * Lazily creates the one instance while locking on CustomerHelper.class, the same lock that
     * CustomerHelper.getInstance takes.
     */
    public static CustomerExtendHelper getInstance() {
        synchronized (CustomerHelper.class) {
            if (instance == null) {
                instance = new CustomerExtendHelper();
            }
        }
        return instance;
    }

    /**
     * 本地新增
     */
    public long insertByLocal(CustomerExtend extend) {
        // Status 2 marks the row as written locally; the value returned is the new row id from the
        // DAO.
        extend.setStatus((byte) 2);
        return mDao.insert(extend);
    }

    /**
     * 本地批量新增
     */
    public void insertByLocal(List<CustomerExtend> extendList) {
        for (CustomerExtend extend : extendList) {
            // Every row is stamped before the single transaction, so the whole batch is inserted
            // as locally changed.
            extend.setStatus((byte) 2);
        }
        mDao.insertInTx(extendList);
    }

    /**
     * 本地更新
     */
    public void updateByLocal(CustomerExtend extend) {
        // When isPersistence is false, nothing is written and the caller gets no signal.
        if (!extend.isPersistence()) {
            return;//脏数据，不能更新
        }
        extend.setStatus((byte) 2);//状态调整为 本地修改过
        mDao.update(extend);
    }

    /**
     * 本地删除（标记为删除状态）
     */
    public void deleteByLocal(CustomerExtend extend) {
        if (!extend.isPersistence()) {
            return;//脏数据，不能更新
        }

        // This is a soft delete: the row stays in the table with status 0. deleteByServId,
        // deleteByCeid and deleteByCid are the methods that actually remove rows.
        extend.setStatus((byte) 0);//状态调整为 本地删除
        mDao.update(extend);
    }

    /**
     * 本地批量删除
     */
    public void deleteByLocal(List<CustomerExtend> customerExtendList) {
        if (customerExtendList == null || customerExtendList.isEmpty()) {
            return;
        }
        // Each row goes through the single-row deleteByLocal, so non-persistent rows in the list
        // are skipped one at a time.
        for (CustomerExtend extend : customerExtendList) {
            deleteByLocal(extend);
        }
    }

    public List<CustomerExtend> getAllCustomerExtendList() {
        return mDao.loadAll();
    }

    public List<CustomerExtend> generateCustomerExtendList(Contact contact, Customer customer) {
        return generateCustomerExtendList(contact, customer.getCid());
    }

    public List<CustomerExtend> generateCustomerExtendList(Contact contact,
                                                           String cid) {
        // Returns null, not an empty list, when cid is blank or contact is null, so callers must
        // handle both.
        if (StringUtil.isTrimEmpty(cid) || contact == null) {
            return null;
        }
        List<CustomerExtend> list = new ArrayList<CustomerExtend>();
        if (!StringUtil.isTrimEmpty(contact.getPhoneNumbers())) {
            String[] phones = contact.getPhoneNumbers().split(",");
            for (String phoneNum : phones) {
                CustomerExtend extend = generateCustomerExtend(
                        ContactType.TYPE_MOBILE, phoneNum, cid);

                list.add(extend);
            }
        }
        if (!StringUtil.isTrimEmpty(contact.getEmail())) {
            String[] emails = contact.getEmail().split(",");
            for (String e : emails) {
                CustomerExtend extend = generateCustomerExtend(
                        ContactType.TYPE_EMAIL, e, cid);
                list.add(extend);
            }
        }
        return list;
    }

    public CustomerExtend generateCustomerExtend(byte type, String value,
                                                 String cid) {
        CustomerExtend extend = new CustomerExtend();
        extend.setCid(cid);
        extend.setType(type);
        extend.setValue(value);
        // Every built row gets a fresh bappceid, the current create_time and status 2, but it is
        // not saved; callers pass it to insertByLocal.
        extend.setBappceid(StringUtil.generateID());
        extend.setFromwhichsys(1010);
        extend.setCreate_time(DateUtil.toNowDateString());
        extend.setStatus((byte) 2);
        return extend;
    }

    public CustomerExtend generateCustomerExtend(ContactType type, String value,
                                                 String cid) {
        return generateCustomerExtend(type.getType(), value, cid);
    }

    /**
     * 判断此字符串中的号码是否已导入到客户
     */
    public boolean isImportToCustomer(String phoneNumbers) {
        if (!StringUtil.isTrimEmpty(phoneNumbers)) {
            // Returns true at the first number that has any mobile row, including rows whose
            // status marks them deleted, since the query does not filter on status.
            String[] phoneNums = phoneNumbers.split(",");
            for (String phoneNum : phoneNums) {
                List<CustomerExtend> list = getExtendByMobileType(phoneNum);
                if (list != null && !list.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<CustomerExtend> getExtendByMobileType(String phoneNum) {
        // Blank input returns null without running a query; otherwise the match on value is exact,
        // so " 138" and "138" count as different numbers.
        return !StringUtil.isTrimEmpty(phoneNum) ? mDao.queryBuilder()
                .where(CustomerExtendDao.Properties.Type.eq(ContactType.TYPE_MOBILE.getType()),
                        CustomerExtendDao.Properties.Value.eq(phoneNum)).list() : null;
    }

    public CustomerExtend getExtendById(Long id) {
        List<CustomerExtend> extendList = mDao.queryBuilder()
                .where(CustomerExtendDao.Properties.Id.eq(id)).list();
        return extendList != null && extendList.size() > 0 ? extendList.get(0) : null;
    }

    /**
     * 此extend是否与数据库一致
     */
    public boolean isSameByCompareToDb(CustomerExtend extend) {
        // Returns false for a null or non-persistent row, or one no longer stored; otherwise the
        // answer comes from CustomerExtend.equals against a fresh load by id.
        if (extend != null && extend.isPersistence()) {
            CustomerExtend persistenceExtend = getInstance().getExtendById(extend.getId());
            if (persistenceExtend != null) {
                return persistenceExtend.equals(extend);
            }
        }
        return false;
    }

    public boolean isConflict(CustomerExtend extend) {
        if (extend != null) {
            List<CustomerExtend> dbCustomerExtends = getExtendByMobileType(extend.getValue());
            if (dbCustomerExtends != null && !dbCustomerExtends.isEmpty()) {
                for (CustomerExtend dbExtend : dbCustomerExtends) {
                    // Deleted rows never conflict. A live row for the same number conflicts only
                    // if its bappceid differs, so the passed row itself is not counted. Example:
                    // live rows A and B both hold 138, so isConflict(A) is true because B's
                    // bappceid differs.
                    if (dbExtend.isDeleted()) {
                        continue;
                    }
                    if (!dbExtend.getBappceid().equals(extend.getBappceid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public Map<String, Set<String>> checkConflict() {
        List<CustomerExtend> allExtendList = getAllCustomerExtendList();
        if (allExtendList == null || allExtendList.isEmpty()) {
            return null;
        }
        //号码与cid集合的map
        Map<String, Set<String>> phoneNumExtendCustomerList = new HashMap<String, Set<String>>();
        // Builds a map from number to the set of cids, using live mobile rows only. A number held
        // by one customer still appears with a one-element set, and CustomerHelper.checkConflict
        // drops those entries. An empty table yields null.
        for (CustomerExtend extend : allExtendList) {
            if (ContactType.isMobile(extend.getType()) && !extend.isDeleted()) {
                Set<String> set = phoneNumExtendCustomerList.get(extend
                        .getValue());
                if (set == null) {
                    set = new HashSet<String>();
                    phoneNumExtendCustomerList.put(extend.getValue(), set);
                }
                set.add(extend.getCid());
            }
        }
        return phoneNumExtendCustomerList;
    }

    /**
     * 所有 手机号码
     */
    public Set<String> getAllPhoneNumbers() {
        List<CustomerExtend> allExtendList = getAllCustomerExtendList();
        if (allExtendList == null || allExtendList.isEmpty()) {
            return null;
        }
        Set<String> allPhoneNumbers = new HashSet<String>();
        for (CustomerExtend extend : allExtendList) {
            // Unlike checkConflict, this includes deleted mobile rows.
            if (ContactType.isMobile(extend.getType())) {
                allPhoneNumbers.add(extend.getValue());
            }
        }
        return allPhoneNumbers;
    }

    public void insertExtendsByServer(List<CustomerExtend> customerExtends) {
        // Server rows are written as given, replacing existing rows with the same key; their
        // status is left unchanged here.
        mDao.insertOrReplaceInTx(customerExtends);
    }

    public void clearAllData() {
        // Removes every row outright, with no soft-delete marking.
        mDao.deleteAll();
    }

    public CustomerExtend findExtendByServId(long id) {
        List<CustomerExtend> extendList = mDao.queryBuilder()
                .where(CustomerExtendDao.Properties.Server_auto_id.eq(id)).list();
        return extendList != null && extendList.size() > 0 ? extendList.get(0) : null;
    }

    /**
     * 插入或替换
     */
    public void insertOrUpdate(CustomerExtend extend) {
        mDao.insertOrReplace(extend);
    }

    /**
     * 根据服务编号删除
     */
    public void deleteByServId(String id) {
        // Unlike deleteByLocal, these deletes remove rows physically in one transaction, and only
        // when the query found any.
        QueryBuilder<CustomerExtend> qb = mDao.queryBuilder();
        qb.where(CustomerExtendDao.Properties.Server_auto_id.eq(id));
        List<CustomerExtend> list = qb.list();
        if (list != null && list.size() > 0) {
            mDao.deleteInTx(list);
        }
    }

    /**
     * 根据bappceid删除
     */
    public void deleteByCeid(String bappceid) {
        QueryBuilder<CustomerExtend> qb = mDao.queryBuilder();
        qb.where(CustomerExtendDao.Properties.Bappceid.eq(bappceid));
        List<CustomerExtend> list = qb.list();
        if (list != null && list.size() > 0) {
            mDao.deleteInTx(list);
        }
    }

    /**
     * 根据客户cid删除
     */
    public void deleteByCid(String cid) {
        QueryBuilder<CustomerExtend> qb = mDao.queryBuilder();
        qb.where(CustomerExtendDao.Properties.Cid.eq(cid));
        List<CustomerExtend> list = qb.list();
        if (list != null && list.size() > 0) {
            mDao.deleteInTx(list);
        }
    }

    public void mergeConflict(String phoneNum, Customer customer, List<CustomerExtend> beMergeExtendList) {
        // Does nothing unless phoneNum passes StringUtil.isPhone, a main customer is given, and
        // the list has rows to merge.
        if (!StringUtil.isPhone(phoneNum) || customer == null || beMergeExtendList == null || beMergeExtendList.isEmpty()) {
            return;
        }
        List<CustomerExtend> mainExtendList = customer.getCustomerExtendList();
        if (mainExtendList == null) {
            mainExtendList = new ArrayList<CustomerExtend>();
        }

        for (CustomerExtend extend : beMergeExtendList) {
            // Each merged row is soft-deleted from its old customer. A copy is made under the main
            // cid only for rows that are valid, that are not a mobile row equal to phoneNum, and
            // that the main customer does not already hold.
            if (!extend.isValid()) {
                deleteByLocal(extend);
                continue;
            }
            if (ContactType.isMobile(extend.getType()) && phoneNum.equals(extend.getValue())) {
                deleteByLocal(extend);
                continue;
            }
            for (CustomerExtend mainExtend : mainExtendList) {
                if (mainExtend.isSame(extend)) {
                    deleteByLocal(extend);
                    break;
                }
            }
            // A row matched by isSame above was already passed to deleteByLocal, which set status
            // 0, so this check keeps that row from being copied.
            if (!extend.isDeleted()) {
                deleteByLocal(extend);
                CustomerExtend copyExtend = CustomerExtend.copyFrom(customer.getCid(), extend);

                insertByLocal(copyExtend);

                // Adding the copy to the main list lets isSame catch later duplicates within this
                // same batch.
                mainExtendList.add(copyExtend);
            }
        }
    }
}
