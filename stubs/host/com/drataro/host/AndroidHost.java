/*
 * The Android host's part under Robolectric, not the app's. Robolectric only records the
 * activities that the app starts: the host starts each in turn as Android would, hands a result
 * back to the activity that asked for it, runs the main looper while the app's threads work,
 * prints the screen in front, and ends the threads the app started, as the end of its process
 * would, so that nothing of one run reaches the next.
 */
package com.drataro.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drataro.scanapp.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

public final class AndroidHost {
    private static final Map<Activity, ActivityController<? extends Activity>> running = new IdentityHashMap<>();
    private static final long THREAD_END_MS = 5000;
    private static Set<Thread> hostThreads;

    private AndroidHost() {
    }

    /** Starts the app from its launcher activity. */
    public static MainActivity launch() {
        if (hostThreads == null) {
            hostThreads = new HashSet<>(Thread.getAllStackTraces().keySet());
        }
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        running.put(controller.get(), controller);
        return controller.get();
    }

    /** Starts the activity of the app that the app asked for first; null when there is none. */
    public static Activity startNext() {
        ShadowActivity.IntentForResult next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult();
        ComponentName component = next == null ? null : next.intent.getComponent();
        if (component == null) {
            return null;
        }
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next.intent).setup();
            running.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Closes a finished activity; its result goes to the caller that started it for one. */
    public static void close(Activity activity, Activity caller) {
        ShadowActivity shadow = shadowOf(activity);
        if (caller != null) {
            shadowOf(caller).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
        ActivityController<? extends Activity> controller = running.remove(activity);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Delivers an intent to a running activity, as Android does to the one in front (a touched NFC tag). */
    public static void deliver(Activity activity, Intent intent) {
        running.get(activity).newIntent(intent);
    }

    /** Runs the main looper until the condition holds or the time is up; says whether it holds. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The end of the app's process: every thread that it started (its timers, pings, searches) ends. */
    @SuppressWarnings({"deprecation", "removal"})
    public static void endProcess() {
        Set<Thread> started = new HashSet<>();
        if (hostThreads != null) {
            started.addAll(Thread.getAllStackTraces().keySet());
            started.removeAll(hostThreads);
        }
        started.removeIf(thread -> !(thread.getName().startsWith("Thread-") || thread.getName().startsWith("Timer-")));
        for (Thread thread : started) {
            thread.stop();
        }
        for (Thread thread : started) {
            try {
                thread.join(THREAD_END_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        hostThreads = null;
        running.clear();
    }

    /** The activity's screen: its shown texts, then the dialog and the toast in front. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        texts(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), text);
        }
        if (ShadowToast.getLatestToast() != null) {
            text.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return text.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
