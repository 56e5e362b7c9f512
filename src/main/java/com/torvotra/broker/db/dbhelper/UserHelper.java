/*
 * Keeps one shared helper over the user table and offers a phone-keyed map of every row, inserts,
 * updates and a lookup by user id. Callers go through getInstance: the constructor takes the
 * UserDao from DbManager's session for the application context, and getInstance then stores that
 * session and the DaoMaster on the new instance.
 */
package com.torvotra.broker.db.dbhelper;

import com.torvotra.broker.app.App;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dao.DaoMaster;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.dao.UserDao;
import com.torvotra.broker.db.model.User;

import java.util.HashMap;
import java.util.List;

public class UserHelper {
    private static UserHelper instance;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private UserDao dao;

    private UserHelper() {
        // 获得 user 表的 dao
        dao = DbManager.getDaoSession(
                App.getApp().getApplicationContext()).getUserDao();
    }

    /**
     * Synchronized so that two threads making the first call cannot each build their own instance.
     */
    public synchronized static UserHelper getInstance() {
        if (instance == null) {
            instance = new UserHelper();
            instance.mDaoSession = DbManager.getDaoSession(App.getApp()
                    .getApplicationContext());
            instance.mDaoMaster = DbManager.getDaoMaster(App.getApp()
                    .getApplicationContext());
        }
        return instance;
    }

    /**
     * Reads the whole table and keys it by mobilephone. When two rows share a number, the row that
     * comes later in the query result replaces the earlier one. An empty table gives an empty map.
     */
    public HashMap<String, User> getUserMap() {
        HashMap<String, User> hm = new HashMap<String, User>();
        List<User> user_list = dao.queryBuilder().list();
        for (User user : user_list) {
            hm.put(user.getMobilephone(), user);
        }
        return hm;
    }

    public long saveUser(User user) {
        // Returns the row id that the insert assigned.
        return dao.insert(user);
    }

    public void updateUser(User user) {
        dao.update(user);
    }

    public User findUserById(String id_) {
        // Only the first match is returned, and null when no row has that user id.
        List<User> user_list = dao.queryBuilder().where(UserDao.Properties.C_user_id.eq(id_)).list();
        return user_list != null && user_list.size() > 0 ? user_list.get(0)
                : null;
    }

}
