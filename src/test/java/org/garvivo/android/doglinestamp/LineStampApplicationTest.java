/*
 * Checks what LineStampApplication.onCreate leaves behind when Robolectric creates the application
 * from the manifest: two notification channels, the starting stamp grid, a stored install time and
 * a scheduled alarm a day later.
 */
package org.garvivo.android.doglinestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** J1: the host creates LineStampApplication from the manifest; onCreate sets the app up. */
@RunWith(RobolectricTestRunner.class)
public class LineStampApplicationTest {
    @Test
    public void onCreateSetsUpChannelsGridInstallTimeAndDailyAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        // Fails if the manifest's application class is not LineStampApplication.
        assertTrue(context instanceof LineStampApplication);

        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // "channel_id" must exist, and "channel_id_stamp" must have high importance.
        assertNotNull(nm.getNotificationChannel("channel_id"));
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                nm.getNotificationChannel("channel_id_stamp").getImportance());

        StampGrid grid = StampGrid.getInstance();
        // In each of the 31 rows, columns 0 and 2 start stamped and column 3 does not.
        for (int row = 0; row < 31; row++) {
            assertTrue(grid.isStamped(row, 0) && grid.isStamped(row, 2));
            assertFalse(grid.isStamped(row, 3));
        }

        long installed = AppPreferences.getInstance().getLocalPushStartTime();
        // onCreate stores the install time: it must be positive and not in the future.
        assertTrue(installed > 0 && installed <= System.currentTimeMillis());

        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 24 × 60 × 60 × 1000 = 86,400,000 ms after the stored install time. The 60,000 ms
        // tolerance covers the gap between storing that time and scheduling the alarm.
        assertEquals(24 * 60 * 60 * 1000L, alarm.triggerAtTime - installed, 60_000L);
    }
}
