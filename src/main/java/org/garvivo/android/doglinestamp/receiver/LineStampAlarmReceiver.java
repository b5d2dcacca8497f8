/*
 * Handles the app's alarm broadcasts by their action string. The gacha action posts a notification
 * and logs a view event. The bonus action hands off to LocalPushScheduler to schedule local pushes
 * again.
 */
package org.garvivo.android.doglinestamp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.garvivo.android.doglinestamp.LocalPushScheduler;
import org.garvivo.android.doglinestamp.NotificationHelper;
import org.garvivo.android.doglinestamp.StampShareHelper;
import org.garvivo.android.doglinestamp.util.Analytics;

public class LineStampAlarmReceiver extends BroadcastReceiver {
    public LineStampAlarmReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // TextUtils.equals accepts a null action, so a null or unknown action matches neither
        // branch and the broadcast does nothing.
        String action = intent.getAction();
        if (TextUtils.equals(action, "org.garvivo.android.doglinestamp.alarm.GACHA_NOTIFICATION")) {
            // The gacha alarm is cancelled first; MainActivity sets it again when it is paused.
            StampShareHelper.cancelGachaAlarm(context);
            NotificationHelper.showGachaNotification(context);
            Analytics.getInstance().logViewEvent("notification", "gacha_fullstar");
        } else if (TextUtils.equals(action, "org.garvivo.android.doglinestamp.alarm.BOUNS_NOTIFICATION")) {
            // This branch only reschedules; it posts no notification itself.
            LocalPushScheduler.scheduleLocalPushes(context);
        }
    }
}
