package com.torvotra.broker.db.dbhelper;

import android.content.Context;
import android.text.TextUtils;

import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dao.DaoMaster;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.dao.FollowTodoDao;
import com.torvotra.broker.db.model.Customer;
import com.torvotra.broker.db.model.FollowTodo;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class FollowTodoHelper {
    private FollowTodoDao dao;
    private static FollowTodoHelper instance;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private FollowTodoHelper() {
        dao = DbManager.getDaoSession(App.getApp().getApplicationContext())
                .getFollowTodoDao();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the session and master
     * are set only on that first call.
     */
    public static synchronized FollowTodoHelper getInstance() {
        if (instance == null) {
            instance = new FollowTodoHelper();
            instance.mDaoSession = DbManager.getDaoSession(App.getApp().getApplicationContext());
            instance.mDaoMaster = DbManager.getDaoMaster(App.getApp().getApplicationContext());
        }
        return instance;
    }

    public long getCount() {
        String bid = UserInfoHelper.getBid();
        // A null or empty bid gives 0 without a query; otherwise the separate where calls are
        // ANDed, counting the bid's rows that are not soft-deleted.
        if (TextUtils.isEmpty(bid)) {
            return 0;
        }
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowTodoDao.Properties.B_userid.eq(bid));
        queryBuilder.where(FollowTodoDao.Properties.Status.gt(-1));
        return queryBuilder.count();
    }

    public long insert(FollowTodo todo) {
        // Returns the row ID greenDAO assigns to the new row.
        return dao.insert(todo);
    }

    public void update(FollowTodo todo) {
        dao.update(todo);
    }

    /**
     * First row whose server id matches, or null; with no ordering, which of several duplicates
     * comes back is not fixed here.
     */
    public FollowTodo queryByServerId(String server_followtodown_id) {
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowTodoDao.Properties.Server_followtodo_id.eq(server_followtodown_id));
        List<FollowTodo> list = queryBuilder.list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same first-match-or-null lookup, by the local Bapp_ftodo_id.
     */
    public FollowTodo queryByFtodoId(String bapp_ftodo_id) {
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowTodoDao.Properties.Bapp_ftodo_id.eq(bapp_ftodo_id));
        List<FollowTodo> list = queryBuilder.list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same lookup by primary key, null for an unknown id.
     */
    public FollowTodo queryById(long id) {
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowTodoDao.Properties.Id.eq(id));
        List<FollowTodo> list = queryBuilder.list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Current bid's rows with Is_web_sync 0, soft-deleted ones included since Status is not
     * filtered.
     */
    public List<FollowTodo> getUnSyncFollowtodo() {
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowTodoDao.Properties.B_userid.eq(UserInfoHelper.getBid()));
        queryBuilder.where(FollowTodoDao.Properties.Is_web_sync.eq(0));
        return queryBuilder.list();
    }

    public long getUnReadCount() {
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowTodoDao.Properties.B_userid.eq(UserInfoHelper.getBid()));
        queryBuilder.where(FollowTodoDao.Properties.Status.gt(-1));
        queryBuilder.where(FollowTodoDao.Properties.Notice.eq(1));
        return queryBuilder.count();
    }

    /**
     * 获取待办的列表
     *
     * @param limit
     * @param offset
     * @return
     */
    public List<FollowTodo> getFollowTodoList(int limit, int offset) {
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        // One page across all bids, offset counting from 0; limit 10 with offset 10 gives the 11th
        // to 20th rows by Notice_time.
        queryBuilder.limit(limit).offset(offset);
        queryBuilder.where(FollowTodoDao.Properties.Status.gt(-1));
        queryBuilder.orderDesc(FollowTodoDao.Properties.Notice_time);
        return queryBuilder.list();
    }

    /**
     * 设置待办消息已经阅读状态,
     *
     * @param followserverid
     * @param bapp_ftodo_id
     */
    public void setFollowRead(String followserverid, String bapp_ftodo_id) {
        FollowTodo todo;
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        // Limited to the current bid; a non-empty server id is used for the match, otherwise the
        // local id, so with an empty server id and local id "a" the row whose Bapp_ftodo_id is "a"
        // is the one read.
        queryBuilder.where(FollowTodoDao.Properties.B_userid.eq(UserInfoHelper.getBid()));
        if (!TextUtils.isEmpty(followserverid)) {
            queryBuilder.where(FollowTodoDao.Properties.Server_followtodo_id.eq(followserverid));
        } else {
            queryBuilder.where(FollowTodoDao.Properties.Bapp_ftodo_id.eq(bapp_ftodo_id));
        }
        List<FollowTodo> list = queryBuilder.list();
        // Only the first match is changed and written back; with no match nothing is written.
        if (list.size() > 0) {
            todo = list.get(0);
            todo.setNotice(0);
            todo.setIs_web_sync(0);
            update(todo);
        }
    }

    /**
     * 清空全部待办信息
     */
    public void clear() {
        dao.deleteAll();
    }

    /**
     * 它会在客户姓名和执行计划的文本上进行搜索
     *
     * @param keyword
     * @param context
     * @return
     */
    public List<FollowTodo> searchFollowtodo(String keyword, Context context) {
        List<Customer> customers = CustomerHelper.getInstance().getCustomerByTrueName(keyword);
        int customerSize = (customers == null ? 0 : customers.size());
        List<String> cids = null;
        if (customerSize > 0) {
            cids = new ArrayList<String>(customerSize);
            for (int i = 0; i < customerSize; i++) {
                cids.add(customers.get(i).getCid());
            }
        }
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        // A row is kept when its Status is above -1 and its Content or Phone contains the keyword
        // or, when some customers matched, its cid is one of theirs.
        if (cids != null && cids.size() > 0) {
            queryBuilder.where(FollowTodoDao.Properties.Status.gt(-1),
                    queryBuilder.or(FollowTodoDao.Properties.Content.like("%" + keyword + "%"),
                            FollowTodoDao.Properties.Phone.like("%" + keyword + "%"),
                            FollowTodoDao.Properties.Cid.in(cids)));
        } else {
            queryBuilder.where(FollowTodoDao.Properties.Status.gt(-1),
                    queryBuilder.or(FollowTodoDao.Properties.Content.like("%" + keyword + "%"),
                            FollowTodoDao.Properties.Phone.like("%" + keyword + "%")));
        }
        queryBuilder.orderDesc(FollowTodoDao.Properties.Notice_time);
        List<FollowTodo> followTodoList = queryBuilder.list();
        Customer customer;
        FollowTodo followTodo;
        int size = followTodoList.size();
        // One customer lookup per row; a row with no matching customer shows its phone as its true
        // name.
        for (int i = 0; i < size; i++) {
            followTodo = followTodoList.get(i);
            customer = CustomerHelper.getInstance().getCustomerByCid(followTodo.getCid());
            if (customer != null) {
                followTodo.setTruename(customer.getTruename());
            } else {
                followTodo.setTruename(followTodo.getPhone());
            }
        }
        return followTodoList;
    }


    /**
     * 获取待办列表
     *
     * @param cid String
     * @return List<FollowTodo>
     */
    public List<FollowTodo> getFollowTodoListByCid(String cid) {
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        // Unpaged and without filling true names, unlike the search.
        queryBuilder.where(FollowTodoDao.Properties.Cid.eq(cid), FollowTodoDao.Properties.Status.gt(-1));
        queryBuilder.orderDesc(FollowTodoDao.Properties.Notice_time);
        List<FollowTodo> followTodoList = queryBuilder.list();
        return followTodoList;
    }

    /**
     * 插入多条记录到数据库里，使用事务
     *
     * @param alist
     */
    public void insertTx(List<FollowTodo> alist) {
        // Passing true makes greenDAO write each generated primary key back into the entities.
        dao.insertInTx(alist, true);
    }

    /**
     * 从数据库里更新多条记录，使用事务
     *
     * @param list
     */
    public void updateTx(List<FollowTodo> list) {
        dao.updateInTx(list);
    }

    public void removeByList(List<FollowTodo> deletes) {
        dao.deleteInTx(deletes);
    }

    public List<FollowTodo> getDeleted() {
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        // Soft-deleted rows whose deletion is already synced, ready to be removed from the table.
        queryBuilder.where(FollowTodoDao.Properties.Status.eq(-1), FollowTodoDao.Properties.Is_web_sync.eq(1));
        List<FollowTodo> todolist = queryBuilder.list();
        return todolist;
    }

    public void removeDeletedTodo() {
        List<FollowTodo> todolist = getDeleted();
        // Skips the delete when nothing qualifies.
        if (todolist != null && todolist.size() > 0) {
            removeByList(todolist);
        }
    }

    /**
     * 设置用户的待办全部删除
     *
     * @param cid
     */
    public void setDeletedByCid(String cid) {
        // Marks every row of the cid, whatever its status, as deleted and unsynced, then writes
        // all of them in one transaction.
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowTodoDao.Properties.Cid.eq(cid));
        List<FollowTodo> alist = queryBuilder.list();
        int size = (alist == null ? 0 : alist.size());
        FollowTodo todo;
        for (int i = 0; i < size; i++) {
            todo = alist.get(i);
            todo.setStatus(-1);
            todo.setIs_web_sync(0);
        }
        updateTx(alist);
    }

    /**
     * 返回notice_time最大(最近提醒的)的那一条数据
     *
     * @return FollowTodo
     */
    public FollowTodo getLastFollowtodo() {
        QueryBuilder<FollowTodo> queryBuilder = dao.queryBuilder();
        // Returns the not-deleted row with the latest Notice_time, or null when there is none.
        queryBuilder.orderDesc(FollowTodoDao.Properties.Notice_time);
        queryBuilder.where(FollowTodoDao.Properties.Status.gt(-1));
        List<FollowTodo> alist = queryBuilder.list();
        if (alist != null && alist.size() > 0) {
            return alist.get(0);
        }
        return null;
    }
}
