package com.fenvotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvotix.activities.BaseFragmentActivity;
import com.fenvotix.activities.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part for tests and the start command: starts the replacement server, launches the
 * app from its launcher and hands on the activities it starts, as Android would.
 */
public final class AppRunner {

    private AppRunner() {
    }

    /** Runs the main looper until the condition holds (background calls answer meanwhile). */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Lets the app's timers run for the given time. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the activity that the given one asked Android for, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app from its launcher and follows it to the main screen. */
    public static BaseFragmentActivity start() {
        return start(null);
    }

    /** Starts the launcher with the given intent (null: as from the home screen) and follows it to the main screen. */
    public static BaseFragmentActivity start(Intent launch) {
        StubServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Activity[] current = {splash};
        waitUntil(() -> {
            Activity n = next(current[0]);
            if (n != null) {
                current[0] = n;
            }
            if (!(current[0] instanceof BaseFragmentActivity)) {
                idleFor(500);
            }
            return current[0] instanceof BaseFragmentActivity;
        });
        return (BaseFragmentActivity) current[0];
    }

    /** Waits for a Crouton with the given text on the activity's window. */
    public static boolean crouton(Activity a, String text) {
        return waitUntil(() -> {
            if (texts(a.getWindow().getDecorView()).contains(text))
                return true;
            idleFor(500); // the Crouton queue shows one message at a time
            return false;
        });
    }

    /** Every text shown under a view, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
