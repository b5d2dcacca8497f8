/*
 * Process-wide holder for one rewarded AdMob ad and an unlocked flag. load requests an ad; the
 * load callback stores the ad on success or clears it on failure, then notifies the listener. show
 * presents the stored ad and does nothing when none is loaded. The unlocked flag changes only
 * through setUnlocked and resetUnlock, and as a plain field it starts false in each new process.
 */
package org.garvivo.android.doglinestamp.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

// 広告を見てアンロックするマネージャー
public class RewardedAdManager {
    /**
     * Replaced by each load callback; null until a load succeeds and after a failed one.
     */
    private RewardedAd rewardedAd;
    private boolean unlocked;
    private static RewardedAdManager instance = new RewardedAdManager();

    protected RewardedAdManager() {
        unlocked = false;
    }

    public static synchronized RewardedAdManager getInstance() {
        return instance;
    }

    public interface AdLoadListener {
        void onAdLoaded();
        void onAdFailed();
    };

    private void loadAd(Context context, String unitId, AdLoadListener listener) {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(context, unitId,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        // Stored before the listener is called, so the listener can call show at
                        // once.
                        rewardedAd = ad;
                        listener.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        rewardedAd = null;
                        listener.onAdFailed();
                    }
                });
    }

    public void resetUnlock() {
        this.unlocked = false;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void load(Context context, AdLoadListener listener) {
        loadAd(context, "YOUR_REWARDED_AD_UNIT_ID", listener);
    }

    public void setUnlocked() {
        this.unlocked = true;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // When no ad is loaded, nothing is shown and the caller's reward listener never runs.
        if (rewardedAd != null) {
            rewardedAd.show(activity, listener);
        }
    }
}
