/*
 * Keeps one shared helper over the user_lite table with the same getInstance pattern as
 * UserHelper. Callers can list all rows or map them by phone, upsert rows, find the first row that
 * matches any number in a comma-separated string, and empty the table. Customer.getMyUserLite
 * feeds that lookup the comma-joined mobile numbers of a customer.
 */
package com.torvotra.broker.db.dbhelper;

import com.torvotra.broker.app.App;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dao.DaoMaster;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.dao.UserLiteDao;
import com.torvotra.broker.db.model.UserLite;
import com.torvotra.broker.util.StringUtil;
import com.torvotra.broker.util.XLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.HashMap;
import java.util.List;

public class UserLiteHelper {
    private static final String TAG = "UserLiteHelper";
    private static UserLiteHelper instance;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private UserLiteDao dao;

    private UserLiteHelper() {
        // 获得 user_lite 表的 dao
        dao = DbManager.getDaoSession(
                App.getApp().getApplicationContext()).getUserLiteDao();
    }

    public synchronized static UserLiteHelper getInstance() {
        if (instance == null) {
            instance = new UserLiteHelper();
            instance.mDaoSession = DbManager.getDaoSession(App.getApp()
                    .getApplicationContext());
            instance.mDaoMaster = DbManager.getDaoMaster(App.getApp()
                    .getApplicationContext());
        }
        return instance;
    }

    /**
     * Rows are keyed by mobilephone, so a later row with the same number overwrites an earlier one
     * in the map.
     */
    public HashMap<String, UserLite> getUserMap() {
        HashMap<String, UserLite> hm = new HashMap<String, UserLite>();
        List<UserLite> user_list = dao.queryBuilder().list();
        for (UserLite user : user_list) {
            hm.put(user.getMobilephone(), user);
        }
        return hm;
    }

    public List<UserLite> getUserLiteList() {
        return dao.queryBuilder().list();
    }

    public long saveUserLite(UserLite user) {
        // insertOrReplace replaces a conflicting row instead of failing, so saving the same entry
        // again does not add a duplicate. Returns the row id.
        return dao.insertOrReplace(user);
    }

    /**
     * 从phonenumbers中找到第一个匹配的记录
     */
    public UserLite findOneByPhoneNumbers(String phonenumbers) {
        UserLite userLite = null;
        // Null, empty or blank input skips every query and returns null.
        if (!StringUtil.isTrimEmpty(phonenumbers)) {
            XLog.d(TAG, "phoneNumbers=>" + phonenumbers);
            // Numbers are tried in the order given, and the first one with any stored row wins.
            // For "A,B" where only B is stored, A is queried first (count 0) and then the B row is
            // returned. The pieces are not trimmed, so a space after a comma becomes part of the
            // number being compared.
            String[] phones = phonenumbers.split(",");
            for (String phone : phones) {
                // 每个号码单独查询
                QueryBuilder<UserLite> qb = dao.queryBuilder()
                        .where(UserLiteDao.Properties.Mobilephone.eq(phone));
                // count() runs its own query before list(), so each match costs two queries.
                if (qb.count() > 0) {
                    List<UserLite> userList = qb.list();
                    userLite = userList.get(0);// 取第一个就可以
                    break;
                }
            }
        }
        return userLite;
    }

    public void clearAll() {
        // Removes every row. Later lookups return null and getUserMap returns an empty map until
        // rows are saved again.
        dao.deleteAll();
    }
}
