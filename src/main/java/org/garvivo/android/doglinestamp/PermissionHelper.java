/*
 * Checks the notification and exact-alarm permissions, asks for the notification runtime
 * permission, and opens system settings screens when the user has to grant something by hand.
 * showPermissionDialog connects these parts: it explains which permission is missing, and its
 * button opens the matching settings screen. Each settings opener falls back to the app details
 * screen if its own screen cannot be started, and that last opener only prints its failure.
 */
package org.garvivo.android.doglinestamp;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import org.garvivo.android.doglinestamp.util.AlarmScheduler;
import org.garvivo.android.doglinestamp.util.Analytics;
import org.garvivo.android.doglinestamp.util.CustomDialog;

/**
 * 権限に関するユーティリティクラス.
 *
 */
public class PermissionHelper {

    /**
     * 通知が有効化されている場合にtrueを返す.
     *
     * @param context コンテキスト.
     * @return 通知が有効化されている場合にtrue、無効化されている場合にfalse.
     */
    public static boolean isNotificationEnabled(Context context) {
        // On API 33 and later this also returns false while POST_NOTIFICATIONS has not been
        // granted, not only when the user turned notifications off in settings.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * アラームがスケジュール設定可能かを判定する.
     *
     * @param activity アクティビティ.
     * @return スケジュール設定可能な場合にtrue.
     */
    public static boolean canScheduleAlarms(Activity activity) {
        // The AlarmManager is taken from the application context, and the decision itself is left
        // to AlarmScheduler.canScheduleExactAlarms.
        return AlarmScheduler.canScheduleExactAlarms(
                (AlarmManager) activity.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * OSの通知設定画面を開く.
     *
     * @param context アプリケーションコンテキスト.
     */
    public static void openNotificationSettings(Context context) {
        // A device without this screen makes startActivity throw (the action exists only from API
        // 26), and the catch then falls back to the app details page.
        try {
            //通知設定画面を開く.
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The key is the string value of Settings.EXTRA_APP_PACKAGE, which tells the settings
            // screen which app's notification page to open.
            intent.putExtra("android.provider.extra.APP_PACKAGE", "org.garvivo.android.doglinestamp");
            // NEW_TASK is required because callers pass the application context, and starting an
            // activity from a non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            //通知設定画面が開かれない場合はアプリの設定画面を開く.
            openAppSettings(context);
        }
    }

    /**
     * OSの端末のアラーム設定画面を開く.
     *
     * @param context アプリケーションコンテキスト.
     */
    public static void openAlarmSettings(Context context) {
        try {
            //アラーム設定画面を開く.
            Intent intent = new Intent();
            // This settings action exists only from API 31; on older devices no activity handles
            // it, startActivity throws, and the catch opens the app details page.
            intent.setAction(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            //アラーム設定画面が開かれない場合はアプリの設定画面を開く.
            openAppSettings(context);
        }
    }

    /**
     * OSのアプリ設定画面を開く.
     *
     * @param context アプリケーションコンテキスト.
     */
    public static void openAppSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI with this app's own package name selects its details page in
            // system settings.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // This is the last fallback, so a failure here is only printed and the user sees
            // nothing.
            e.printStackTrace();
        }
    }

    /**
     * 通知の権限をリクエストする.
     * 33以降・未許可の場合に権限リクエストする.
     *
     * @param activity アクティビティ
     */
    public static void requestNotificationPermission(Activity activity) {
        // POST_NOTIFICATIONS became a runtime permission in TIRAMISU.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            //33未満では通知の実行時権限が存在しないためリクエストしない.
            return;
        }

        // The system dialog appears only if the permission is missing; the result goes to the
        // activity's onRequestPermissionsResult with request code 100.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            //OSの通知権限ダイアログを表示する.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 100);
        }
    }

    /**
     * パーミッション依頼ダイアログを表示する.
     *
     * @param activity       アクティビティ.
     * @param permissionType 許可が必要な権限の種別(1:通知, 2:アラームスケジュール).
     */
    public static void showPermissionDialog(final Activity activity, final int permissionType) {
        // The layout is inflated with no parent because CustomDialog.setContent attaches it
        // afterwards.
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_request_permission, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setContent(layout);

        //メッセージ文章を設定
        TextView tv = layout.findViewById(R.id.TextMessage);
        // Any permissionType other than 1 or 2 leaves the layout's default message, and the grant
        // button then only closes the dialog.
        if (permissionType == 1) {
            tv.setText(R.string.request_notification);
        } else if (permissionType == 2) {
            tv.setText(R.string.request_alarm_schedule);
        }

        // [閉じる]
        layout.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // [権限を許可する]
        layout.findViewById(R.id.ButtonRequestPermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is passed, which is why both settings openers add
                // FLAG_ACTIVITY_NEW_TASK.
                if (permissionType == 1) {
                    //通知設定画面を開く.
                    PermissionHelper.openNotificationSettings(activity.getApplicationContext());
                } else if (permissionType == 2) {
                    //端末のアラーム設定画面を開く.
                    PermissionHelper.openAlarmSettings(activity.getApplicationContext());
                }

                // The dialog closes after the settings screen is launched, so returning to the app
                // does not show it again.
                dialog.cancel();
            }
        });

        dialog.show();

        // A view event is logged every time the dialog is shown, whatever permission type it is
        // for.
        Analytics.getInstance().logViewEvent("dialog", "request_permission");
    }
}
