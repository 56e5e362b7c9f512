/*
 * Tests login from the screen a started app without a session is sent to. The first test shows a
 * badly formed mobile being refused. It then checks what a right login leaves behind: the main
 * screen open, the login screen finishing, the stored bid, nickname and token, the push-binding
 * toast, the chat client id, and one unread follow-up. The second test reads the message for each
 * empty field and for a wrong password, confirms nobody is logged in, and then checks the session
 * fields NetUtil.addToken puts into a request body.
 */
package com.torvotra.broker.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.avoscloud.leanchatlib.controller.ChatManager;
import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.util.NetUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in from the login screen the started app sends a user without session to. */
public class LoginJobTest extends JobHost {

    @Test
    public void rightMobileAndPasswordOpenMainWithSessionPushChatAndFollowUps() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = open(LoginActivity.class);
        // Ten digits, one short of the eleven used for a real login, fail the format check before
        // any request.
        type(login, R.id.edit_text_login_screen_user_name, "1380000001");
        type(login, R.id.edit_text_login_screen_password, "kb2016a");
        click(login, R.id.button_login_screen_submit);
        assertEquals("请输入正确格式手机号", toastDialogText());

        // Only the mobile is retyped; the password field keeps its earlier value.
        type(login, R.id.edit_text_login_screen_user_name, "13800000001");
        click(login, R.id.button_login_screen_submit);
        open(MainActivity.class);
        // Settling lets the login answers, push binding, chat and follow-ups finish before they
        // are checked.
        settle();
        assertTrue(login.isFinishing());
        assertEquals("b0001", UserInfoHelper.getBid());
        assertEquals("王经理", UserInfoHelper.getNickName());
        assertFalse(UserInfoHelper.getToken().isEmpty());
        assertTrue(ShadowToast.showedToast("绑定成功2"));
        assertEquals("im_b0001", ChatManager.getInstance().getImClient().getClientId());
        assertEquals(1, FollowTodoHelper.getInstance().getUnReadCount());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreToldAndEveryCallCarriesTheSession() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each row holds the mobile, the password and the expected message.
        String[][] cases = {{"", "kb2016a", "请输入手机号"}, {"13800000001", "", "请输入密码"},
                {"13800000001", "kb2016x", "密码错误，请重新输入"}};
        for (String[] c : cases) {
            type(login, R.id.edit_text_login_screen_user_name, c[0]);
            type(login, R.id.edit_text_login_screen_password, c[1]);
            click(login, R.id.button_login_screen_submit);
            // Settling lets the server's answer to the wrong password arrive before the message is
            // read.
            settle();
            assertEquals(c[2], toastDialogText());
        }
        assertFalse(UserInfoHelper.isLogin());

        login("13800000001", "kb2016a");
        JSONObject common = new JSONObject();
        // Fills the JSON object with the token, the chat client id and the app version that
        // requests carry.
        NetUtil.addToken(common);
        assertEquals(UserInfoHelper.getToken(), common.getString("token"));
        assertEquals("im_b0001", common.getString("client_id"));
        assertEquals(App.getApp().getVersion(), common.getInt("appVer"));
    }
}
