/*
 * Each test changes the network through change(), which sets the active network on the
 * ConnectivityManager shadow, broadcasts CONNECTIVITY_ACTION and idles the main looper so
 * registered receivers have run before any assertion. startedActions() then reads the actions of
 * the service starts the shadow application recorded. The first test goes offline after login and
 * comes back, expecting the pending customer download and the follow-up sync to start again in
 * that order. The second test shows that a first broadcast, and any broadcast without a session,
 * starts nothing.
 */
package com.torvotra.broker.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.torvotra.broker.JobHost;
import com.torvotra.broker.db.dbhelper.CustomerHelper;
import com.torvotra.broker.db.dbhelper.FollowTodoHelper;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** BrokerReceiver, registered by MainActivity, starts the pending sync again when the network is back. */
public class NetworkResyncJobTest extends JobHost {
    private static final String DOWNLOAD = "com.torvotra.broker.service.action.download_all_customer_from_server";
    private static final String FOLLOW_UP = "com.torvotra.broker.service.action.ACTION_SYNC_FOLLOW_UP_AND_TODO";

    @Test
    public void backOnlineThePendingCustomerDownloadAndTheFollowUpSyncRunAgain() throws Exception {
        login("13800000001", "kb2016a");
        // Keeps the default active network so it can be restored after the offline step.
        NetworkInfo wifi = network().getActiveNetworkInfo();
        // A first broadcast goes out while still online, so the reconnect below is not the first
        // one the receiver sees.
        change(wifi);
        change(null);
        // The services started at login run with no network, and the assertion below expects no
        // customers to have arrived.
        runStartedServices();
        assertTrue(CustomerHelper.getInstance().isEmpty());

        change(wifi);
        // The reconnect must start exactly these two actions, the customer download before the
        // follow-up sync.
        assertEquals(Arrays.asList(DOWNLOAD, FOLLOW_UP), startedActions());
        runStartedServices();
        assertFalse(CustomerHelper.getInstance().isEmpty());
        // One follow-up record is expected from the server's data for this account.
        assertEquals(1, FollowTodoHelper.getInstance().getCount());
    }

    @Test
    public void theFirstBroadcastAndAUserWithoutSessionStartNothing() throws Exception {
        // With no saved session, MainActivity sends the user to LoginActivity.
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        awaitStarted(LoginActivity.class);
        // Drops the service starts recorded so far, so only those caused by the broadcasts below
        // are counted.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        NetworkInfo wifi = network().getActiveNetworkInfo();
        // Two broadcasts with the same network and no session, and neither may start a service.
        change(wifi);
        change(wifi);
        assertEquals(new ArrayList<String>(), startedActions());
        started.pause().stop().destroy(); // finished when the session was found missing

        login("13800000001", "kb2016a");
        // Forgets the services that login started, so only a start caused by the next broadcast
        // would show.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // After login, a broadcast with an unchanged network still starts nothing.
        change(wifi);
        assertEquals(new ArrayList<String>(), startedActions());
    }

    static ConnectivityManager network() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The network changes (null: no network) and the system broadcasts it. */
    static void change(NetworkInfo active) {
        shadowOf(network()).setActiveNetworkInfo(active);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the receivers before the caller checks what was
        // started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lists the action of every service start the shadow application has recorded, in the order
     * they were started.
     */
    static List<String> startedActions() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> actions = new ArrayList<String>();
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            actions.add(i.getAction());
        }
        return actions;
    }
}
