/*
 * Checks AttachStatus without the UI. Each test points CurrentApp at this test's app and starts
 * BrokerStubServer on port 18080 with the example data, stopping it afterwards. login and load
 * call the asynchronous APIs and keep the callback's answer in a one-element array. waitFor polls
 * that array up to 500 times at 10 ms, about 5 s, idling the main looper so that callbacks posted
 * there can run. The test logs in as two accounts in turn and reads, for each, the flow state,
 * each step's state and the role, and checks that load's result is the one AttachStatus keeps as
 * current.
 */
package com.torvotra.broker.ui.login.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torvotra.broker.network.BrokerServerFace;
import com.torvotra.broker.network.parser.LoginParser;
import com.torvotra.broker.network.volley.BrokerRequestUiCallback;
import com.torvotra.broker.network.volley.ErrorMsg;
import com.torvotra.broker.stub.server.BrokerStubServer;

import org.junit.After;
import org.junit.Before;
import com.torvotra.broker.app.CurrentApp;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachStatusTest {

    @Before
    public void startServer() throws Exception {
        // Runs before each test, ahead of the server start and any call that needs the app.
        CurrentApp.useThisTestsApp();
        BrokerStubServer.start(18080, "stubs/server/example-data.json");
    }

    @After
    public void stopServer() {
        BrokerStubServer.stop();
    }

    static void waitFor(Object[] box) throws InterruptedException {
        // Stops as soon as the box holds a value; if time runs out it returns with the box still
        // null.
        for (int i = 0; i < 500 && box[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 如登录页: 经 BrokerServerFace 登录, 保存 token 与登录信息 */
    static void login(String mobile, String password) throws InterruptedException {
        final Object[] done = new Object[1];
        // BrokerServerFace.login takes the password before the mobile.
        BrokerServerFace.login(password, mobile, new BrokerRequestUiCallback<LoginParser>() {
            @Override
            public void onRequestSuccessful(LoginParser response) {
                done[0] = response;
            }

            @Override
            public void onRequestFailed(ErrorMsg error) {
            }
        });
        waitFor(done);
    }

    static AttachStatus load() throws InterruptedException {
        final Object[] box = new Object[1];
        AttachStatus.loadAttachStatus(new AttachStatus.AttachStatusChangeListener() {
            @Override
            public void onChange(AttachStatus attachStatus) {
                box[0] = attachStatus;
            }
        });
        waitFor(box);
        // Null if no answer came within the wait.
        return (AttachStatus) box[0];
    }

    @Test
    public void theStepsOfTheAttachFlowAreReadFromTheServerAnswer() throws Exception {
        login("13800000002", "kb2016b");
        AttachStatus started = load();
        // The status that load reports is the same instance AttachStatus keeps as current.
        assertSame(started, AttachStatus.getAttachStatus());
        assertEquals(AttachStatus.Status.ATTACHING, started.getStatus());
        assertEquals(AttachStatus.IdentityStatus.UPLOADED, started.getIdentityStatus());
        assertEquals(AttachStatus.SecurityExamStatus.NOT_EXAM, started.getSecurityExamStatus());
        assertFalse(started.getTrainStatus().isProcessing());
        assertFalse(started.getContractStatus().isProcessing());
        assertFalse(started.getSacStatus().isStart());
        assertFalse(started.getFuturesStatus().isOk());
        assertEquals(0, started.getRoleId());

        // Logging in as the second account replaces the session, so the next load reads that
        // account's state.
        login("13800000001", "kb2016a");
        AttachStatus attached = load();
        assertEquals(AttachStatus.Status.ATTACHED, attached.getStatus());
        assertEquals(AttachStatus.IdentityStatus.VERIFY_OK, attached.getIdentityStatus());
        assertEquals(AttachStatus.SecurityExamStatus.EXAM_OK, attached.getSecurityExamStatus());
        assertTrue(attached.getTrainStatus().isOk());
        assertTrue(attached.getContractStatus().isAllPass());
        // eMailStatus is read as a static member of ContractStatus, not from the loaded instance.
        assertTrue(AttachStatus.ContractStatus.eMailStatus.isSend());
        assertEquals(11, attached.getRoleId());
        assertEquals("示例证券示例路营业部", attached.getRoleName());
    }
}
