/*
 * Checks BrokerServerFace.login against a local server started on port 18080 from a JSON data file
 * before each test and stopped after it. A login answer arrives through a UI callback, so the
 * login helper stores it and idles the main looper until it comes, and the test then reads the
 * session held by UserInfoHelper.
 */
package com.torvotra.broker.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.network.parser.LoginParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.stub.server.BrokerStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrokerServerFaceTest {

    @Before
    public void startServer() throws Exception {
        BrokerStubServer.start(18080, "stubs/server/example-data.json");
    }

    @After
    public void stopServer() {
        BrokerStubServer.stop();
    }

    @Test
    public void loginChecksThePasswordAndKeepsTheSessionOnlyWhenRight() throws Exception {
        LoginParser wrong = login("13800000001", "kb-wrong");
        // A wrong password gives code 1 with a message asking to re-enter it, and no session is
        // kept.
        assertEquals(1, wrong.code);
        assertEquals("密码错误，请重新输入", wrong.msg);
        assertFalse(UserInfoHelper.isLogin());

        LoginParser right = login("13800000001", "kb2016a");
        // A right password gives code 0, and the session holds the account's ids, phone, a
        // non-empty token and the attached flag.
        assertEquals(0, right.code);
        assertEquals("b0001", UserInfoHelper.getBid());
        assertEquals("im_b0001", UserInfoHelper.getImClientId());
        assertEquals("13800000001", UserInfoHelper.getMobilePhone());
        assertFalse(UserInfoHelper.getToken().isEmpty());
        assertTrue(UserInfoHelper.isAttached());
    }

    private static LoginParser login(String mobile, String password) throws InterruptedException {
        // A one-element array lets the anonymous callback store the answer while the local
        // reference stays final.
        final LoginParser[] result = new LoginParser[1];
        // BrokerServerFace.login takes the password before the mobile number.
        BrokerServerFace.login(password, mobile, new BrokerRequestUiCallback<LoginParser>() {
            @Override
            public void onRequestSuccessful(LoginParser response) {
                result[0] = response;
            }

            @Override
            public void onRequestFailed(ErrorMsg error) {
            }
        });
        // Waits up to 200 rounds of 25 ms, about five seconds, idling the main looper each round
        // so the callback can run there.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer from the stand-in server", result[0]);
        return result[0];
    }
}
