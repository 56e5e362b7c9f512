package com.torvotra.broker.ui.login.attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;
import com.torvotra.broker.app.App;
import com.torvotra.broker.app.UserInfoHelper;
import com.torvotra.broker.stub.server.BrokerStubServer;
import com.torvotra.broker.ui.base.BaseRequestListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttachStatusTest {

    @Before
    public void startServer() throws Exception {
        BrokerStubServer.start(18080, "stubs/server/example-data.json");
    }

    @After
    public void stopServer() {
        BrokerStubServer.stop();
    }

    static void waitFor(Object[] box) throws InterruptedException {
        for (int i = 0; i < 500 && box[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 如登录页: 登录后保存token与登录信息 */
    static void login(String mobile, String password) throws Exception {
        final Object[] done = new Object[1];
        JSONObject params = new JSONObject().put("mobilephone", mobile).put("password", password);
        App.doVolleyRequest(App.BASE_URL + "buser/login", params, new BaseRequestListener() {
            @Override
            public void onRequestSuc(int code, String msg, JSONObject rs) {
                JSONObject data = rs.optJSONObject("data");
                UserInfoHelper.saveToken(data.optString("token"));
                UserInfoHelper.saveBid(data.optString("userId"));
                UserInfoHelper.setLoginInfo(data.toString());
                done[0] = data;
            }

            @Override
            public void onRequestFail(VolleyError error) {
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
        return (AttachStatus) box[0];
    }

    @Test
    public void theStepsOfTheAttachFlowAreReadFromTheServerAnswer() throws Exception {
        login("13800000002", "kb2016b");
        AttachStatus started = load();
        assertSame(started, AttachStatus.getAttachStatus());
        assertEquals(AttachStatus.Status.ATTACHING, started.getStatus());
        assertEquals(AttachStatus.IdentityStatus.UPLOADED, started.getIdentityStatus());
        assertEquals(AttachStatus.SecurityExamStatus.NOT_EXAM, started.getSecurityExamStatus());
        assertFalse(started.getTrainStatus().isProcessing());
        assertFalse(started.getContractStatus().isProcessing());
        assertFalse(started.getSacStatus().isStart());
        assertFalse(started.getFuturesStatus().isOk());
        assertEquals(0, started.getRoleId());

        login("13800000001", "kb2016a");
        AttachStatus attached = load();
        assertEquals(AttachStatus.Status.ATTACHED, attached.getStatus());
        assertEquals(AttachStatus.IdentityStatus.VERIFY_OK, attached.getIdentityStatus());
        assertEquals(AttachStatus.SecurityExamStatus.EXAM_OK, attached.getSecurityExamStatus());
        assertTrue(attached.getTrainStatus().isOk());
        assertTrue(attached.getContractStatus().isAllPass());
        assertTrue(AttachStatus.ContractStatus.eMailStatus.isSend());
        assertEquals(11, attached.getRoleId());
        assertEquals("示例证券示例路营业部", attached.getRoleName());
    }
}
