/*
 * Holds one process-wide Firebase Analytics handle and sets up Remote Config. init must run once
 * before any log or setUserProperty call, because they all use the analytics field it assigns.
 * init also tags the user with the stored install referrer and starts a Remote Config fetch. Each
 * log method wraps a single key/value pair in a Bundle and sends it under a fixed event name:
 * view, click or background.
 */
package org.garvivo.android.doglinestamp.util;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.R;

public class Analytics {

    /**
     * Returns the instance built in the static initializer. It exists before init, but its
     * analytics field is only set by init.
     */
    public static synchronized Analytics getInstance() {
        return instance;
    }

    /**
     * コンストラクタ
     */
    protected Analytics() {
        super();
    }

    public void init(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
        // Records the referrer kept in AppPreferences as a user property, so every later event can
        // be segmented by it.
        analytics.setUserProperty("install_referrer", AppPreferences.getInstance().getInstallReferrer());
        setupRemoteConfig(context);
    }

    public void logViewEvent(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        logEvent("view", bundle);
    }

    public void logClickEvent(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        logEvent("click", bundle);
    }

    public void logBackgroundEvent(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        logEvent("background", bundle);
    }

    public void setUserProperty(String key, String value) {
        analytics.setUserProperty(key, value);
    }

    private void setupRemoteConfig(Context context) {

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

        // 86400 seconds is 24 hours, so any fetch within a day of the last one reuses cached
        // values instead of contacting the server.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(86400) // 24 hour interval
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // The XML defaults answer config reads until a fetched set has been activated.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // The completion listener is empty, so success or failure does not change anything here;
        // activated values are simply seen by later reads.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                    }
                });
    }

    private FirebaseAnalytics analytics;


    private void logEvent(String key, Bundle bundle) {
        this.analytics.logEvent(key, bundle);
    }

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static Analytics instance = new Analytics();
}
