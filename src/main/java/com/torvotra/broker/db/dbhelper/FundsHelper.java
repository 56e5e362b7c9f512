/*
 * Gives one lazily created shared FundsHelper that holds the FundDao taken from DbManager's
 * session, along with that session and its DaoMaster; no query or write methods are defined on it.
 */
package com.torvotra.broker.db.dbhelper;

import com.torvotra.broker.app.App;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dao.DaoMaster;
import com.torvotra.broker.db.dao.DaoSession;
import com.torvotra.broker.db.dao.FundDao;

public class FundsHelper {
    private static FundsHelper instance;

    private FundDao dao;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private FundsHelper() {
        dao = DbManager.getDaoSession(App.getApp().getApplicationContext())
                .getFundDao();
    }

    /**
     * Synchronized so that concurrent first calls build a single instance; the session and master
     * are set only on that first call.
     */
    public static synchronized FundsHelper getInstance() {
        if (instance == null) {
            instance = new FundsHelper();
            instance.mDaoSession = DbManager.getDaoSession(App.getApp().getApplicationContext());
            instance.mDaoMaster = DbManager.getDaoMaster(App.getApp().getApplicationContext());
        }
        return instance;
    }
}
