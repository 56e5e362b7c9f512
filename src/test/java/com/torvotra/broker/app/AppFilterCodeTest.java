/*
 * Robolectric tests of App.filterCode on hand-written responses, grouped by what each code leads
 * to. filter parses lenient JSON text with unquoted keys and single quotes, and returns
 * filterCode's verdict, where true lets the caller continue. The cases cover pass-through codes,
 * an expired session that logs out and opens the login screen, codes that only toast, and a forced
 * update.
 */
package com.torvotra.broker.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torvotra.broker.ui.UpdateAppActivity;
import com.torvotra.broker.ui.login.LoginActivity;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * App.filterCode：每个接口返回的 code 先经它处理，决定回调是否继续
 */
@RunWith(RobolectricTestRunner.class)
public class AppFilterCodeTest {

    @Before
    public void useThisTestsApp() throws Exception {
        // Clears statics kept from earlier tests, so the token and started activities seen here
        // belong to this test alone.
        CurrentApp.useThisTestsApp();
    }

    private boolean filter(String response) throws Exception {
        return App.getApp().filterCode(new JSONObject(response));
    }

    @Test
    public void successAndOtherCodesGoOnToTheCaller() throws Exception {
        assertTrue(filter("{code:0,msg:'ok',data:{}}"));
        assertTrue(filter("{code:1,msg:'队长'}"));
        assertTrue(filter("{code:-1,msg:'密码错误'}"));
    }

    @Test
    public void expiredSessionClearsTheLoginAndOpensLoginWithTheMessage() throws Exception {
        // A token and bid are stored first so the test can see the login removed.
        UserInfoHelper.saveToken("t-1");
        UserInfoHelper.saveBid("42");

        assertFalse(filter("{code:-1000,msg:'登录已过期，请重新登录'}"));

        Intent next = shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", next.getStringExtra(LoginActivity.EXTRA_EXPIRED_TOAST));
        assertEquals("", UserInfoHelper.getToken());
        assertFalse(UserInfoHelper.isLogin());
    }

    @Test
    public void toastCodesStopTheCallerAndForcedUpdateOpensTheUpdateScreen() throws Exception {
        // Each code must stop the caller and toast its own msg. The code is embedded in the text,
        // so each check shows which call produced the latest toast.
        for (int code : new int[]{-999, 50, 101, 102, 103}) {
            assertFalse(filter("{code:" + code + ",msg:'提示" + code + "'}"));
            assertEquals("提示" + code, ShadowToast.getTextOfLatestToast());
        }
        // None of the toast codes starts an activity, so the started-activity queue is still
        // empty.
        assertEquals(null, shadowOf(App.getApp()).getNextStartedActivity());

        assertFalse(filter("{code:-900,msg:'请升级',data:{updateUrl:'http://127.0.0.1:18080/kingbroker.apk'}}"));
        // Besides starting the update screen, the forced update sets the upgrading flag. The
        // screen gets the URL from data and the force flag set to true.
        assertTrue(App.getApp().isUpgrading());
        Intent update = shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/kingbroker.apk", update.getStringExtra(UpdateAppActivity.KEY_URL));
        assertTrue(update.getBooleanExtra(UpdateAppActivity.KEY_FORCE_UPDATE, false));
    }
}
