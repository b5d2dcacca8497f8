/*
 * Builds an inline adaptive AdMob banner as wide as the screen and adds it to a layout on request.
 * loadDefaultBanner must run before attachTo. attachTo only adds the view once loadAd has created
 * it, and does nothing before that.
 */
package org.garvivo.android.doglinestamp.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBannerLoader {
    private AdView adView;
    private Activity activity;

    public AdBannerLoader(Activity activity) {
        adView = null;
        this.activity = activity;
    }

    public void loadDefaultBanner() {
        loadAd("YOUR_INLINE_BANNER_AD_UNIT_ID");
    }

    public void attachTo(LinearLayout layout) {
        if (adView != null) {
            layout.addView(adView);
        }
    }

    private void loadAd(String adUnitId) {
        // For inline adaptive banners, 300 is the maximum height in dp; the actual height is
        // chosen within it.
        AdSize adSize = createInlineAdSize(300);
        adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private AdSize createInlineAdSize(int adHeight) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // Converts pixels to dp. For example, 1080 px at density 3.0 gives 360 dp; the cast
        // truncates any fraction.
        int screenWidthDp = (int) (displayMetrics.widthPixels / displayMetrics.density);

        return AdSize.getInlineAdaptiveBannerAdSize(screenWidthDp, adHeight);
    }

}
