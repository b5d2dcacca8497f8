/*
 * Keeps every placed instance of this clock home-screen widget showing the face picked in the app.
 * The stored clock type selects a layout from StampManager.layouts, and a tap on the clock view
 * opens MainActivity. onUpdate and outside callers such as ClockActivity both go through the
 * static refreshWidget, so any caller redraws all instances at once.
 */
package org.garvivo.android.doglinestamp.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.StampManager;
import org.garvivo.android.doglinestamp.ui.activity.MainActivity;

public class ClockWidgetProvider2_2 extends AppWidgetProvider {

    public ClockWidgetProvider2_2() {
        super();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // The ids the system passes in are not used; refreshWidget looks up every id for this
        // provider itself and updates them all with the same views.
        refreshWidget(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }

    public static void refreshWidget(Context context) {
        // The stored type is used directly as an index into StampManager.layouts, so it must be a
        // valid index there or the lookup throws.
        int type = AppPreferences.getInstance().getClockType();

        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), StampManager.layouts[type]);
        Intent intent = new Intent(context, MainActivity.class);
        // Request code 0 and the fixed intent mean each refresh yields an equal PendingIntent;
        // FLAG_IMMUTABLE keeps its intent from being changed by the launcher.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.AnalogClock, pendingIntent);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName componentName = new ComponentName(context, ClockWidgetProvider2_2.class);
        appWidgetManager.updateAppWidget(appWidgetManager.getAppWidgetIds(componentName), remoteViews);
    }
}
