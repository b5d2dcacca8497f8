// Stand-in for the Google Mobile Ads SDK (not served here): initialization status passed to the completion listener.
package com.google.android.gms.ads.initialization;

/**
 * Has no adapter status map here, unlike the SDK.
 */
public interface InitializationStatus {
}
