package com.synovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import trackserver.TrackServer;

/** Runs each test against a fresh server stand-in and opens screens the way the app opens them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String MOBILE = "9876543210", PASSWORD = "secret", MEMBER = "9123456780";
    TrackServer server;
    Application app;

    @Before
    public void startServer() throws Exception {
        server = TrackServer.start();
        app = RuntimeEnvironment.getApplication();
        // the install grants the manifest's permissions, as the app targets an SDK below 23
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    /** Registers a user on the server the way Registration does, returning the answer. */
    String register(String name, String mobile) throws Exception {
        return server.handle("http://www.trackservice.example/loc/user-reg.php?name=" + name + "&email=" + name + "@mail.example&mob="
                + mobile + "&pass=" + PASSWORD, "");
    }

    /** Each request to the app's server went over https, with its values in the body and not in the address. */
    void assertSentSafely() {
        for (String url : server.requests.toArray(new String[0])) {
            assertTrue(url, !url.contains("/loc/") || url.startsWith("https://") && !url.contains("?"));
        }
    }

    void saveCredentials(String mobile, String password) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("user_mobile", mobile).putString("user_password", password).commit();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the activity that this one started last, with the extras it was given. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    /** Lets the main looper, the background tasks and the timers run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // the fake clock moves on a little, so that the screen is laid out too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void waitForStart(Activity activity, Class<? extends Activity> expected) throws InterruptedException {
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(expected.getName());
        });
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(latestToast()));
    }

    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toastText)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }
}
