package com.torvotra.broker.app;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avoscloud.leanchatlib.utils.AVIMConversationCacheUtils;
import com.torvotra.broker.db.DbManager;
import com.torvotra.broker.db.dbhelper.CustomerExtendHelper;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.db.dbhelper.UserLiteHelper;
import com.torvotra.broker.ui.customer.CustomerAsyncLoadHelper;
import com.torvotra.broker.ui.customer.ImportContactHelper;
import com.torvotra.broker.ui.login.LoginActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/** Statics the app keeps across Robolectric's new App of each test (TestApp sets App.getApp()): cleared as in a new process. */
public class CurrentApp {

    public static void useThisTestsApp() throws Exception {
        // A flag left true by an earlier test would otherwise carry over.
        LoginActivity.isLoginActivityAlive = false;
        // the database and its helpers are kept in statics too: each test starts as a new install
        clear(DbManager.class, "daoMaster", "daoSession");
        for (Class<?> helper : new Class<?>[]{CustomerHelper.class, CustomerExtendHelper.class, UserLiteHelper.class,
                FollowDoneHelper.class, FollowTodoHelper.class, FollowMessageHelper.class}) {
            clear(helper, "instance");
        }
        // Each nulled field is rebuilt on its next use, as in a new process.
        clear(CustomerAsyncLoadHelper.class, "mInstance"); // the customer list in memory and the phone book read with it
        clear(ImportContactHelper.class, "mInstance");
        clear(EventBus.class, "defaultInstance"); // a new process: no subscribers left from earlier tests' services and screens
        // the IM SDK's clients with the conversations they handed out, and the app's cache of them (the IM service stays)
        Field clients = AVIMClient.class.getDeclaredField("clients");
        clients.setAccessible(true);
        ((Map<?, ?>) clients.get(null)).clear();
        // Cleared too, so no conversation from an earlier client is handed out.
        AVIMConversationCacheUtils.clearCache();
    }

    /**
     * The fields must be static: set(null, ...) fails on an instance field.
     */
    private static void clear(Class<?> cls, String... fields) throws Exception {
        for (String name : fields) {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }
}
