// Stand-in for the Google Mobile Ads SDK (not served here): load failure type (never produced, loads always succeed).
package com.google.android.gms.ads;

/**
 * Carries no code or message here, unlike the SDK's error.
 */
public class LoadAdError {
}
