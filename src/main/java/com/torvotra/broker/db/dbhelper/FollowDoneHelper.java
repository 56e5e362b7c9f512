/*
 * Reads and writes FollowDone rows through a greenDAO FollowDoneDao, kept on one lazily created
 * shared instance returned by getInstance. A row is soft-deleted by setting Status to -1 with
 * Is_web_sync 0, so the list, search and count queries keep only rows with Status above -1. Once
 * such a row has Is_web_sync 1, getDeleted finds it and removeDeletedDone removes it from the
 * table. Rows of the current bid with Is_web_sync 0 are what getUnSyncFollowDone returns. The
 * paged list and search methods also fill each row's true name from CustomerHelper, falling back
 * to the row's phone.
 */
package com.torvotra.broker.db.dbhelper;

import android.content.Context;
import android.text.TextUtils;

import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dao.DaoMaster;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.dao.FollowDoneDao;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.FollowDone;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class FollowDoneHelper {
    /**
     * Taken from DbManager's session in the constructor; every query and write in this class goes
     * through it.
     */
    private FollowDoneDao dao;
    private static FollowDoneHelper instance;
    /**
     * Set by getInstance right after construction, not by the constructor.
     */
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private FollowDoneHelper() {
        dao = DbManager.getDaoSession(App.getApp().getApplicationContext())
                .getFollowDoneDao();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the session and master
     * fields are filled only on that first call, after the constructor has already fetched the
     * DAO.
     */
    public static synchronized FollowDoneHelper getInstance() {
        if (instance == null) {
            instance = new FollowDoneHelper();
            instance.mDaoSession = DbManager.getDaoSession(App.getApp().getApplicationContext());
            instance.mDaoMaster = DbManager.getDaoMaster(App.getApp().getApplicationContext());
        }
        return instance;
    }

    public long getCount() {
        String bid = UserInfoHelper.getBid();
        // With a null or empty bid the result is 0 and no query runs; otherwise it counts this
        // bid's rows that are not soft-deleted (Status above -1), the two conditions being ANDed.
        if (TextUtils.isEmpty(bid)) {
            return 0;
        }
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowDoneDao.Properties.B_userid.eq(bid), FollowDoneDao.Properties.Status.gt(-1));
        return queryBuilder.count();
    }

    public long insert(FollowDone done) {
        // Returns the row ID greenDAO assigns to the new row.
        return dao.insert(done);
    }

    public void update(FollowDone done){
        dao.update(done);
    }

    /**
     * Returns the first row whose server id matches, or null when none does; the query has no
     * ordering, so if several rows share the id, this code does not fix which one comes back.
     */
    public FollowDone queryByServerId(String server_followdown_id) {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowDoneDao.Properties.Server_followdone_id.eq(server_followdown_id));
        List<FollowDone> list = queryBuilder.list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same first-match-or-null lookup, by the local Bapp_fdone_id.
     */
    public FollowDone queryByFdoneId(String bapp_fdone_id) {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowDoneDao.Properties.Bapp_fdone_id.eq(bapp_fdone_id));
        List<FollowDone> list = queryBuilder.list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same lookup by the primary key, returning null for an unknown id.
     */
    public FollowDone queryById(long id) {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowDoneDao.Properties.Id.eq(id));
        List<FollowDone> list = queryBuilder.list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Rows of the current bid still marked unsynced (Is_web_sync 0); Status is not filtered, so
     * soft-deleted rows waiting to be synced are included.
     */
    public List<FollowDone> getUnSyncFollowDone() {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowDoneDao.Properties.B_userid.eq(UserInfoHelper.getBid()));
        queryBuilder.where(FollowDoneDao.Properties.Is_web_sync.eq(0));
        return queryBuilder.list();
    }

    /**
     * 获取客户轨迹列表
     *
     * @param context
     * @param limit
     * @param offset
     * @return
     */
    public List<FollowDone> getFollowDoneList(Context context, int limit, int offset) {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        // One page of rows that are not soft-deleted, newest Follow_done_time first; for example
        // limit 20 and offset 40 returns the 41st to 60th rows. Unlike getCount, rows of every bid
        // are included.
        queryBuilder.limit(limit).offset(offset);
        queryBuilder.where(FollowDoneDao.Properties.Status.gt(-1));
        queryBuilder.orderDesc(FollowDoneDao.Properties.Follow_done_time);
        List<FollowDone> followDoneList = queryBuilder.list();
        Customer customer;
        int size = followDoneList.size();
        // Each row costs one customer lookup by its cid; a row whose cid matches no customer shows
        // its phone as its true name.
        for (int i = 0; i < size; i++) {
            FollowDone followDone = followDoneList.get(i);
            customer = CustomerHelper.getInstance().getCustomerByCid(followDone.getCid());
            if (customer != null) {
                followDone.setTruename(customer.getTruename());
            } else {
                followDone.setTruename(followDone.getPhone());
            }
        }
        return followDoneList;
    }

    /**
     * 清空客户轨迹的数据
     */
    public void clear() {
        dao.deleteAll();
    }

    /**
     * 它会在客户姓名和客户轨迹的文本上进行搜索
     *
     * @param keyword
     * @param context
     * @return
     */
    public List<FollowDone> searchFollowDone(String keyword, Context context) {
        // The keyword is first matched against customer names so that records can be found by the
        // customer's name even when their own text does not contain it.
        List<Customer> customers = CustomerHelper.getInstance().getCustomerByTrueName(keyword);
        int customerSize = (customers == null ? 0 : customers.size());
        List<String> cids = null;
        if (customerSize > 0) {
            cids = new ArrayList<String>(customerSize);
            for (int i = 0; i < customerSize; i++) {
                cids.add(customers.get(i).getCid());
            }
        }
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        // For example, if the keyword matches customers c1 and c2, a row is kept when its Status
        // is above -1 and its Content or Phone contains the keyword or its cid is c1 or c2; when
        // no customer matches, the cid test is left out.
        if (cids != null && cids.size() > 0) {
            queryBuilder.where(FollowDoneDao.Properties.Status.gt(-1),
                    queryBuilder.or(FollowDoneDao.Properties.Content.like("%" + keyword + "%"),
                            FollowDoneDao.Properties.Phone.like("%" + keyword + "%"),
                            FollowDoneDao.Properties.Cid.in(cids)));
        } else {
            queryBuilder.where(FollowDoneDao.Properties.Status.gt(-1),
                    queryBuilder.or(FollowDoneDao.Properties.Content.like("%" + keyword + "%"),
                            FollowDoneDao.Properties.Phone.like("%" + keyword + "%")));
        }
        queryBuilder.orderDesc(FollowDoneDao.Properties.Follow_done_time);
        List<FollowDone> followDoneList = queryBuilder.list();
        Customer customer;
        int size = followDoneList.size();
        // Same true-name fill as the paged list: customer name when found, phone otherwise.
        for (int i = 0; i < size; i++) {
            FollowDone followDone = followDoneList.get(i);
            customer = CustomerHelper.getInstance().getCustomerByCid(followDone.getCid());
            if (customer != null) {
                followDone.setTruename(customer.getTruename());
            } else {
                followDone.setTruename(followDone.getPhone());
            }
        }
        return followDoneList;
    }

    /**
     * Counts every row of the cid, soft-deleted ones included.
     */
    public long getCountByCid(String cid) {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowDoneDao.Properties.Cid.eq(cid));
        return queryBuilder.count();
    }

    /**
     * 寻找某个客户的客户轨迹列表
     *
     * @param context
     * @param limit   每次取的数量, 如果为0则表示所有
     * @param offset  取数据的偏移量, 从0开始
     * @param cid     客户编码
     * @return
     */
    public List<FollowDone> getFollowDoneListByCid(Context context, int limit, int offset, String cid) {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        // A limit of 0 or less fetches all of the customer's rows, and offset is then not applied.
        if (limit > 0) {
            queryBuilder.limit(limit).offset(offset);
        }
        queryBuilder.where(FollowDoneDao.Properties.Cid.eq(cid), FollowDoneDao.Properties.Status.gt(-1));
        queryBuilder.orderDesc(FollowDoneDao.Properties.Follow_done_time);
        List<FollowDone> followDoneList = queryBuilder.list();
        Customer customer;
        int size = followDoneList.size();
        for (int i = 0; i < size; i++) {
            FollowDone followDone = followDoneList.get(i);
            customer = CustomerHelper.getInstance().getCustomerByCid(followDone.getCid());
            if (customer != null) {
                followDone.setTruename(customer.getTruename());
            } else {
                followDone.setTruename(followDone.getPhone());
            }
        }
        return followDoneList;
    }

    /**
     * Same filter and order as the paged variant, but unpaged and without filling true names.
     */
    public List<FollowDone> getFollowDoneListByCid(String cid) {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowDoneDao.Properties.Cid.eq(cid), FollowDoneDao.Properties.Status.gt(-1));
        queryBuilder.orderDesc(FollowDoneDao.Properties.Follow_done_time);
        List<FollowDone> fdonelist = queryBuilder.list();
        return fdonelist;
    }

    /**
     * 插入多条记录到数据库里，使用事务
     *
     * @param alist
     */
    public void insertTx(List<FollowDone> alist) {
        // Passing true makes greenDAO write each generated primary key back into the entities of
        // the list.
        dao.insertInTx(alist, true);
    }

    /**
     * 从数据库里更新多条记录，使用事务
     *
     * @param list
     */
    public void updateTx(List<FollowDone> list) {
        dao.updateInTx(list);
    }

    public void removeByList(List<FollowDone> deletes) {
        dao.deleteInTx(deletes);
    }

    public List<FollowDone> getDeleted() {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        // Soft-deleted rows whose deletion has already been synced, and which may therefore be
        // removed for good.
        queryBuilder.where(FollowDoneDao.Properties.Status.eq(-1), FollowDoneDao.Properties.Is_web_sync.eq(1));
        List<FollowDone> followdones = queryBuilder.list();
        return followdones;
    }

    public void removeDeletedDone() {
        List<FollowDone> deleted = getDeleted();
        // Nothing is deleted when no such row exists.
        if (deleted == null || deleted.size() <= 0) {
            return;
        }
        removeByList(deleted);
    }

    /**
     * 设置用户的客户轨迹全部删除
     *
     * @param cid String 客户的id
     */
    public void setDeletedByCid(String cid) {
        // Marks every row of the cid, whatever its current status, as deleted and unsynced, then
        // writes them in one transaction; the rows stay in the table until getDeleted picks them
        // up after sync.
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowDoneDao.Properties.Cid.eq(cid));
        List<FollowDone> alist = queryBuilder.list();
        int size = (alist == null ? 0 : alist.size());
        FollowDone done;
        for (int i = 0; i < size; i++) {
            done = alist.get(i);
            done.setStatus(-1);
            done.setIs_web_sync(0);
        }
        updateTx(alist);
    }

    /**
     * @return FollowDone 获取最近创建的一条客户轨迹数据
     */
    public FollowDone getLastFollowdone() {
        QueryBuilder<FollowDone> queryBuilder = dao.queryBuilder();
        // Loads the whole table newest Create_time first and returns the first row, or null on an
        // empty table; soft-deleted rows are not excluded.
        queryBuilder.orderDesc(FollowDoneDao.Properties.Create_time);
        List<FollowDone> alist = queryBuilder.list();
        if (alist != null && alist.size() > 0) {
            return alist.get(0);
        }
        return null;
    }
}
