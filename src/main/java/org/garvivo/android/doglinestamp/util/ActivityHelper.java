/*
 * Counts app launches in a stored preference and, once the count reaches a threshold, shows a
 * chain of review-request dialogs. onAppLaunch reads the count. At exactly 10 it shows the first
 * dialog; otherwise it adds one. The first dialog's buttons either reset the count to 0 or lead to
 * a second (store page) or third (feedback page) dialog. Those two dialogs write -1, a terminal
 * value after which onAppLaunch does nothing. The stored count is the only state the methods
 * share, and getAppVersion supplies the version for the feedback page address.
 */
package org.garvivo.android.doglinestamp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.R;

public class ActivityHelper {
    /**
     * アプリのバージョン状態を返す
     * @param context コンテキスト
     * @return アプリのバージョン状態
     */
    static String getAppVersion(Context context) {
        // Gives an empty string when the package cannot be looked up, because readVersionName
        // catches that case.
        return readVersionName(context);
    }

    // ----------------------------------------------------------------------
    // ダイアログ
    // ----------------------------------------------------------------------
    /**
     * レビュー依頼回数を取得
     * @return 回数。-1 の場合、以降は一切回数等の処理を行わない
     */
    private static int getReviewCount() {
        // Defaults to 5 when nothing is stored. A fresh install goes 5→6 on its first launch and
        // reaches 10 on its fifth, so the first dialog appears on the sixth launch.
        return AppPreferences.getInstance().getInt("pref_key_new_review_count", 5);
    }

    /**
     * パッケージのバージョン名を読み込む
     * @param context コンテキスト
     * @return バージョン
     */
    private static String readVersionName(Context context) {
        // Starts empty so that a failed lookup still returns a string instead of throwing.
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Flags 0 asks for no extra package details, since only versionName is read.
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * レビュー依頼回数を設定
     * @param reviewCount レビュー依頼回数。-1 の場合、以降は一切回数等の処理を行わない
     */
    private static void setReviewCount(int reviewCount) {
        AppPreferences.getInstance().putInt("pref_key_new_review_count", reviewCount);
    }

    /**
     * レビュー依頼1回目表示
     * @param activity アクティビティ
     */
    @SuppressLint("InflateParams")
    private static void showFirstDialog(final Activity activity) {
        // A null parent is passed because CustomDialog.setContent attaches the view to its own
        // root layout.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_review_first, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setContent(view);
        // バックキーでだけ閉じられないようにする
        dialog.setCancelable(false);

        // 閉じる
        View closeButton = view.findViewById(R.id.ButtonClose);
        // Resets the count to 0 so the cycle starts over: launches 1 to 10 raise it back to 10,
        // and the eleventh shows this dialog again.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                setReviewCount(0);
            }
        });
        // Yes
        View yesButton = view.findViewById(R.id.ButtonYes);
        // Leaves the count at 10; the second dialog's buttons decide whether it becomes 0 or -1.
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                showSecondDialog(activity);
            }
        });
        // No
        View noButton = view.findViewById(R.id.ButtonNo);
        // Leads to the feedback request, and every button on that dialog ends the prompts for
        // good.
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                showThirdDialog(activity);
            }
        });
        dialog.show();
    }

    /**
     * レビュー依頼回数を数え、規定回数に達したらレビュー依頼を表示する
     * @param activity アクティビティ
     */
    public static void onAppLaunch(Activity activity) {
        int reviewCount = getReviewCount();
        // -1 is written once the user has answered the store or feedback request, and it stops all
        // counting.
        if (reviewCount == -1) {
            return;
        }
        // Only an exact match triggers. The count is not incremented on this path, so it stays at
        // 10 and the dialog comes back on each launch until a button rewrites it.
        if (reviewCount == 10) {
            showFirstDialog(activity);
            return;
        }
        reviewCount++;
        setReviewCount(reviewCount);
    }

    /**
     * レビュー依頼2回目表示
     * @param activity アクティビティ
     */
    @SuppressLint("InflateParams")
    private static void showSecondDialog(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_review_second, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setContent(view);
        // バックキーでだけ閉じられないようにする
        dialog.setCancelable(false);

        // 閉じる
        View closeButton = view.findViewById(R.id.ButtonClose);
        // Closing the store request starts the launch count over, the same as closing the first
        // dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                setReviewCount(0);
            }
        });
        // Yes
        View yesButton = view.findViewById(R.id.ButtonYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                // Writes -1 before opening the store, so the request is not repeated even if no
                // store app can handle the intent.
                setReviewCount(-1);
                // マーケット表示
                try {
                    String packageName = activity.getPackageName();

                    // The market scheme opens the app's store details page; FLAG_ACTIVITY_NEW_TASK
                    // starts it as a separate task.
                    String url = "market://details?id=" + packageName;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            }
        });
        // No
        View noButton = view.findViewById(R.id.ButtonNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                setReviewCount(-1);
            }
        });
        dialog.show();
    }

    /**
     * レビュー依頼3回目表示
     * @param activity アクティビティ
     */
    @SuppressLint("InflateParams")
    private static void showThirdDialog(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_review_third, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setContent(view);
        // バックキーでだけ閉じられないようにする
        dialog.setCancelable(false);

        // 閉じる
        View closeButton = view.findViewById(R.id.ButtonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                // Unlike the other two close buttons, this one ends the prompts permanently
                // instead of resetting to 0.
                setReviewCount(-1);
            }
        });
        // Yes
        View yesButton = view.findViewById(R.id.ButtonYes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                setReviewCount(-1);
                // フィードバックページ表示
                try {
                    // The language parameter is "ja" when AdUtils.isJapanese() is true and "en"
                    // otherwise.
                    String language = AdUtils.isJapanese() ? "ja" : "en";
                    String packageName = activity.getPackageName();
                    String appVersion = ActivityHelper.getAppVersion(activity.getApplicationContext());

                    // appVersion can be empty if the package lookup failed; the query is still
                    // built with an empty v parameter.
                    String url = "https://appmaker-feedback.example/m/feedback.php"
                            + "?l=" + language
                            + "&pkg=" + packageName
                            + "&v=" + appVersion;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        // No
        View noButton = view.findViewById(R.id.ButtonNo);
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.cancel();
                setReviewCount(-1);
            }
        });
        dialog.show();
    }
}
