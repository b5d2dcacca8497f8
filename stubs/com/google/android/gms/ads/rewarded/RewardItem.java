// Stand-in for the Google Mobile Ads SDK (not served here): the reward handed to OnUserEarnedRewardListener (the app reads none of its members).
package com.google.android.gms.ads.rewarded;

/**
 * Has no amount or type here, unlike the SDK's reward item.
 */
public interface RewardItem {
}
