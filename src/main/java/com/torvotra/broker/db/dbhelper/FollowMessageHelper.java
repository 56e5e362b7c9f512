/*
 * Stores and queries FollowMessage rows through a FollowMessageDao held on one shared instance
 * from getInstance. Lists are ordered newest Create_time first; rows of Type 1 feed the
 * system-message methods and rows of Type 2 the report methods. Notice 1 marks a row as counted
 * unread, and Is_bapp_sync 0 selects the rows returned as unsynced.
 */
package com.torvotra.broker.db.dbhelper;

import com.torvotra.broker.app.App;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dao.DaoMaster;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.dao.FollowMessageDao;
import com.torvotra.broker.db.model.FollowMessage;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class FollowMessageHelper {

    private FollowMessageDao dao;
    private static FollowMessageHelper instance;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private FollowMessageHelper() {
        dao = DbManager.getDaoSession(App.getApp().getApplicationContext())
                .getFollowMessageDao();
    }

    /**
     * Synchronized so that only one instance is built; later calls return that instance unchanged.
     */
    public static synchronized FollowMessageHelper getInstance() {
        if (instance == null) {
            instance = new FollowMessageHelper();
            instance.mDaoSession = DbManager.getDaoSession(App.getApp().getApplicationContext());
            instance.mDaoMaster = DbManager.getDaoMaster(App.getApp().getApplicationContext());
        }
        return instance;
    }

    /**
     * Every message of every type, newest first.
     */
    public List<FollowMessage> getFollowMessageList() {
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.orderDesc(FollowMessageDao.Properties.Create_time);
        return queryBuilder.list();
    }

    /**
     * At most limit messages, the newest ones; for limit 5 on 12 rows, the 5 latest by
     * Create_time.
     */
    public List<FollowMessage> getFollowMessageList(int limit) {
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.limit(limit);
        queryBuilder.orderDesc(FollowMessageDao.Properties.Create_time);
        return queryBuilder.list();
    }

    public long getMessageSize() {
        // Total row count, with no type or read filter.
        return dao.count();
    }

    public long saveFollowMessage(FollowMessage message) {
        // insertOrReplace overwrites a row with the same key instead of failing as insert would,
        // and returns the row ID.
        return dao.insertOrReplace(message);
    }

    public void clean() {
        dao.deleteAll();
    }

    public void update(FollowMessage message){
        dao.update(message);
    }

    /**
     * First row whose Message_id matches, or null; the query has no ordering, so which of several
     * duplicates comes back is not fixed here.
     */
    public FollowMessage getMessageByMsgId(String message_id){
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowMessageDao.Properties.Message_id.eq(message_id));
        List<FollowMessage> msglist = queryBuilder.list();
        if(msglist.size() > 0){
            return msglist.get(0);
        }
        return null;
    }

    public long insert(FollowMessage message){
        return dao.insert(message);
    }

    /**
     * 获取未同步的消息
     * @return
     */
    public List<FollowMessage> getUnSyncFollowMessage(){
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowMessageDao.Properties.Is_bapp_sync.eq(0));
        return queryBuilder.list();
    }

    /**
     * 获取所有类型的未读消息数量
     * @return
     */
    public int getUnReadFollowMessageCount(){
        // Counts by loading every Notice 1 row and taking the list size, across all types.
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowMessageDao.Properties.Notice.eq(1));
        List<FollowMessage> msglist = queryBuilder.list();
        return msglist.size();
    }

    public List<FollowMessage> getSystemMessage(){
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowMessageDao.Properties.Type.eq(1)).orderDesc(FollowMessageDao.Properties.Create_time);
        return queryBuilder.list();
    }

    public List<FollowMessage> getReport(){
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowMessageDao.Properties.Type.eq(2)).orderDesc(FollowMessageDao.Properties.Create_time);
        return queryBuilder.list();
    }

    /**
     * Loads all Type 1 rows newest first and returns the first, or null when there is none.
     */
    public FollowMessage getLastSystemMessage(){
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowMessageDao.Properties.Type.eq(1)).orderDesc(FollowMessageDao.Properties.Create_time);
        List<FollowMessage> messageList = queryBuilder.list();
        if(messageList != null && messageList.size() > 0){
            return messageList.get(0);
        }
        return null;
    }

    public int getUnreadSystemMessageCount(){
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        // The two where calls are ANDed, so only unread rows of Type 1 are counted; an empty
        // result gives 0.
        queryBuilder.where(FollowMessageDao.Properties.Notice.eq(1)).where(FollowMessageDao.Properties.Type.eq(1));
        List<FollowMessage> messageList = queryBuilder.list();
        return (messageList != null && messageList.size() > 0) ? messageList.size() : 0;
    }

    /**
     * Type 2 counterpart of getLastSystemMessage.
     */
    public FollowMessage getLastReport(){
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowMessageDao.Properties.Type.eq(2)).orderDesc(FollowMessageDao.Properties.Create_time);
        List<FollowMessage> messageList = queryBuilder.list();
        if(messageList != null && messageList.size() > 0){
            return messageList.get(0);
        }
        return null;
    }

    /**
     * Type 2 counterpart of getUnreadSystemMessageCount, with the same ANDed conditions.
     */
    public int getUnreadReportCount(){
        QueryBuilder<FollowMessage> queryBuilder = dao.queryBuilder();
        queryBuilder.where(FollowMessageDao.Properties.Type.eq(2)).where(FollowMessageDao.Properties.Notice.eq(1));
        List<FollowMessage> messageList = queryBuilder.list();
        return (messageList != null && messageList.size() > 0) ? messageList.size() : 0;
    }


}
