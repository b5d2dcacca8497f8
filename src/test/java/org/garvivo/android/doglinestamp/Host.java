package org.garvivo.android.doglinestamp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

import org.garvivo.android.doglinestamp.ui.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test support, not a test: the host's steps that every test shares. Starts activities as the
 * host does and lets the app's threads run; reads started activities, dialogs and alarms; clicks.
 */
public final class Host {
    public static final int MIN = 60_000;
    /**
     * 24 × 60 × 60 × 1000 ms.
     */
    public static final long DAY = 86400000L;
    /**
     * These must equal the app's alarm actions letter for letter, spelling included, or alarm()
     * finds nothing.
     */
    public static final String GACHA = "org.garvivo.android.doglinestamp.alarm.GACHA_NOTIFICATION";
    public static final String BONUS = "org.garvivo.android.doglinestamp.alarm.BOUNS_NOTIFICATION";

    private Host() {}

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test has its own external storage folder, while FileProvider keeps the roots it read
     * first in a static cache that outlives the test: drop it so a send sees this test's folder.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // Reads FileProvider's private static cache by field name through reflection.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Installs another app; with a launcher activity when launcher is true.
     *
     * @return the launcher activity, or null without one
     */
    public static ComponentName install(String pkg, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        // Package name is set on both the package and its application info.
        info.applicationInfo.packageName = pkg;
        PackageManager pm = app().getPackageManager();
        shadowOf(pm).installPackage(info);
        // Without the MAIN/LAUNCHER filter below, getLaunchIntentForPackage gives null for this
        // package.
        if (!launcher) {
            return null;
        }
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addActivityIfNotPresent(main);
        // The activity must be known to the package manager before a filter can be attached to it.
        shadowOf(pm).addIntentFilterForActivity(main, filter);
        return main;
    }

    /** The intent the launcher starts the app with. */
    public static Intent launchIntent() {
        // Resolves the app's own launcher activity from the manifest.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Starts the activity as the host does, then joins the threads its start began (the notice
     * thread is a plain Thread), lets the worker looper finish its work, then the main looper.
     */
    public static <T extends Activity> ActivityController<T> control(Class<T> cls, Intent intent) {
        // A snapshot of live threads, so only those started by setup() are joined below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // "Thread-" is the default name of an unnamed Thread; named and looper threads are
            // left alone.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                try {
                    // Waits at most 20 s; a thread still running after that is left and the test
                    // goes on.
                    t.join(20_000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Worker loopers run first, since what they finish posts to the main looper, which runs
        // last.
        for (Looper l : ShadowLooper.getAllLoopers()) {
            if (l != Looper.getMainLooper()) {
                shadowOf(l).idle();
            }
        }
        idle();
        return controller;
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return control(cls, intent).get();
    }

    /** MainActivity as the launcher starts it; what its start started stays for nextStarted(). */
    public static ActivityController<MainActivity> launch() {
        return control(MainActivity.class, launchIntent());
    }

    /** MainActivity started with the intent; what it started itself (permission request) is dropped. */
    public static ActivityController<MainActivity> mainDroppingItsStarts(Intent intent) {
        ActivityController<MainActivity> main = control(MainActivity.class, intent);
        dropStarted();
        return main;
    }

    /** The activity started last, taken off the list of started ones; null when none is left. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Drops every activity started so far. */
    public static void dropStarted() {
        // Each call takes one intent off the list, so this empties it.
        while (nextStarted() != null) {
        }
    }

    /** The dialog shown last, or null. */
    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog shown last, which must be showing. */
    public static Dialog shown() {
        Dialog d = dialog();
        // Fails on both no dialog and a dismissed one.
        assertTrue(d != null && d.isShowing());
        return d;
    }

    public static View in(Dialog dialog, int id) {
        // Looked up through the decor view of the dialog's window.
        return dialog.getWindow().getDecorView().findViewById(id);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs work the click posted, such as a toast or a dialog.
        idle();
    }

    /** Clicks the view of the dialog, runs the main looper; returns the dialog shown last then. */
    public static Dialog click(Dialog dialog, int id) {
        in(dialog, id).performClick();
        idle();
        return dialog();
    }

    /** All texts of a view tree, joined by "|". */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) {
            // Each text ends with "|", depth first, e.g. "Title|OK|".
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The alarm set with the action, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a
                : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // The first alarm whose PendingIntent carries the action; later ones with the same
            // action are not seen.
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** How many of the five stars show enabled on MainActivity. */
    public static int enabledStars(Activity main) {
        int n = 0;
        for (int id : new int[]{R.id.ImageStar1, R.id.ImageStar2, R.id.ImageStar3, R.id.ImageStar4, R.id.ImageStar5}) {
            n += main.findViewById(id).isEnabled() ? 1 : 0;
        }
        return n;
    }

    /** The item of clock face i (0-based) on ClockActivity; child 1 is its lock cover. */
    public static FrameLayout face(Activity activity, int i) {
        // Face i has the id LayoutItem with i + 1 in three digits, e.g. i = 5 gives LayoutItem006.
        return activity.findViewById(activity.getResources().getIdentifier(
                String.format("LayoutItem%03d", i + 1), "id", activity.getPackageName()));
    }
}
