/*
 * Drives the settings screen under Robolectric and checks what each row does, through the shared
 * AppPreferences singleton and the intents the app starts. The first test reaches SettingActivity
 * as a user does, from MainActivity's settings button. It then clicks the sound, quick-launch,
 * review, share, info and privacy rows in turn, so each Host.nextStarted() call must come right
 * after the click that started its intent. The second test turns notifications off and on in the
 * shadow NotificationManager to walk the gacha checkbox through its refused, on and off states,
 * and reads the scheduled alarm back through Host.
 */
package org.garvivo.android.doglinestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.garvivo.android.doglinestamp.ui.activity.MainActivity;
import org.garvivo.android.doglinestamp.ui.activity.SettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The same instance the activities read, so values set here before a build are what the
     * screens see, and values the screens write can be asserted directly.
     */
    private final AppPreferences pref = AppPreferences.getInstance();

    /** J10: the settings button (NEW after 5 days) opens SettingActivity, whose rows do their work. */
    @Test
    public void settingsButtonOpensSettingsWhoseRowsWork() {
        // Six of Host.DAY before now puts the last settings tap past the five days after which the
        // NEW mark is meant to show.
        pref.setLastSettingTapTime(System.currentTimeMillis() - 6 * Host.DAY);
        MainActivity main = Host.mainDroppingItsStarts(Host.launchIntent()).get();
        View mark = main.findViewById(R.id.ImageSettingNew);
        // The mark is visible once MainActivity has started, before any tap.
        assertEquals(View.VISIBLE, mark.getVisibility());
        main.findViewById(R.id.ButtonSetting).performClick();
        // The tap hides the mark at once, in the same MainActivity instance.
        assertEquals(View.GONE, mark.getVisibility());
        // The settings screen is built from the very intent the button started.
        SettingActivity settings =
                Robolectric.buildActivity(SettingActivity.class, Host.nextStarted()).setup().get();

        settings.findViewById(R.id.CheckSe).performClick();
        // After one click the sound preference reads disabled.
        assertFalse(pref.isSoundEnabled());

        settings.findViewById(R.id.LayoutQuickLaunch).performClick();
        // Without the companion package installed, the quick-launch row shows a dialog instead of
        // starting anything.
        assertTrue(Host.dialog().isShowing());
        Host.install("org.garvivo.android.linestampcreators", false);
        // Once that package is installed, the same row starts the app's quick-launch deep link
        // instead of the dialog.
        settings.findViewById(R.id.LayoutQuickLaunch).performClick();
        assertEquals("garvivo://quick_launch_setting", Host.nextStarted().getDataString());

        // The review badge shows until the row is tapped; the tap opens the store page, hides the
        // badge and records the tap in preferences.
        View badge = settings.findViewById(R.id.ImageReviewAttention);
        assertEquals(View.VISIBLE, badge.getVisibility());
        settings.findViewById(R.id.LayoutReview).performClick();
        assertEquals("market://details?id=org.garvivo.android.doglinestamp",
                Host.nextStarted().getDataString());
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(pref.isTappedReviewInSetting());

        // Share sends ACTION_SEND text that holds the store link with a share referrer.
        settings.findViewById(R.id.LayoutShare).performClick();
        Intent share = Host.nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("details?id=org.garvivo.android.doglinestamp&referrer=share"));

        // The info and privacy rows each open a fixed web address as the intent's data.
        settings.findViewById(R.id.LayoutInfo).performClick();
        assertEquals("https://profile.example/", Host.nextStarted().getDataString());
        settings.findViewById(R.id.LayoutPrivacyPolicy).performClick();
        assertEquals("https://maker.example/privacy/policy.html",
                Host.nextStarted().getDataString());

        // Once the review was tapped, the mark stays hidden at every later start.
        pref.setLastSettingTapTime(System.currentTimeMillis() - 6 * Host.DAY);
        // A new MainActivity is built so the check covers the choice made at start. The tap time
        // is again old enough, so only the stored review tap can keep the mark hidden.
        assertEquals(View.GONE, Host.mainDroppingItsStarts(Host.launchIntent()).get()
                .findViewById(R.id.ImageSettingNew).getVisibility());
    }

    /**
     * The gacha switch: without notification permission, the permission dialog and unchecked;
     * on, the gacha alarm 5 minutes per missing star ahead; off, the alarm cancelled.
     */
    @Test
    public void gachaSwitchAsksPermissionSetsAndCancelsTheAlarm() {
        // Notifications off in the shadow manager is what the app reads as permission missing.
        NotificationManager nm = Host.app().getSystemService(NotificationManager.class);
        shadowOf(nm).setNotificationsEnabled(false);
        // The stored flag says enabled, yet the box must start unchecked, because notifications
        // are off.
        pref.setGachaNotificationEnabled(true);
        // Two stars held: with five minutes per missing star, the expected three steps below mean
        // five stars is the full count.
        pref.setGameGachaStar(2);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox box = settings.findViewById(R.id.CheckGachaNotification);
        assertFalse(box.isChecked());

        // Cleared first, so the check after the click shows that the click did not enable it.
        pref.setGachaNotificationEnabled(false);
        box.performClick();
        assertFalse(box.isChecked());
        assertFalse(pref.isGachaNotificationEnabled());
        // The dialog is recognised as the permission request by its message string.
        Dialog dialog = Host.dialog();
        assertEquals(settings.getString(R.string.request_notification),
                ((TextView) dialog.findViewById(R.id.TextMessage)).getText().toString());
        // Its button opens the system's per-app notification settings. While permission is
        // missing, no gacha alarm is set.
        dialog.findViewById(R.id.ButtonRequestPermission).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, Host.nextStarted().getAction());
        assertNull(Host.alarm(Host.GACHA));

        // With notifications allowed, one click enables the preference and schedules the alarm.
        shadowOf(nm).setNotificationsEnabled(true);
        box.performClick();
        assertTrue(pref.isGachaNotificationEnabled());
        ShadowAlarmManager.ScheduledAlarm alarm = Host.alarm(Host.GACHA);
        // Expected delay: (5 - 2) stars × 5 minutes × 60,000 ms = 900,000 ms after now. The 5
        // seconds of slack covers the time between scheduling and this check.
        assertEquals(3 * 5 * 60_000L, alarm.triggerAtTime - System.currentTimeMillis(), 5_000L);

        // A second click turns the preference off and cancels the alarm.
        box.performClick();
        assertFalse(pref.isGachaNotificationEnabled());
        assertNull(Host.alarm(Host.GACHA));
    }
}
