/*
 * Decides which local notification to post and re-arms the bonus alarm for 24 hours later.
 * scheduleLocalPushes cancels the pending alarm, tries the holiday notification first, falls back
 * to the day-count driven progressive notification, then schedules the next alarm. Progress lives
 * in AppPreferences: a push status counter compared with the days elapsed since a stored start
 * time, the four stamps offered by the last bonus push, and the last year each holiday
 * notification was posted. Scheduling and cancelling both depend on the bonus PendingIntent built
 * here.
 */
package org.garvivo.android.doglinestamp;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.garvivo.android.doglinestamp.StampGrid.Stamp;
import org.garvivo.android.doglinestamp.receiver.LineStampAlarmReceiver;
import org.garvivo.android.doglinestamp.util.AlarmScheduler;
import org.garvivo.android.doglinestamp.util.Analytics;

public class LocalPushScheduler {
    /**
     * Resets the alarm without posting anything: cancels the pending bonus broadcast and arms a
     * new one 24 hours from now.
     */
    public static void scheduleBonusAndDailyAlarms(Context context) {
        cancelBonusAlarm(context);
        scheduleDailyLocalPush(context);
    }

    /**
     * Cancelling first and scheduling last re-arms the alarm 24 hours after this call, whichever
     * notification branch ran in between.
     */
    public static void scheduleLocalPushes(Context context) {
        cancelBonusAlarm(context);

        // A holiday date returns true even when that year's holiday notice was already posted, so
        // on those dates the progressive notification is skipped entirely.
        if (!sendSeasonalPushIfNeeded(context)) {
            sendProgressiveLocalPush(context);
        }

        scheduleDailyLocalPush(context);
    }

    public static void cancelBonusAlarm(Context context) {
        // Cancelling matches on an equal PendingIntent, which is why the same builder used for
        // scheduling is called here.
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.cancelAlarm(createBonusPendingIntent(context));
    }

    /**
     * Stores the picked stamps as "category,number" pairs joined by "&", with no trailing
     * separator; for example stamps (2,5) and (0,11) become "2,5&0,11". getBonusStamps parses this
     * same format back.
     */
    private static void saveBonusStamps(List<Stamp> newStamps) {
        int size = newStamps.size();

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            Stamp stamp = newStamps.get(i);
            String entry = stamp.category + "," + stamp.number;
            stringBuilder.append(entry);
            if (i != size - 1) {
                stringBuilder.append("&");
            }
        }

        AppPreferences.getInstance().setBonusStamp(stringBuilder.toString());
    }

    /**
     * Rebuilds the stamps saved by saveBonusStamps through StampGrid.newStamp. It returns null
     * instead of a partial list in three cases: the stored value does not split into exactly four
     * entries, an entry is not a single comma pair, or either half is not an integer. For example
     * "1,2&3,4&5,6" has three entries and yields null.
     */
    public static List<Stamp> getBonusStamps() {
        List<Stamp> newStamps = new ArrayList<Stamp>();
        String bonusStamp = AppPreferences.getInstance().getBonusStamp();
        String[] entries = bonusStamp.split("&");
        // Only four entries are accepted, matching the four stamps that sendBonusPush indexes.
        if (entries.length == 4) {
            for (int i = 0; i < 4; i++) {
                String pair = entries[i];
                String[] values = pair.split(",");
                if (values.length != 2) {
                    return null;
                }

                try {
                    int category = Integer.parseInt(values[0]);
                    int number = Integer.parseInt(values[1]);
                    StampGrid stampGrid = StampGrid.getInstance();
                    Stamp stamp = stampGrid.newStamp(category, number);
                    newStamps.add(stamp);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            return null;
        }

        return newStamps;
    }

    // ////////////////////////////////////////////////////
    // 内部メソッド
    // ////////////////////////////////////////////////////
    public static PendingIntent createBonusPendingIntent(Context context) {
        // Every call builds an intent with the same action, receiver and package, and uses request
        // code 0, so the PendingIntent equals earlier ones. FLAG_UPDATE_CURRENT reuses it rather
        // than creating a second one. The gacha alarm uses the same receiver and request code but
        // a different action, so the two alarms stay distinct.
        Intent i = new Intent(context, LineStampAlarmReceiver.class);
        i.setAction("org.garvivo.android.doglinestamp.alarm.BOUNS_NOTIFICATION");
        i.setPackage(context.getPackageName());

        return PendingIntent.getBroadcast(context, 0, i,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * month is 1-based here, as produced in sendSeasonalPushIfNeeded; both December 23 and 24
     * count as the Christmas window.
     */
    private static boolean isChristmas(int month, int day) {
        if (month == 12 && day == 23) {
            return true;
        } else if (month == 12 && day == 24) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the stored start time with now. Because of the absolute value, a start time in the
     * future also passes once it is far enough away. For days 4 the gap must be at least
     * 345,600,000 ms; the long literal keeps the product in long arithmetic.
     */
    private static boolean hasElapsedDays(int days) {
        long startTime = AppPreferences.getInstance().getLocalPushStartTime();
        long currentTime = System.currentTimeMillis();

        long diffTime = currentTime - startTime;
        if (Math.abs(diffTime) >= days * 86400000L) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isNewYearsDay(int month, int day) {
        if (month == 1 && day == 1) {
            return true;
        }

        return false;
    }

    private static boolean isNewYearsEve(int month, int day) {
        if (month == 12 && day == 31) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Event names append the counter, so count 3 logs "local_push_3".
     */
    public static void logLocalPushDialog(int count) {
        Analytics.getInstance().logViewEvent("dialog", "local_push_" + count);
    }

    public static void logLocalPushNotification(int count) {
        Analytics.getInstance().logViewEvent("notification", "local_push_" + count);
    }

    public static void logSeasonDialog() {
        Analytics.getInstance().logViewEvent("dialog", "local_push_season");
    }

    public static void logSeasonNotification() {
        Analytics.getInstance().logViewEvent("notification", "local_push_season");
    }

    // ////////////////////////////////////////////////////
    // 通知系
    // ////////////////////////////////////////////////////
    private static void sendLocalPush(Context context, int titleRes, int textRes) {
        // Plain notifications also pick and save four unused stamps, passing false for the single
        // flag.
        sendBonusPush(context, titleRes, textRes, false);
    }

    /**
     * Picks four unused stamps and saves them so getBonusStamps can restore them later. Each stamp
     * is mapped to its image resource via STAMP_IMAGES[category][number], and one notification is
     * posted. When pickFourUnused returns null nothing is shown or logged. The list is indexed
     * 0..3 directly, so a non-null pick must hold at least four stamps.
     */
    private static void sendBonusPush(Context context, int titleRes, int textRes, boolean
        isSingle) {
        List<Stamp> newStamps = StampGrid.getInstance().pickFourUnused();
        if (newStamps != null) {
            saveBonusStamps(newStamps);

            List<Integer> stampIds = new ArrayList<Integer>();
            stampIds.add(StampGrid.STAMP_IMAGES[newStamps.get(0).category][newStamps.get(0).number]);
            stampIds.add(StampGrid.STAMP_IMAGES[newStamps.get(1).category][newStamps.get(1).number]);
            stampIds.add(StampGrid.STAMP_IMAGES[newStamps.get(2).category][newStamps.get(2).number]);
            stampIds.add(StampGrid.STAMP_IMAGES[newStamps.get(3).category][newStamps.get(3).number]);

            NotificationHelper.showStampNotification(context, "action_local_push_bouns", titleRes,
                textRes, stampIds, isSingle);

            // ログ送信
            int count = AppPreferences.getInstance().getLocalPushStatus();
            // The progressive branches advance the status before calling here, so the logged count
            // is the new value.
            logLocalPushNotification(count);
        }
    }

    /**
     * Holiday notices use fixed drawables and their own action string rather than random stamps,
     * and leave the saved bonus stamps untouched.
     */
    private static void sendSeasonPush(Context context, int titleRes, int textRes, int[]
        resourceIds,
                                       String action) {
        NotificationHelper.showStampsNotification(context, action, titleRes, textRes,
            resourceIds);

        // ログ送信
        logSeasonNotification();
    }

    /**
     * 24*60*60*1000 is 86,400,000, well within int range, so the int product is added to the long
     * timestamp without overflow.
     */
    public static void scheduleDailyLocalPush(Context context) {
        long newTime = System.currentTimeMillis();
        newTime += 24 * 60 * 60 * 1000;

        // 新しく設定
        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        alarmScheduler.scheduleAlarm(AlarmManager.RTC_WAKEUP, newTime, createBonusPendingIntent(context));
    }

    /**
     * The status counter serves as a day threshold. Status 0 posts the first-day notice at once
     * and sets the counter to 1, with no elapsed-time check. Below the remote
     * "notification_interval" value, the next step needs status+1 days since the start time and
     * advances by 1; at or above it, it needs status+7 days and advances by 7. With interval 7,
     * status 3 waits until 4 days have passed and becomes 4, while status 7 waits for 14 days and
     * becomes 14.
     */
    private static void sendProgressiveLocalPush(Context context) {
        // 達成率75%未満のときは通常の通知、それ以外はボーナスの通知を行う
        int status = AppPreferences.getInstance().getLocalPushStatus();
        if (status == 0) {
            AppPreferences.getInstance().setLocalPushStatus(1);

            sendLocalPush(context, R.string.notification_1day_title,
                R.string.notification_1day_text);
        } else if (status < FirebaseRemoteConfig.getInstance().getLong("notification_interval")) {
            // 経過日数をチェックする
            if (hasElapsedDays(status + 1)) {
                // カウントを進める
                AppPreferences.getInstance().setLocalPushStatus(status + 1);
                // 前回からの時間がチェックできたので処理
                if (StampGrid.getInstance().getProgressPercent() < 75) {
                    // 達成率が75％未満のときは通常の通知
                    sendLocalPush(context, R.string.notification_local_push_title,
                        R.string.notification_local_push_text);
                } else {
                    // At 75% progress or more the bonus notification is sent with the single flag
                    // set. The status was already advanced above, so a null stamp pick still uses
                    // up this step.
                    sendBonusPush(context, R.string.notification_local_push_title,
                        R.string.notification_local_push_1_text, true);
                }
            } else {
                // 経過してないので何もしない
            }
        } else {
            // 経過日数をチェックする
            if (hasElapsedDays(status + 7)) {
                // カウントを進める
                AppPreferences.getInstance().setLocalPushStatus(status + 7);

                // 前回からの時間がチェックできたので処理
                if (StampGrid.getInstance().getProgressPercent() < 75) {
                    // 達成率が75％未満のときは通常の通知
                    sendLocalPush(context, R.string.notification_local_push_title,
                        R.string.notification_local_push_text);
                } else {
                    // Same choice as the step-by-one branch, after the status advanced by 7.
                    sendBonusPush(context, R.string.notification_local_push_title,
                        R.string.notification_local_push_1_text, true);
                }
            } else {
                // 経過してないので何もしない
            }
        }
    }

    // ////////////////////////////////////////////////////
    // シーズン時のプッシュ
    // ////////////////////////////////////////////////////
    private static boolean sendSeasonalPushIfNeeded(Context context) {
        // Calendar.getInstance uses the device's default time zone and a 0-based month, hence the
        // +1 below.
        Calendar calender = Calendar.getInstance();
        int year = calender.get(Calendar.YEAR);
        int month = calender.get(Calendar.MONTH) + 1;
        int day = calender.get(Calendar.DAY_OF_MONTH);

        if (isChristmas(month, day)) {
            // クリスマスの日はクリスマスを通知する
            if (year > AppPreferences.getInstance().getLastChristmasYear()) {
                // The year is recorded before sending, so Christmas is posted at most once per
                // year. If it went out on December 23, the check fails on December 24, because
                // both days share one stored year.
                AppPreferences.getInstance().setLastChristmasYear(year);
                sendSeasonPush(context, R.string.notification_season_christmas_title,
                    R.string.notification_season_christmas_text,
                    new int[]{R.drawable.img_stamp_08_07},
                    "action_local_push_christmas");
            }

            // Returning true here blocks the progressive notification on both Christmas days, even
            // when nothing was sent.
            return true;
        } else if (isNewYearsEve(month, day)) {
            // 大晦日
            if (year > AppPreferences.getInstance().getLastNewYearEveYear()) {
                AppPreferences.getInstance().setLastNewYearEveYear(year);
                // New Year's Eve shows four stamp images in one notification, where the other
                // holidays show one.
                sendSeasonPush(context, R.string
                        .notification_season_newyeareve_title, R.string
                        .notification_season_newyeareve_text,
                    new int[]{
                        R.drawable.img_stamp_08_04,
                        R.drawable.img_stamp_08_07,
                        R.drawable.img_stamp_08_08,
                        R.drawable.img_stamp_08_09}, "action_local_push_newyeareve");
            }

            return true;
        } else if (isNewYearsDay(month, day)) {
            // 元旦はプッシュを行う
            if (year > AppPreferences.getInstance().getLastNewYearYear()) {
                // New Year's Day keeps its own stored year, so it is posted on January 1 even if
                // New Year's Eve was posted the day before.
                AppPreferences.getInstance().setLastNewYearYear(year);
                sendSeasonPush(context, R.string.notification_season_newyear_title,
                    R.string.notification_season_newyear_text,
                    new int[]{R.drawable.img_stamp_08_04},
                    "action_local_push_newyear");
            }

            return true;
        }

        // Any other date falls through to the progressive notification in scheduleLocalPushes.
        return false;
    }
}
