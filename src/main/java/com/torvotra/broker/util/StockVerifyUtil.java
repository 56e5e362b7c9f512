/*
 * Holds one CodeTableDBHelper for the gpcx.db code table; it stays null until init runs, and a
 * second init replaces it.
 */
package com.torvotra.broker.util;

import android.content.Context;

import com.torvotra.broker.db.dbhelper.CodeTableDBHelper;

/**
 * 股票代码校验：持有股票码表数据库（assets/db/gpcx.db，首次读取时复制到应用目录）
 */
public class StockVerifyUtil {

    private static final String CODE_TABLE_DB_NAME = "gpcx.db";
    private static CodeTableDBHelper codeTableDBHelper;

    public static void init(Context context) {
        // The application context keeps the helper from holding a short-lived Activity.
        codeTableDBHelper = new CodeTableDBHelper(context.getApplicationContext(), CODE_TABLE_DB_NAME);
    }
}
