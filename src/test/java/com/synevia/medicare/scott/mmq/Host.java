package com.synevia.medicare.scott.mmq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import backend.Backend;

/**
 * Does the host's part for the tests and the start: runs the backend stand-in, points the app at it,
 * starts activities the way the system would and drives the main looper while background work runs.
 */
public final class Host {
    private static Backend backend;

    private Host() {
    }

    /**
     * The backend stand-in, started once; the app's base-URL setting points at it. Called from a
     * test class's @BeforeClass, before the application and its StoreClient are made.
     */
    public static synchronized Backend backend() throws Exception {
        if (backend == null) {
            // On a device Retrofit calls back on the main thread; it picks that platform by this name.
            String vm = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            Class.forName("retrofit2.Platform", true, Host.class.getClassLoader());
            System.setProperty("java.vm.name", vm);
            backend = Backend.start();
            System.setProperty("mmq.base_url", backend.baseUrl());
        }
        return backend;
    }

    /** Runs the main looper (and lets background threads work) for about the given time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Drives the main looper until the condition holds, for at most ten seconds. */
    public static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            settle(20);
        }
        settle(50);
    }

    /** Moves the main looper's clock forward, as time passing on a device would. */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Starts the activity of the intent the way the system would, and returns it resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(50);
        return activity;
    }

    /** Starts the next activity the given one asked for. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started from " + from.getClass().getSimpleName());
        }
        return start(intent);
    }

    /** Types into the text field with the given id. */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Taps the view with the given id and lets the app react. */
    public static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle(50);
    }

    /**
     * A new user's way in: the launcher, the splash, the EULA's Accept, then the sign-up form.
     * Returns the MainActivity that sign-up opens.
     */
    public static MainActivity signUp(String first, String email, String password) throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = next(start(launcher));
        wait(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
        until(() -> splash.findViewById(R.id.policy_accept) != null);
        tap(splash, R.id.policy_accept);
        until(() -> splash.findViewById(R.id.first_name_edit) != null);
        type(splash, R.id.first_name_edit, first);
        type(splash, R.id.last_name_edit, "Tester");
        type(splash, R.id.email_edit, email);
        type(splash, R.id.zip_edit, "33101");
        type(splash, R.id.password_edit, password);
        type(splash, R.id.confirm_password_edit, password);
        tap(splash, R.id.submit_button);
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivity main = next(splash);
        settle(500);
        return main;
    }

    /** The texts the user sees: the activity's shown text views, then those of a dialog on top. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                out.append(" | ").append(text.toString().trim());
            } else if (hint != null) {
                out.append(" | _").append(hint).append('_');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
