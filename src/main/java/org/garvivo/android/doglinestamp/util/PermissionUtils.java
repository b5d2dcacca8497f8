/*
 * Static helpers for Android runtime permissions: checking a grant, reading the rationale state,
 * requesting permissions and opening the app's system settings page.
 */
package org.garvivo.android.doglinestamp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {
    /**
     * 権限を持っているか判定
     * SDK 23 未満は常に true
     * @param context コンテキスト
     * @param permission 権限
     * @return true: 権限を持っている
     */
    public static boolean hasPermission(Context context, String permission) {
        // Below API 23, permissions are granted at install time, so no check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        else {
            int checkSelfPermission = ContextCompat.checkSelfPermission(context, permission);
            if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            return false;
        }
    }

    /**
     * 権限リクエストを出すべきか判定
     * permissionRationale + 今までリクエストを出したことがある = true
     * permissionRationale + 今までリクエストを出したことがない
     *     または permissionRationale 以外 + 今までリクエストを出したことがある = false
     * @param activity アクティビティ
     * @param permission 権限
     * @return true=リクエストを出すべき
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        boolean result = true;
        // Returns the opposite of the platform answer. It is false when the platform says a
        // rationale should be shown, which is after a denial where the user can still be asked
        // again. It is true in every other case.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // 許可ダイアログのチェボタを入れずに拒否
            result = false;
        } else {
            // 許可ダイアログ未表示、許可ダイアログを表示済み
        }
        return result;
    }
    /**
     * アプリの設定ページへ遷移
     * @param activity Activity
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's details page in system settings.
        final Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(packageUri);
        activity.startActivity(intent);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Results arrive asynchronously in the activity's onRequestPermissionsResult, tagged with
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

}
