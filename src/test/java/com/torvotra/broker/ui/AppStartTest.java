/*
 * Starts MainActivity without a session and expects to be sent to LoginActivity. After login it
 * checks what MainActivity sets up: no return to login, CheckService and BrokerIntentService
 * started, a BrokerReceiver registered and the home tab checked. Clicking each tab must then show
 * its fragment, which visibleFragment() finds by class name.
 */
package com.torvotra.broker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.receiver.BrokerReceiver;
import com.torvotra.broker.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app started as its users start it, from the launcher, against the server stand-in. */
public class AppStartTest extends JobHost {

    @Test
    public void aUserWithoutSessionIsSentToLoginAndOneWithSessionStaysOnMain() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitStarted(LoginActivity.class);
        settle();
        // Drains the activities started so far, so the checks after login see only the starts that
        // follow it.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }

        MainActivity mainActivity = login("13800000001", "kb2016a");
        settle();
        Intent next;
        // No activity started after login may be LoginActivity.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        }
        List<String> services = new ArrayList<>();
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            services.add(next.getComponent().getShortClassName());
        }
        // containsAll allows other services to have started as well.
        assertTrue(services.containsAll(Arrays.asList("com.torvotra.broker.service.CheckService", "com.torvotra.broker.service.BrokerIntentService")));
        boolean receiver = false;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            receiver |= w.getBroadcastReceiver() instanceof BrokerReceiver;
        }
        assertTrue(receiver);
        assertTrue(((RadioButton) mainActivity.findViewById(R.id.tab_home)).isChecked());
        // Clicks each tab in turn, ending on home, and expects the fragment at the same index to
        // be the visible one.
        int[] tabs = {R.id.tab_customer, R.id.tab_follow, R.id.tab_mine, R.id.tab_home};
        String[] shown = {"CustomerFragment", "MessageListFragment", "MineFragment2", "HomeFragment"};
        for (int i = 0; i < tabs.length; i++) {
            click(mainActivity, tabs[i]);
            assertEquals(shown[i], visibleFragment(mainActivity));
        }
    }

    static String visibleFragment(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the simple class name of the first visible fragment, skipping null entries
            // in the list, or null when none is visible.
            if (f != null && f.isVisible()) {
                return f.getClass().getSimpleName();
            }
        }
        return null;
    }
}
