/*
 * Runs once per process start, before any activity is created, to initialise ads, preferences,
 * analytics, notification channels, stamp state and sound; it then records the first-launch time
 * and schedules local push alarms.
 */
package org.garvivo.android.doglinestamp;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import org.garvivo.android.doglinestamp.util.Analytics;

public class LineStampApplication extends Application {
    private static LineStampApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        // AdMob の初期化
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // SharedPreferences の初期化
        AppPreferences pref = AppPreferences.getInstance();
        // Must run before the getLocalPushStartTime and setLocalPushStartTime calls below, since
        // AppPreferences throws until init has set its preferences.
        pref.init(getApplicationContext());

        Analytics.getInstance().init(getApplicationContext());

        NotificationHelper.createNotificationChannels(getApplicationContext());

        StampGrid.getInstance().loadState();
        SoundPlayer.getInstance().prepare(getApplicationContext());

        // 最初の起動時にインストール日を記録
        if(pref.getLocalPushStartTime() == 0) {
            pref.setLocalPushStartTime(System.currentTimeMillis());
        }

        LocalPushScheduler.scheduleBonusAndDailyAlarms(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
