/*
 * Wraps the system AlarmManager to schedule and cancel alarms, choosing the scheduling call by
 * platform level. canScheduleExactAlarms only asks the system on API 31 to 33 and reports true
 * everywhere else. scheduleAlarm uses it as a gate and schedules nothing when it returns false.
 */
package org.garvivo.android.doglinestamp.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmScheduler {
    public AlarmScheduler(Context context) {
        // Alarm
        alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Static so that callers holding their own AlarmManager can check before deciding what to
     * schedule.
     */
    public static boolean canScheduleExactAlarms(AlarmManager alarmManager)
    {
        // From API 34, scheduleAlarm uses the inexact set call, which needs no exact-alarm
        // permission, so no check is required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return true;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // android 12
            return  alarmManager.canScheduleExactAlarms();
        }
        return true;
    }
    private AlarmManager alarmManager;

    public void cancelAlarm(PendingIntent pendingIntent)
    {
        // Only removes the alarm if pendingIntent matches the one it was scheduled with (same
        // intent and request code).
        alarmManager.cancel(pendingIntent);
    }
    public void scheduleAlarm(int type, long triggerAtTime, PendingIntent pendingIntent)
    {
        // When the permission is missing on API 31 to 33, the call returns without scheduling and
        // without any error.
        if (canScheduleExactAlarms(alarmManager)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                alarmManager.set(type, triggerAtTime, pendingIntent);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // API 23 to 33: fires at the exact time, even while the device is in Doze.
                alarmManager.setExactAndAllowWhileIdle(type, triggerAtTime, pendingIntent);
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // API 19 to 22: setExact is needed because set became inexact from API 19.
                alarmManager.setExact(type, triggerAtTime, pendingIntent);
            }
            else {
                // Below API 19, set is still exact.
                alarmManager.set(type, triggerAtTime, pendingIntent);
            }
        }
    }
}
