/*
 * Robolectric tests of the text ad that activities show from ad settings kept in preferences.
 * store() writes settings rows and a fetch time of now. The next launch shows the first usable row
 * as underlined text with its image. showAndClick reads that text and clicks it, and
 * Host.nextStarted returns the intent the click started. With nothing stored, the fetch fails and
 * a default ad shows instead.
 */
package org.garvivo.android.doglinestamp.prompts;

import static org.garvivo.android.doglinestamp.Host.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.Host;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.ui.activity.SelectStampActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J19: the text ad, read from the ad settings stored between 12-hour fetches. */
@RunWith(RobolectricTestRunner.class)
public class TextAdTest {
    @Before
    public void notificationsAllowed() {
        // Granted before each test so that launches need not request the notification permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static void store(String settings) {
        // A fetch time of now marks the stored settings as fresh, so the activity reads them
        // rather than fetching.
        AppPreferences.getInstance().putLong("pref_key_last_interstitial_time", System.currentTimeMillis());
        // Each line is one row, with fields split by commas: type, a label, display text, target,
        // then an image URL.
        AppPreferences.getInstance().putString("pref_key_interstitial_str", settings);
    }

    /** The ad text after the activity's start, checked underlined; then a click on it. */
    private static String showAndClick(Activity activity) {
        TextView text = activity.findViewById(R.id.TextAd);
        Spanned shown = (Spanned) text.getText();
        // Exactly one underline span must cover the shown text.
        assertEquals(1, shown.getSpans(0, shown.length(), UnderlineSpan.class).length);
        text.performClick();
        return shown.toString();
    }

    @Test
    public void firstUsableRowShowsWithItsImageAndOpensTheMarket() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "interstitial");
        cache.mkdirs();
        // A 7 by 5 PNG is saved as new.png in files/interstitial, matching the end of the new
        // app's image URL. A width of 7 on ImageAd shows that the image came from this file.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", new File(cache, "new.png"));
        Host.install("com.example.installed", true);
        // The first row has only four fields and the second names an installed package, so both
        // are passed over. The third row is the one shown, and the url row after it is never
        // reached.
        store("app,四つ,Four fields,com.example.four\n"
                + "app,入った,Installed app,com.example.installed,https://img.example/ad/inst.png\n"
                + "app,新しい,New app,com.example.newapp,https://img.example/ad/new.png\n"
                + "url,次,Next,https://www.example.org/next,");
        Activity main = Host.launch().get();
        ImageView image = main.findViewById(R.id.ImageAd);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals("New app", showAndClick(main));
        // An app row opens the market details page with the textad referrer.
        assertEquals("market://details?id=com.example.newapp&referrer=textad_doglinestamp",
                nextStarted().getDataString());
    }

    @Test
    public void defaultAdWhenTheFetchFailsAndUrlAndLineRowsOpenTheirPages() throws Exception {
        // No settings are stored in this test, so the fetch fails and the built-in default ad
        // shows.
        Activity select = Host.start(SelectStampActivity.class, new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), SelectStampActivity.class));
        assertEquals("[Ad] Developer app list", showAndClick(select));
        assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID", nextStarted().getDataString());
        // A failed fetch records no fetch time.
        assertEquals(0, AppPreferences.getInstance().getLong("pref_key_last_interstitial_time", 0));
        ImageView image = select.findViewById(R.id.ImageAd);
        // The default ad's image is the app icon resource.
        assertEquals(R.drawable.icon, shadowOf(image.getDrawable()).getCreatedFromResId());

        store("url,サイト,Our site,https://www.example.org/site,");
        assertEquals("Our site", showAndClick(Host.launch().get()));
        assertEquals("https://www.example.org/site", nextStarted().getDataString());
        store("line,スタンプ,Our stamps,1234567,");
        assertEquals("Our stamps", showAndClick(Host.launch().get()));
        Intent line = nextStarted();
        assertEquals("line://shop/detail/1234567", line.getDataString());
        assertTrue((line.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
