package com.torvotra.broker.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.torvotra.broker.JobHost;
import com.torvotra.broker.app.App;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity's one-shot location through the AMap SDK, uploaded to buser/uploadposition. The SDK takes the fix
 * from the device's GPS provider (Robolectric's LocationManager here); its network location and the address need
 * AMap's servers, which are not reached, so the address fields are empty.
 */
public class LocationJobTest extends JobHost {

    @Test
    public void theDevicesGpsFixIsUploadedInAMapCoordinates() throws Exception {
        List<JSONObject> uploads = uploads();
        login("13800000001", "kb2016a");
        // Inside China the SDK shifts the GPS fix into AMap coordinates: 39.9087, 116.3975 is
        // uploaded as about 39.9101, 116.4038, with csys "2".
        JSONObject sent = fixUntilUploaded(39.9087, 116.3975, uploads);
        assertEquals("2", sent.getString("csys"));
        assertEquals(116.4038, Double.parseDouble(sent.getString("longitude")), 0.001);
        assertEquals(39.9101, Double.parseDouble(sent.getString("latitude")), 0.001);
        assertEquals("b0001", sent.getString("userId"));
        assertEquals("", sent.optString("address"));
    }

    @Test
    public void aFixOutsideChinaIsUploadedAsTheGpsGaveIt() throws Exception {
        List<JSONObject> uploads = uploads();
        login("13800000002", "kb2016b");
        // Outside China no shift is applied, so the upload matches the fix to four decimals.
        JSONObject sent = fixUntilUploaded(51.5007, -0.1246, uploads);
        assertEquals(-0.1246, Double.parseDouble(sent.getString("longitude")), 0.0001);
        assertEquals(51.5007, Double.parseDouble(sent.getString("latitude")), 0.0001);
        assertEquals("b0002", sent.getString("userId"));
    }

    /** The bodies of the app's buser/uploadposition requests, as they finish. */
    static List<JSONObject> uploads() {
        final List<JSONObject> bodies = new ArrayList<JSONObject>();
        // This listens on the app's Volley queue, so only requests that have finished are seen.
        // Bodies are decoded as UTF-8 JSON.
        App.getVolleyRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                try {
                    if (request.getUrl().contains("buser/uploadposition")) {
                        bodies.add(new JSONObject(new String(request.getBody(), "UTF-8")));
                    }
                } catch (Exception e) {
                    // A body that is not JSON fails the run instead of being skipped.
                    throw new AssertionError(e);
                }
            }
        });
        return bodies;
    }

    /** The device's GPS reports the fix every half second until the app has uploaded its position. */
    static JSONObject fixUntilUploaded(double latitude, double longitude, List<JSONObject> uploads) throws Exception {
        LocationManager gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled before any fix is simulated, since the SDK takes its fix from
        // it.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The loop runs at most 60 rounds of half a second of looper time plus 100 ms of real
        // time. The sleep lets work off the main looper proceed. It stops at the first upload.
        for (int i = 0; i < 60 && uploads.isEmpty(); i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            shadowOf(gps).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(100);
        }
        // Exactly one upload is expected, because the location is one-shot.
        assertEquals(1, uploads.size());
        return uploads.get(0);
    }
}
