package com.torvotra.broker.app;

import com.torvotra.broker.ui.login.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** App keeps the first instance in a static; Robolectric makes a new one for each test: point App.getApp() at it. */
public class CurrentApp {

    public static void useThisTestsApp() throws Exception {
        Field instance = App.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, RuntimeEnvironment.getApplication());
        LoginActivity.isLoginActivityAlive = false;
    }
}
