/*
 * Drives the in-app upgrade end to end under Robolectric. After login the started services run and
 * the update screen shows its offer. Accepting the offer swaps in a DownloadDialog and starts one
 * service. The test then waits for an install intent whose data is a file as long as the APK the
 * server ships, with the package-archive MIME type, and expects the dialog to be closed by then.
 */
package com.torvotra.broker.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.ui.UpdateAppActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Gate 0 of the start-up checks offers the new version; AppUpdateService downloads it from the stand-in. */
public class UpgradeJobTest extends JobHost {

    @Test
    public void theOfferedVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        login("13800000009", "kb2016s");
        runStartedServices();
        UpdateAppActivity update = open(UpdateAppActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);

        assertEquals(1, runStartedServices().size());
        Intent install = null;
        // Polls at most 200 times with 25 ms sleeps, about 5 s in all. Each round idles the main
        // looper so posted work runs, and the loop stops at the first activity the application
        // started.
        for (int i = 0; i < 200 && install == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(new File(install.getData().getPath()).length(),
                new File("stubs/server/files/kingbroker-3.1.0.apk").length());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
