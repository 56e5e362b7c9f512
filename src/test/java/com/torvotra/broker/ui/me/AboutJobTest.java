/*
 * Opens the about screen from the mine tab and checks four things: the version label, the service
 * number, the agreement page and the update check. Started services are run before the screen
 * opens, and the service number is checked after that.
 */
package com.torvotra.broker.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.common.PostWebViewActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The about screen: version, the service number from system/init, a static page, the update check. */
public class AboutJobTest extends JobHost {

    @Test
    public void showsVersionServiceNumberStaticPagesAndUpToDate() throws Exception {
        MainActivity main = login("13800000001", "kb2016a");
        runStartedServices();
        click(main, R.id.tab_mine);
        click(main, R.id.mine_items_about_broker);
        AboutBrokerActivity about = open(AboutBrokerActivity.class);
        // The version label and the service number are read through PersonalInfoJobTest's text
        // helper.
        assertEquals("版本:3.0.0", PersonalInfoJobTest.text(about, R.id.about_broker_version));
        assertEquals("客服电话：400-000-0000", PersonalInfoJobTest.text(about, R.id.about_broker_items_contact_us));

        click(about, R.id.about_broker_items_itme1);
        Intent page = awaitStarted(PostWebViewActivity.class);
        // The first item starts the web page with register_agreement as its title key.
        assertEquals("register_agreement", page.getStringExtra(PostWebViewActivity.EXTRA_TITLE_PARAMS));

        click(about, R.id.ll_update);
        Dialog upToDate = ShadowDialog.getLatestDialog();
        // When the app is up to date, the check only shows a dialog and starts no other screen.
        assertEquals(true, upToDate.isShowing());
        assertEquals(null, shadowOf(about).getNextStartedActivity());
    }
}
