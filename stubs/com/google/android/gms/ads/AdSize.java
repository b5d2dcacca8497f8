// Stand-in for the Google Mobile Ads SDK (not served here): banner size in dp (anchored banners 50 dp high), used by the placeholder AdView.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getInlineAdaptiveBannerAdSize(int width, int maxHeight) {
        return new AdSize(width, maxHeight);
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Fixed at 50 dp here, while the SDK works out the height for the device.
        return new AdSize(width, 50);
    }
}
