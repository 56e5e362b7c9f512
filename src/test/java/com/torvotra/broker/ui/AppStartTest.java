package com.torvotra.broker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.CurrentApp;
import com.torvotra.broker.stub.server.BrokerStubServer;
import com.torvotra.broker.ui.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** J1: the app started as its users start it, from the launcher, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        BrokerStubServer.start(18080, "stubs/server/example-data.json");
    }

    @Before
    public void useThisTestsApp() throws Exception {
        CurrentApp.useThisTestsApp();
    }

    @AfterClass
    public static void stopServer() {
        BrokerStubServer.stop();
    }

    /** Idles the main looper until an activity of the class is started (Volley answers on the main looper). */
    static Intent awaitStarted(Class<?> cls) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = app.getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    @Test
    public void aUserWithoutSessionIsSentToLoginAndOneWithSessionStaysOnMain() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent login = awaitStarted(LoginActivity.class);
        settle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.edit_text_login_screen_user_name)).setText("13800000001");
        ((EditText) loginActivity.findViewById(R.id.edit_text_login_screen_password)).setText("kb2016a");
        loginActivity.findViewById(R.id.button_login_screen_submit).performClick();
        Intent main = awaitStarted(MainActivity.class);

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        settle();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        assertTrue(((RadioButton) mainActivity.findViewById(R.id.tab_home)).isChecked());
        int[] tabs = {R.id.tab_customer, R.id.tab_follow, R.id.tab_mine, R.id.tab_home};
        String[] shown = {"CustomerFragment", "MessageListFragment", "MineFragment2", "HomeFragment"};
        for (int i = 0; i < tabs.length; i++) {
            mainActivity.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown[i], visibleFragment(mainActivity));
        }
    }

    /** Lets the requests in flight answer and drains the activities they started. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    static String visibleFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f.getClass().getSimpleName();
            }
        }
        return null;
    }
}
