/*
 * Asks the launcher to pin a home-screen widget and reports the outcome with toasts.
 * requestPinWidget registers a receiver for a package-specific action. It then gives the launcher
 * a PendingIntent for that action as the success callback, and PinWidgetReceiver shows the success
 * toast when the callback arrives. requestPinWidget gives no result when pinning is unsupported,
 * so callers check isPinSupported and can call showPinFailedMessage themselves.
 */
package org.garvivo.android.doglinestamp.util;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import org.garvivo.android.doglinestamp.R;

public class ArtsPinAppWidgetUtils {
    /**
     * 実行端末が、AppWidgetの自動配置に対応しているか
     * @return true: 対応している
     */
    public static boolean isPinSupported() {
        // API 26 is the level that introduced requestPinAppWidget.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
    /**
     * ウィジェットを自動配置する
     * @param context コンテキスト
     * @param clazz ウィジェットのクラス
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void requestPinWidget(Context context, Class<? extends AppWidgetProvider> clazz) {
        AppWidgetManager mgr = context.getSystemService(AppWidgetManager.class);
        // A null manager or a launcher without pin support makes the call do nothing, with no
        // message.
        if (mgr != null && mgr.isRequestPinAppWidgetSupported()) {
            ComponentName componentName = new ComponentName(context, clazz);
            // Prefixing the package name keeps the action distinct from other apps' broadcasts.
            String action = context.getPackageName() + ".ACTION_PIN_APP_WIDGET";
            PinWidgetReceiver receiver = new PinWidgetReceiver();
            IntentFilter filter = new IntentFilter(action);
            context.registerReceiver(receiver, filter);
            Intent intent = new Intent(context, PinWidgetReceiver.class);
            intent.setAction(action);

            // FLAG_IMMUTABLE is needed because API 31+ requires mutability to be stated. With
            // request code 0 and an equal intent, repeated calls reuse the same PendingIntent.
            PendingIntent successCallback = PendingIntent
                    .getBroadcast(context,
                            0,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE);
            // No extras are passed. The launcher shows its own confirmation and sends
            // successCallback only after the widget is placed.
            mgr.requestPinAppWidget(componentName, null, successCallback);
        }
    }
    /**
     * Static nested class, so it can be instantiated without an outer ArtsPinAppWidgetUtils
     * object.
     */
    public static class PinWidgetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.pin_app_widget_success, Toast.LENGTH_LONG).show();
        }
    }
    public static void showPinFailedMessage(Context context) {
        Toast.makeText(context, R.string.cannot_pin_app_widget, Toast.LENGTH_LONG).show();
    }
}
