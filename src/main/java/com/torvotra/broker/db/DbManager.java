/*
 * Lazily opens the app's single local database and hands out one shared DaoMaster and one
 * DaoSession built from it. Both getters are synchronized, so concurrent first calls still create
 * one instance each.
 */
package com.torvotra.broker.db;

import android.content.Context;

import com.torvotra.broker.db.dao.DaoMaster;
import com.torvotra.broker.db.dao.DaoSession;

/**
 * 本地数据库（客户、跟进、消息等）的 DaoMaster / DaoSession，整个应用共用一个数据库
 */
public class DbManager {
    private static final String DB_NAME = "broker-db";
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public static synchronized DaoMaster getDaoMaster(Context context) {
        if (daoMaster == null) {
            // The application context keeps the static helper from holding an activity; the
            // database is opened writable on the first call.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_NAME, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static synchronized DaoSession getDaoSession(Context context) {
        if (daoSession == null) {
            daoSession = getDaoMaster(context).newSession();
        }
        return daoSession;
    }
}
