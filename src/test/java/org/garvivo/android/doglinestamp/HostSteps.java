package org.garvivo.android.doglinestamp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import org.garvivo.android.doglinestamp.ui.activity.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** Test-side steps of the host: the main looper, started activities, dialogs, alarms. */
final class HostSteps {
    static final long DAY = 86400000L;
    static final String GACHA = "org.garvivo.android.doglinestamp.alarm.GACHA_NOTIFICATION";
    static final String BONUS = "org.garvivo.android.doglinestamp.alarm.BOUNS_NOTIFICATION";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent launchIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** MainActivity started with the intent; what it started itself (permission request) is dropped. */
    static ActivityController<MainActivity> main(Intent intent) {
        ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        while (nextStarted() != null) {
        }
        return main;
    }

    static MainActivity launchMain() {
        return main(launchIntent()).get();
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a
                : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** The item of clock face i (0-based) on ClockActivity; child 1 is its lock cover. */
    static FrameLayout face(Activity activity, int i) {
        return activity.findViewById(activity.getResources().getIdentifier(
                String.format("LayoutItem%03d", i + 1), "id", activity.getPackageName()));
    }
}
