/*
 * Checks the two ways out of a session. The first test lets the started services fill the customer
 * and follow-up tables, and confirms that declining the back-press exit dialog keeps the app open.
 * It then quits from settings and checks that the session, the tables and the IM client are all
 * cleared, while the user name stays in the login field. The second test uses an account that has
 * to do the daily face sign-in, and leaves through the switch-account screen.
 */
package com.torvotra.broker.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.avoscloud.leanchatlib.controller.ChatManager;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.dbhelper.FollowDoneHelper;
import com.torvotra.broker.db.dbhelper.FollowMessageHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.auth.activity.CameraActivity;
import com.torvotra.broker.ui.auth.activity.SwitchAccountActivity;
import com.torvotra.broker.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Log out from the settings' "退出", or switch account from the daily face sign-in screen. */
public class LogoutJobTest extends JobHost {

    @Test
    public void quittingClearsTheSessionAndTablesUnbindsPushAndShowsLogin() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        runStartedServices();
        // The tables are checked as filled before logout, so the emptiness checks afterwards prove
        // they were cleared; two messages are expected.
        assertFalse(CustomerHelper.getInstance().isEmpty());
        assertEquals(2, FollowMessageHelper.getInstance().getMessageSize());
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // The left button declines the exit, so main must not be finishing.
        exit.findViewById(R.id.btn_dialog_left).performClick();
        assertFalse(main.isFinishing());

        click(main, R.id.tab_mine);
        click(main, R.id.img_mine_settings);
        click(open(SettingActivity.class), R.id.settings_items_login_out);
        LoginActivity login = open(LoginActivity.class);
        settle();
        // The unbind toast is shown by the time the login screen has settled.
        assertTrue(ShadowToast.showedToast("解绑成功2"));
        assertFalse(UserInfoHelper.isLogin());
        // Token and IM client id are joined, so a single comparison with "" proves both are empty.
        assertEquals("", UserInfoHelper.getToken() + UserInfoHelper.getImClientId());
        assertTrue(CustomerHelper.getInstance().isEmpty());
        // The three counts are added, and since none can be negative, a sum of 0 means every table
        // is empty.
        assertEquals(0, FollowTodoHelper.getInstance().getCount() + FollowDoneHelper.getInstance().getCount()
                + FollowMessageHelper.getInstance().getMessageSize());
        assertNull(ChatManager.getInstance().getImClient());
        // The login field keeps the user name of the account that just logged out.
        assertEquals("13800000001", PersonalInfoJobTest.text(login, R.id.edit_text_login_screen_user_name));
    }

    @Test
    public void switchingAccountFromTheFaceSignInLogsOut() throws Exception {
        login("13800000004", "kb2016d");
        runStartedServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // CheckService goes through its gates every 100 ms
        CameraActivity camera = open(CameraActivity.class);
        // With no further click, the face sign-in screen is open, asking for today's sign-in.
        assertEquals("请完成今日人脸签到", PersonalInfoJobTest.text(camera, R.id.top_message_tv));
        click(camera, R.id.tv_switch_account);
        SwitchAccountActivity account = open(SwitchAccountActivity.class);
        // The phone number is masked, keeping its first three and last four digits.
        assertEquals("138****0004", PersonalInfoJobTest.text(account, R.id.tv_account_phone));
        click(account, R.id.tv_account_quit);
        awaitStarted(LoginActivity.class);
        // Quitting closes the switch-account screen and ends the login.
        assertTrue(account.isFinishing());
        assertFalse(UserInfoHelper.isLogin());
    }
}
