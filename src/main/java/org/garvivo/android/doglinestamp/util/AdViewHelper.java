/*
 * Creates anchored adaptive AdMob banners and places each in a LinearLayout with id
 * adView_container. loadBanner finds that container in the activity and sizes the banner to the
 * full screen width. loadBannerInto finds it inside a given parent view and uses a fixed 320 dp
 * width. createAdSize turns a dp width into a banner size for the current orientation, with -1
 * meaning full screen width.
 */
package org.garvivo.android.doglinestamp.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.garvivo.android.doglinestamp.R;

public class AdViewHelper {
    public AdViewHelper(Activity activity) {
        this.activity = activity;
    }

    private static AdSize createAdSize(Activity activity, int adWidthDp)
    {
        AdSize adSize;
        // -1 is the marker for "use the screen width"; any other value is taken as a width in dp.
        if (adWidthDp == -1) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // For example, 1440 px at density 3.5 gives 411.4, which truncates to 411 dp.
            int adWidth = (int) (widthPixels / density);
            
            // Get adaptive ad size and return for setting on the ad view.
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } else {
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidthDp);
        }
        return adSize;
    }
    
    private Activity activity;

    public void loadBanner()
    {
        // Google Admob
        LinearLayout layout = activity.findViewById(R.id.adView_container);
        AdView adView = new AdView(activity);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = createAdSize(activity, -1);
        // Both the unit id and the size have to be set before loadAd, which is why the size is
        // applied before the request is sent.
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }
    public void loadBannerInto(View parentView) {
        // Google Admob
        LinearLayout layout = parentView.findViewById(R.id.adView_container);
        AdView adView = new AdView(activity);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Uses a fixed 320 dp width whatever the screen size, for parents narrower than the full
        // screen.
        AdSize adSize = createAdSize(activity, 320);
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

}
