/*
 * Tests when MainActivity's launch shows the maker's notice dialog, using stored preference values
 * instead of a live fetch. A notice is one string of fields separated by "###". The tests use its
 * leading number as the id, the second field as the package and the last field as the message. The
 * launch count, the last fetch time, the stored notice and the id last handled are preference
 * keys, set before each launch and read back after.
 */
package org.garvivo.android.doglinestamp.prompts;

import static org.garvivo.android.doglinestamp.Host.launch;
import static org.garvivo.android.doglinestamp.Host.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.Host;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J18: the maker's notice, read from the stored copy that the app keeps between daily fetches. */
@RunWith(RobolectricTestRunner.class)
public class MakerNoticeTest {
    private final AppPreferences prefs = AppPreferences.getInstance();

    @Before
    public void notificationsAllowed() {
        // Granted so no permission request from MainActivity's start gets in the way of the
        // dialogs and intents checked here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** The stored copy as of an hour ago, then a launch; returns the notice dialog shown, or null. */
    private AlertDialog launchWithStored(String notice) {
        // An hour-old fetch time is within the day, so the launch uses the stored copy and does
        // not fetch.
        prefs.putLong("pref_peron_get_time", System.currentTimeMillis() - 3_600_000L);
        prefs.putString("pref_peron", notice);
        // Compared by identity: if the latest dialog is the same object as before, the launch
        // showed none.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        launch();
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == before ? null : latest;
    }

    @Test
    public void fourthLaunchShowsEachNewNoticeOnceAndDownloadOpensTheStore() throws Exception {
        prefs.putString("pref_peron", "7###com.example.first###-###-###最初###First app");
        // The first three launches only count up. None fetches, since the fetch time stays 0, and
        // none shows a dialog.
        for (int i = 1; i <= 3; i++) {
            launch();
            assertEquals(i, prefs.getInt("pref_peron_launch_count", 0));
        }
        assertEquals(0, prefs.getLong("pref_peron_get_time", 0));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        String second = "8###com.example.second###-###-###二つ目###Second app";
        // From here each launch comes after the third, and a notice with a new id shows.
        AlertDialog first = launchWithStored("7###com.example.first###-###-###最初###First app");
        assertEquals("First app", shadowOf(first).getMessage().toString());
        AlertDialog next = launchWithStored(second);
        assertEquals("Second app", shadowOf(next).getMessage().toString());
        // The same id 8 again shows nothing, because 8 is now stored as handled.
        assertNull(launchWithStored(second));
        assertEquals(8, prefs.getInt("pref_peroned_id", 0));

        // The positive button opens the store page for the notice's package and dismisses the
        // dialog. Idling lets the click's posted work run first.
        next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("market://details?id=com.example.second&referrer=peron_doglinestamp",
                nextStarted().getDataString());
        assertFalse(next.isShowing());
    }

    @Test
    public void wrongFieldCountAndInstalledAppShowNothingButInstalledUsesTheId() throws Exception {
        prefs.putInt("pref_peron_launch_count", 3);
        // This notice has five fields, one short of the six above, so it is ignored and no id is
        // stored.
        assertNull(launchWithStored("5###com.example.other###-###-###Other app"));
        assertEquals(0, prefs.getInt("pref_peroned_id", 0));

        // With the notice's package installed, no dialog shows and nothing starts. The id is still
        // stored, so the notice is not offered again.
        Host.install("com.example.installed", false);
        assertNull(launchWithStored("6###com.example.installed###-###-###入###Installed app"));
        assertEquals(6, prefs.getInt("pref_peroned_id", 0));
        assertNull(nextStarted());
    }

    @Test
    public void aDayAfterTheLastFetchItFetchesAgainAndTheFailureShowsNothing() throws Exception {
        prefs.putInt("pref_peron_launch_count", 3);
        // Twenty-five hours since the last fetch is over a day, so the launch fetches again and
        // writes a new time later than dayAgo plus 24 hours.
        long dayAgo = System.currentTimeMillis() - 25 * 3_600_000L;
        prefs.putLong("pref_peron_get_time", dayAgo);
        prefs.putString("pref_peron", "9###com.example.other###-###-###他###Other app");
        launch();
        assertTrue(prefs.getLong("pref_peron_get_time", 0) > dayAgo + 24 * 3_600_000L);
        // The fetch fails here: the stored notice ends empty, nothing shows and no id is stored.
        assertEquals("", prefs.getString("pref_peron", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, prefs.getInt("pref_peroned_id", 0));
    }
}
