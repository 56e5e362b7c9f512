package com.torvotra.broker;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdatro.kingbroker.R;
import com.torvotra.broker.app.CurrentApp;
import com.torvotra.broker.stub.server.BrokerStubServer;
import com.torvotra.broker.ui.MainActivity;
import com.torvotra.broker.ui.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The host's part for the job tests: the server stand-in on the port that config.property names, the App of this
 * test, the user logged in through the login screen, activities opened from the intents the app sent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobHost {

    @BeforeClass
    public static void startServer() throws Exception {
        Properties config = new Properties();
        // The path is relative to the working directory, which must be the module directory.
        try (FileInputStream in = new FileInputStream("src/main/assets/config/cur/config.property")) {
            config.load(in);
        }
        // The stub listens on BASE_URL's port, so the app's requests reach it with config
        // unchanged.
        BrokerStubServer.start(new URL(config.getProperty("BASE_URL")).getPort(), "stubs/server/example-data.json");
    }

    @AfterClass
    public static void stopServer() {
        BrokerStubServer.stop();
    }

    @Before
    public void useThisTestsApp() throws Exception {
        // Runs before every test, after Robolectric has made that test's App.
        CurrentApp.useThisTestsApp();
    }

    /** The main looper's clock moves on with the real one, so that delayed tasks run (CheckService polls every 100 ms). */
    private static final Duration STEP = Duration.ofMillis(25);

    /** Lets the requests in flight answer (Volley delivers on the main looper). */
    public static void settle() throws InterruptedException {
        // 40 rounds of 25 ms looper time and 25 ms real sleep: about 1 s each, so network threads
        // can finish and their answers get delivered.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Thread.sleep(25);
        }
    }

    /** Idles the main looper until an activity of the class is started; returns its intent. */
    public static Intent awaitStarted(Class<? extends Activity> cls) throws InterruptedException {
        // 200 rounds, about 5 s of looper time, before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Intent next;
            // Every queued start is taken; those for other classes are dropped, not put back.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Implicit intents have no component and are skipped.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** Opens the activity that the app started, from the intent it sent. */
    public static <T extends Activity> T open(Class<T> cls) throws InterruptedException {
        // Built from the app's own intent, so its extras reach the activity; setup() runs create,
        // start and resume.
        return Robolectric.buildActivity(cls, awaitStarted(cls)).setup().get();
    }

    /** Logs in through the login screen as a user does and returns the MainActivity it opens. */
    public static MainActivity login(String mobile, String password) throws InterruptedException {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        type(login, R.id.edit_text_login_screen_user_name, mobile);
        type(login, R.id.edit_text_login_screen_password, password);
        login.findViewById(R.id.button_login_screen_submit).performClick();
        MainActivity main = open(MainActivity.class);
        screen.pause().stop().destroy(); // the login screen finished itself; the system destroys it
        settle();
        // Drops starts left over, so the next awaitStarted sees only new ones.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** Runs the services the app started, as the system would: an IntentService's intent on its own, others' start command. */
    public static List<String> runStartedServices() throws InterruptedException {
        List<String> started = new ArrayList<>();
        Intent next;
        // Each started service is run once, in the order started.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(next.getComponent().getClassName());
                started.add(cls.getSimpleName());
                if (IntentService.class.isAssignableFrom(cls)) {
                    handleOnWorkerThread(Robolectric.buildIntentService(cls.asSubclass(IntentService.class), next).create().get(), next);
                } else {
                    // Flags 0 and start id 1, as for a first start.
                    Robolectric.buildService(cls.asSubclass(Service.class), next).create().startCommand(0, 1);
                }
            } catch (ClassNotFoundException e) {
                // A service class in an intent that is not on the classpath fails the test.
                throw new AssertionError(e);
            }
        }
        // Lets the requests the services sent get their answers.
        settle();
        return started;
    }

    /** onHandleIntent on a worker thread, as an IntentService runs it, while the main looper delivers its sync requests' answers. */
    private static void handleOnWorkerThread(final IntentService service, final Intent intent) throws InterruptedException {
        // An array, since the lambda can only capture an effectively final variable.
        final Throwable[] failure = new Throwable[1];
        Thread worker = new Thread(() -> {
            try {
                ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        worker.start();
        // The worker's sync request waits on an answer delivered on the main looper, so the looper
        // is idled while polling the worker every 10 ms.
        while (worker.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(10);
        }
        if (failure[0] != null) {
            // Rethrown here, or a failure on the worker would not fail the test.
            throw new AssertionError(failure[0]);
        }
    }

    /** The device's media scanner, which the platform asks when a camera intent carries a file to write. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            // Answers every call with a file Uri for the path given as arg.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The view showing the text, searched from v down. */
    public static View withText(View v, String text) {
        // Matches the whole text exactly; children are searched depth first, in order, and the
        // first match wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) throws InterruptedException {
        View v = activity.findViewById(id);
        assertNotNull(v);
        v.performClick();
        // idle() runs tasks the click posted, but none that are delayed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the toast dialog (UIUtil.showToastDialog) shown last. */
    public static String toastDialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // The latest dialog must be a toast dialog with a dialog_msg view.
        return ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString();
    }
}
