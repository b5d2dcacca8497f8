// Stand-in for the Google Mobile Ads SDK (not served here): banner size in dp, used by the placeholder AdView.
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
        // 50 dp per 320 dp of width, kept between 50 and 90 dp and, where possible, within 15% of the screen height.
        int height = Math.round(width * 50f / 320f);
        int screenHeightDp = context.getResources().getConfiguration().screenHeightDp;
        int maxHeight = Math.max(50, Math.min(90, screenHeightDp * 15 / 100));
        height = Math.max(50, Math.min(maxHeight, height));
        return new AdSize(width, height);
    }
}
