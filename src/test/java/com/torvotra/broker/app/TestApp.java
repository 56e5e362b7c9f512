package com.torvotra.broker.app;

import java.lang.reflect.Field;

/**
 * The App each test runs (robolectric.properties): App.getApp() is this test's App from its onCreate on, as on a device,
 * so what onCreate stores (device id, app version) goes to this test's preferences and not to the first test's App.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            Field instance = App.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            // Cleared before super.onCreate, so the App stored during onCreate is this test's and
            // not the previous one's.
            instance.set(null, null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
