/*
 * Checks that the base-app suggestion activity is exported, and that its OK button opens the base
 * app's store page with this app's referrer and then closes the screen.
 */
package org.garvivo.android.doglinestamp.prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.garvivo.android.doglinestamp.Host;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.ui.activity.BaseAppSuggestActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: the base-app suggestion screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseAppSuggestActivityTest {
    @Test
    public void okOpensTheBaseAppsStorePageWithItsReferrerAndFinishes() throws Exception {
        // Nothing in the app starts it: only another app can, so it must be exported.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), BaseAppSuggestActivity.class), 0).exported);
        // Started with an explicit intent to the class, with no action or extras.
        Activity suggest = Host.start(BaseAppSuggestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BaseAppSuggestActivity.class));
        suggest.findViewById(R.id.ButtonOk).performClick();
        // The click both starts a view intent at the market URI and finishes the activity.
        Intent store = Host.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.garvivo.android.linestampcreators"
                + "&referrer=baseapp_suggest_doglinestamp_B", store.getDataString());
        assertTrue(suggest.isFinishing());
    }
}
