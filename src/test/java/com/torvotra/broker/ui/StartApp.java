/*
 * main runs the nested Host test through JUnitCore, so RobolectricTestRunner supplies the Android
 * runtime. It prints each failure's trace and exits with 0 on success and 1 otherwise. Host starts
 * the server on port 18080 with the example data and builds MainActivity. It then moves to the
 * first recorded activity start whose class is an Activity and prints the visible text of that
 * screen, stopping the server whether or not this succeeds.
 */
package com.torvotra.broker.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotra.broker.stub.server.BrokerStubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as its users start it: the server stand-in with its example data, then, with Robolectric as the
 * Android host, the App and the launcher activity; prints what the screen shows (README: "Start").
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void start() throws Exception {
            BrokerStubServer.start(18080, "stubs/server/example-data.json");
            try {
                Activity shown = Robolectric.buildActivity(MainActivity.class).setup().get();
                // Lets pending work run so that the activities MainActivity starts are recorded.
                com.torvotra.broker.JobHost.settle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Skips recorded starts without a component or whose class is not an Activity,
                // builds the first Activity with its own intent and prints it instead; if there is
                // none, MainActivity is printed.
                while (next != null && next.getComponent() != null) {
                    Class<?> cls = Class.forName(next.getComponent().getClassName());
                    if (Activity.class.isAssignableFrom(cls)) {
                        shown = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
                        break;
                    }
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                System.out.println("== " + shown.getClass().getName());
                print(shown.getWindow().getDecorView());
            } finally {
                BrokerStubServer.stop();
            }
        }

        private static void print(View v) {
            // Walks the view tree depth first, and a view that isn't visible hides its whole
            // subtree.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            // A TextView is printed only when it has text or a hint, and the hint appears in
            // parentheses when the text is empty.
            if (v instanceof TextView && (((TextView) v).length() > 0 || ((TextView) v).getHint() != null)) {
                TextView t = (TextView) v;
                System.out.println("[" + v.getClass().getSimpleName() + "] " + (t.length() > 0 ? t.getText() : "(" + t.getHint() + ")"));
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    print(((ViewGroup) v).getChildAt(i));
                }
            }
        }
    }
}
