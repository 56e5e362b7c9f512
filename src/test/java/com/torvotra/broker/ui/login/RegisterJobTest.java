/*
 * Tests registration, reached through the login screen's right button. Typing a new mobile fills
 * the invite code from the server. Sending the code gives a message, and going on without the
 * agreement is refused; the agreement opens in PostWebViewActivity as HTML. Once the agreement is
 * ticked, registering opens the main screen as a first login with the new user logged in. The
 * second test covers refusals: an already-registered mobile when sending the code, a table of
 * local field checks, and the question asked for an unknown invite code, which, when declined,
 * leaves nobody logged in.
 */
package com.torvotra.broker.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.PostWebViewActivity;
import com.torvotra.broker.ui.common.webview.WebPagesJobTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register from the login screen's "注册"; the invite code comes with the mobile, the agreement is read, then the new user is logged in. */
public class RegisterJobTest extends JobHost {

    @Test
    @Config(shadows = WebPagesJobTest.PostingWebView.class)
    public void aNewMobileIsRegisteredWithItsInviteCodeAndLoggedIn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        click(open(LoginActivity.class), R.id.right_button);
        RegisterActivity2 register = open(RegisterActivity2.class);
        type(register, R.id.et_mobile, "13600000088");
        // Settling after typing the mobile lets the lookup answer fill the invite code field.
        settle();
        assertEquals("ORG100", text(register, R.id.et_invitation_code));
        click(register, R.id.tv_send_code);
        settle();
        assertEquals("验证码已发送至13600000088", toastDialogText());
        type(register, R.id.et_code, "123456");
        type(register, R.id.et_nickname, "周经理");
        type(register, R.id.et_password1, "kb2016!x");
        // With every field filled, the unticked agreement is what stops the next step.
        click(register, R.id.register_step_next);
        settle();
        assertEquals("请阅读同意注册协议", toastDialogText());
        click(register, R.id.register_agree_btn);
        WebView agreement = (WebView) open(PostWebViewActivity.class).findViewById(R.id.webview);
        // The agreement is loaded as data rather than a URL; its HTML must contain the heading.
        assertTrue(shadowOf(agreement).getLastLoadDataWithBaseURL().data.contains("<h3>经纪宝注册协议</h3>"));

        ((CheckBox) register.findViewById(R.id.register_step_read)).setChecked(true);
        click(register, R.id.register_step_next);
        // awaitStarted returns the intent that started the main screen, whose first-login extra
        // must be true.
        assertTrue(awaitStarted(MainActivity.class).getBooleanExtra(MainActivity.EXTRA_IS_FIRST_LOGIN, false));
        assertTrue(ShadowToast.showedToast("注册成功"));
        assertTrue(UserInfoHelper.isLogin());
        assertEquals("周经理", UserInfoHelper.getNickName());
    }

    @Test
    public void codeNicknamePasswordAndInviteCodeAreCheckedBeforeRegistering() throws Exception {
        RegisterActivity2 register = Robolectric.buildActivity(RegisterActivity2.class).setup().get();
        type(register, R.id.et_mobile, "13800000001");
        click(register, R.id.tv_send_code);
        settle();
        assertEquals("该手机号已注册", toastDialogText());

        type(register, R.id.et_mobile, "13600000088");
        settle();
        // The invite code is cleared and the box ticked first, so each row below reaches only its
        // own field check.
        type(register, R.id.et_invitation_code, "");
        ((CheckBox) register.findViewById(R.id.register_step_read)).setChecked(true);
        // Rows hold the code, nickname, password and expected message. The long nickname is seven
        // copies of three characters, 21 in all, one over the 20-character limit; "kb201" has 5
        // characters, below 6; "kb2000!x" repeats one character three times in a row.
        String[][] cases = {{"12345", "周经理", "kb2016!x", "验证码不正确"}, {"123456", "", "kb2016!x", "请输入昵称"},
                {"123456", "周经理周经理周经理周经理周经理周经理周经理", "kb2016!x", "昵称长度不能超过20个字符"},
                {"123456", "周经理", "123456", "您的密码过于简单"}, {"123456", "周经理", "kb201", "密码必须为6~12位"},
                {"123456", "周经理", "kb2000!x", "密码中不可连续出现2个以上的相同字符"}};
        for (String[] c : cases) {
            type(register, R.id.et_code, c[0]);
            type(register, R.id.et_nickname, c[1]);
            type(register, R.id.et_password1, c[2]);
            click(register, R.id.register_step_next);
            // Each message is read straight after the click, with no settling.
            assertEquals(c[3], toastDialogText());
        }

        type(register, R.id.et_password1, "kb2016!x");
        type(register, R.id.et_invitation_code, "NOPE01");
        click(register, R.id.register_step_next);
        settle();
        // An unknown invite code is answered with a question dialog rather than a toast.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("邀请码不存在，是否继续注册？", ((TextView) ask.findViewById(R.id.dialog_content)).getText().toString());
        // The left button declines, so registering stops and nobody is logged in.
        ask.findViewById(R.id.btn_dialog_left).performClick();
        settle();
        assertFalse(UserInfoHelper.isLogin());
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
