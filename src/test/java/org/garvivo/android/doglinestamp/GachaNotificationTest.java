/*
 * Traces the gacha alarm from MainActivity's pause to the posted notification and what its tap
 * starts. AppPreferences sets the notification switch and the star count, and Host finds the alarm
 * by its action string.
 */
package org.garvivo.android.doglinestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.garvivo.android.doglinestamp.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class GachaNotificationTest {
    /**
     * J11: MainActivity paused with the gacha notification on sets no alarm at 5 stars and one
     * 5 minutes per missing star ahead below that; fired, it posts notification 2, whose tap opens
     * MainActivity with its action.
     */
    @Test
    public void pausedMainActivitySetsTheAlarmThatPostsStarsFull() throws Exception {
        AppPreferences pref = AppPreferences.getInstance();
        pref.setGachaNotificationEnabled(true);
        pref.setLastLaunchTime(System.currentTimeMillis());
        // The first pause, before any star change, must set no alarm; the test comment ties that
        // case to 5 stars.
        ActivityController<MainActivity> main = Host.mainDroppingItsStarts(Host.launchIntent()).pause();
        assertNull(Host.alarm(Host.GACHA));

        pref.setGameGachaStar(3);
        // Resuming and pausing again runs the pause path with 3 stars stored.
        main.resume().pause();
        ShadowAlarmManager.ScheduledAlarm alarm = Host.alarm(Host.GACHA);
        // Two stars are missing: 2 × 5 min × 60,000 ms = 600,000 ms ahead. The 5,000 ms tolerance
        // covers the time between scheduling and this read.
        assertEquals(2 * 5 * 60_000L, alarm.triggerAtTime - System.currentTimeMillis(), 5_000L);

        // Firing the alarm's PendingIntent delivers its broadcast, and idle() runs the receiver on
        // the main looper so the notification is posted.
        alarm.operation.send();
        Host.idle();
        Notification n = shadowOf(Host.app().getSystemService(NotificationManager.class))
                .getNotification(2);
        assertEquals(Host.app().getString(R.string.gacha_notification_title),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The tap's PendingIntent starts an activity that Robolectric records, which nextStarted()
        // then returns.
        n.contentIntent.send();
        Intent tap = Host.nextStarted();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("action_launch_from_gacha_notification", tap.getAction());
        // Starting MainActivity with the tap intent checks that setup completes with that action.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
    }
}
