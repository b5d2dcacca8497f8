package org.garvivo.android.doglinestamp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.AlarmClock;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.Locale;
import java.util.Random;

/**
 * Small helpers shared by the screens: sizes, locale, installed apps, and the intents that leave
 * the app (store, browser, LINE store, alarm app).
 */
public class AdUtils {

    private static final Random random = new Random();

    /**
     * The developer's app list on Google Play: the header's game button and the default text ad.
     */
    static final String DEVELOPER_PAGE_URL = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID";

    /**
     * dp から px へ変換 (rounded), e.g. 2 dp at density 3.0 gives 6 px.
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative values, e.g. 1.5 dp at
        // density 1.5 gives 2.25 + 0.5 = 2.75, so 2 px.
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * 画面の幅 (px).
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The width is that of the current orientation, so it changes when the screen rotates.
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * ステータスバーの色を設定 (colorResId is a color resource). Only from Lollipop on.
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window must draw the system bar backgrounds, or the color set next has no
            // effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, colorResId));
        }
    }

    /**
     * 端末の言語が日本語なら true.
     */
    public static boolean isJapanese() {
        // Only the language code is compared, so ja_JP and a bare ja both count, whatever the
        // region.
        return Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage());
    }

    /**
     * True when the package is installed, whether or not it has a launcher activity.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details; only whether the package exists matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Random index from 0 to size - 1; except is an index to avoid (-1 for none).
     */
    public static int randomIndex(int size, int except) {
        int index;
        // size must be at least 1, since Random.nextInt throws on 0. With size 1 the only index is
        // returned even when it equals except, so the loop always ends.
        do {
            index = random.nextInt(size);
        } while (index == except && size > 1);
        return index;
    }

    /**
     * The last part of the package name, e.g. "org.garvivo.android.doglinestamp" gives
     * "doglinestamp"; used in referrer values.
     */
    public static String getAppIdentifier(Context context) {
        String packageName = context.getPackageName();
        // Without a dot lastIndexOf gives -1, so the whole package name is returned.
        return packageName.substring(packageName.lastIndexOf(".") + 1);
    }

    /**
     * Google Play のアプリページを開く. id may carry a query, e.g. "pkg&referrer=...".
     */
    public static void openGooglePlay(Context context, String id) {
        // id is appended as is, not encoded, so a "&referrer=..." tail reaches the store as its
        // own parameter.
        openUrl(context, "market://details?id=" + id);
    }

    /**
     * URL をブラウザ等で開く.
     */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK lets callers pass a non-activity context, such as the application, which
            // cannot start an activity without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With no app to handle the URL the catch below swallows the error and the tap does
            // nothing.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * LINE ストアのスタンプページを開く (7-character id): the LINE app, falling back to the web
     * page.
     */
    public static void openStoreUrl(Context context, String stampId) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure here, including no app for the line scheme, falls through to the web
            // page below.
            intent.setData(Uri.parse("line://shop/detail/" + stampId));
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("http://line.me/S/sticker/" + stampId));
            context.startActivity(intent);
        }
    }

    /**
     * 端末のアラームアプリを開く.
     */
    public static void openAlarm(Context context) {
        try {
            // ACTION_SHOW_ALARMS can fail both for lack of a handler and on the permission, so
            // every exception is caught.
            Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // no alarm app, or it requires SET_ALARM
        }
    }

    /**
     * Header game button: opens the developer's app list page.
     */
    public static void openGame(Context context) {
        openUrl(context, DEVELOPER_PAGE_URL);
    }
}
