/*
 * Runs on a worker thread to decide whether to show a server-supplied notice that promotes another
 * app. run only counts the first three launches. On later launches it downloads the notice text at
 * most once a day and otherwise reuses the cached copy. parseAndCheck accepts a notice only if its
 * id is newer than the last one seen and the promoted app is not installed, and it stores the text
 * and app id in this task's fields. When a notice is accepted, a ShowDialogRunnable is posted to
 * the main thread and reads those fields.
 */
package org.garvivo.android.doglinestamp.util;

import android.app.Activity;
import android.text.TextUtils;

import org.garvivo.android.doglinestamp.AppPreferences;

class NotificationTask implements Runnable {
    final ReviewPrompter reviewPrompter;
    final Activity activity;
    String notificationText;
    String appId;

    NotificationTask(ReviewPrompter reviewPrompter, Activity activity) {
        this.reviewPrompter = reviewPrompter;
        this.activity = activity;
        notificationText = "";
        appId = "";
    }

    /**
     * The expected text is six "###"-separated fields: field 0 is a numeric id, 1 the promoted
     * app's package id, 4 the Japanese message and 5 the message in other languages. Fields 2 and
     * 3 are not read.
     */
    private boolean parseAndCheck(String peronText, Activity activity) {
        if (peronText == null) {
            return false;
        }
        String strs[] = TextUtils.split(peronText, "###");
        //項目数があっていない場合
        if (strs == null || strs.length != 6) {
            return false;
        }
        // A non-numeric id becomes -1, which is never above the stored id because that starts at
        // 0.
        int peronId = ReviewPrompter.parseIntOr(strs[0], -1);
        int currentPeronId = reviewPrompter.prefs.getInt("pref_peroned_id", 0);
        // The id is stored whether or not the app is installed. For example, with 3 stored and 5
        // received, 5 is saved; the same text parsed again gives 5 > 5, false, so each id is acted
        // on at most once.
        if (peronId > currentPeronId) {
            reviewPrompter.prefs.putInt("pref_peroned_id", peronId);
            if (!AdUtils.isAppInstalled(activity, strs[1])) {
                notificationText = AdUtils.isJapanese() ? strs[4] : strs[5];
                appId = strs[1];
                return true;
            }
        }
        return false;
    }

    @Override
    public void run() {
        boolean needShowDialog = false;

        AppPreferences prefs = reviewPrompter.prefs;
        int launchCount = prefs.getInt("pref_peron_launch_count", 0);
        // Runs with counts 0, 1 and 2 just increment, so fetching and checking start on the fourth
        // run.
        if (launchCount < 3) {
            launchCount++;
            prefs.putInt("pref_peron_launch_count", launchCount);
        }
        else {
            long getTime = prefs.getLong("pref_peron_get_time", 0);
            long currentTime = System.currentTimeMillis();
            // Taking the absolute value means a clock moved backwards by more than a day also
            // counts as elapsed.
            long diffTime = Math.abs(getTime - currentTime);
            String resultText = "";
            // server access
            final long INTERVAL = 1000 * 60 * 60 * 24; // one day
            if (diffTime > INTERVAL) {
                // The time is saved before fetching, so a failed fetch still waits a full day
                // before the next try.
                prefs.putLong("pref_peron_get_time", currentTime);
                // e.g. "org.garvivo.android.doglinestamp" gives "doglinestamp".
                String lastName = AdUtils.getAppIdentifier(activity);
                String serverUrl = "https://appmaker.example/lite/notification_ad/" + lastName + ".txt";
                resultText = reviewPrompter.fetchUrl(serverUrl);
                // The cached text is what later runs within the same day parse.
                prefs.putString("pref_peron", resultText);
            }
            else {
                resultText = prefs.getString("pref_peron", "");
            }
            needShowDialog = parseAndCheck(resultText, activity);
        }
        if (needShowDialog) {
            // The dialog has to be created on the main thread, so only the decision is made here.
            ThreadHelper.postToMain(new ShowDialogRunnable(this));
        }
    }
}
