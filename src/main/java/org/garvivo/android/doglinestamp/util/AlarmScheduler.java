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
     * Returns true on every version except API 31 to 33, where the exact-alarm permission can be
     * withheld.
     */
    public static boolean canScheduleExactAlarms(AlarmManager alarmManager)
    {
        // On API 34 and later scheduleAlarm uses the inexact set(), so no exact-alarm check is
        // made.
        if (Build.VERSION.SDK_INT >= 34) {
            return true;
        }
        else if (Build.VERSION.SDK_INT >= 31) {
            // android 12
            return  alarmManager.canScheduleExactAlarms();
        }
        return true;
    }
    private AlarmManager alarmManager;

    public void cancelAlarm(PendingIntent pendingIntent)
    {
        alarmManager.cancel(pendingIntent);
    }
    public void scheduleAlarm(int rtcWakeup, long trigerAtTime, PendingIntent pendingIntent)
    {
        // When exact alarms are not allowed, the alarm is silently not scheduled.
        if (canScheduleExactAlarms(alarmManager)) {
            if (Build.VERSION.SDK_INT >= 34) {
                alarmManager.set(rtcWakeup, trigerAtTime, pendingIntent);
            }
            else if (Build.VERSION.SDK_INT >= 23) {
                // Fires at the exact time even while the device is idle in Doze.
                alarmManager.setExactAndAllowWhileIdle(rtcWakeup, trigerAtTime, pendingIntent);
            }
            else if (Build.VERSION.SDK_INT >= 19) {
                alarmManager.setExact(rtcWakeup, trigerAtTime, pendingIntent);
            }
            else {
                alarmManager.set(rtcWakeup, trigerAtTime, pendingIntent);
            }
        }
    }
}
