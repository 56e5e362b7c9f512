/*
 * Checks the password reset screen in its two modes. Reached from the login screen in find mode,
 * it sends a code, refuses a wrong code and resets with the right one; after that the old password
 * fails and the new one logs in. Started directly with TYPE_FIND, it refuses an unregistered
 * number. Opened from settings, it shows the logged-in number masked and applies the
 * repeated-character rule, and a successful reset ends the session and opens login.
 */
package com.torvotra.broker.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Find the password from the login screen; reset it from the settings. */
public class ResetPasswordJobTest extends JobHost {

    @Test
    public void theFoundPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        // MainActivity is started without a login, and the login screen is opened from it.
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.find_password_tv);
        ResetLoginPasswdActivity reset = open(ResetLoginPasswdActivity.class);
        type(reset, R.id.et_reset_login_passwd_your_phonenumber, "13800000002");
        click(reset, R.id.tv_reset_login_passwd_send_verify_code);
        settle();
        assertTrue(ShadowToast.showedToast("短信验证码已发送, 请注意查收"));
        type(reset, R.id.et_reset_login_passwd_verify_code, "654321");
        type(reset, R.id.et_reset_login_passwd_new_password, "kb2017!y");
        click(reset, R.id.btn_reset_login_passwd_confirm);
        settle();
        // The code 654321 is refused; in the next attempt 123456 is accepted.
        assertEquals("验证码错误", toastDialogText());

        type(reset, R.id.et_reset_login_passwd_verify_code, "123456");
        type(reset, R.id.et_reset_login_passwd_new_password, "kb2017!y");
        click(reset, R.id.btn_reset_login_passwd_confirm);
        settle();
        assertTrue(ShadowToast.showedToast("重置密码成功"));
        // A successful reset closes the reset screen and leaves the login screen underneath.
        assertTrue(reset.isFinishing());

        type(login, R.id.edit_text_login_screen_user_name, "13800000002");
        type(login, R.id.edit_text_login_screen_password, "kb2016b");
        click(login, R.id.button_login_screen_submit);
        settle();
        // The old password is refused after the reset.
        assertEquals("密码错误，请重新输入", toastDialogText());
        login("13800000002", "kb2017!y");
        // Logging in with the new password gives this account's bid.
        assertEquals("b0002", UserInfoHelper.getBid());
    }

    @Test
    public void anUnknownNumberIsRefusedAndTheResetFromSettingsEndsTheSession() throws Exception {
        Intent find = new Intent(RuntimeEnvironment.getApplication(), ResetLoginPasswdActivity.class)
                .putExtra(ResetLoginPasswdActivity.KEY_TYPE, ResetLoginPasswdActivity.TYPE_FIND);
        ResetLoginPasswdActivity reset = Robolectric.buildActivity(ResetLoginPasswdActivity.class, find).setup().get();
        type(reset, R.id.et_reset_login_passwd_your_phonenumber, "13800000077");
        click(reset, R.id.tv_reset_login_passwd_send_verify_code);
        settle();
        assertEquals("该手机号未注册", toastDialogText());

        MainActivity main = login("13800000001", "kb2016a");
        click(main, R.id.tab_mine);
        click(main, R.id.img_mine_settings);
        click(open(SettingActivity.class), R.id.settings_items_login_password);
        reset = open(ResetLoginPasswdActivity.class);
        // In settings mode the number field is already filled with the logged-in number, masked to
        // its first three and last four digits.
        assertEquals("138****0001", PersonalInfoJobTest.text(reset, R.id.et_reset_login_passwd_your_phonenumber));
        click(reset, R.id.tv_reset_login_passwd_send_verify_code);
        settle();
        type(reset, R.id.et_reset_login_passwd_verify_code, "123456");
        type(reset, R.id.et_reset_login_passwd_new_password, "kb888!z");
        click(reset, R.id.btn_reset_login_passwd_confirm);
        // kb888!z has three 8s in a row, more than the two allowed, so it is refused before the
        // request is sent.
        assertEquals("密码中不可连续出现2个以上的相同字符", toastDialogText());
        type(reset, R.id.et_reset_login_passwd_new_password, "kb2018!z");
        click(reset, R.id.btn_reset_login_passwd_confirm);
        // A successful reset from settings ends the session and opens the login screen.
        awaitStarted(LoginActivity.class);
        assertFalse(UserInfoHelper.isLogin());
    }
}
