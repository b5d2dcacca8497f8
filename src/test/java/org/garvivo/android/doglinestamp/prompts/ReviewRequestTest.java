/*
 * Walks the review request's counter and dialogs through MainActivity launches. The counter is one
 * preference key that reads as 5 when unset. Each launch below 10 raises it by one, a launch that
 * finds 10 shows the first dialog, and the buttons then set it to 0 to start over or to -1 to
 * stop. Yes on the first dialog leads to a rating dialog and No to a feedback dialog, and only Yes
 * there starts an intent.
 */
package org.garvivo.android.doglinestamp.prompts;

import static org.garvivo.android.doglinestamp.Host.click;
import static org.garvivo.android.doglinestamp.Host.launch;
import static org.garvivo.android.doglinestamp.Host.nextStarted;
import static org.garvivo.android.doglinestamp.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J17: the review request that MainActivity's start counts toward. */
@RunWith(RobolectricTestRunner.class)
public class ReviewRequestTest {
    private static final String KEY = "pref_key_new_review_count";

    private static int count() {
        // Unset reads as 5, so the first launch brings the count to 6.
        return AppPreferences.getInstance().getInt(KEY, 5);
    }

    /** Launches with the count given; returns the dialog that launch showed, or null. */
    private static Dialog launchAt(int count) {
        AppPreferences.getInstance().putInt(KEY, count);
        // The number of dialogs shown before the launch tells whether the launch added one.
        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        return ShadowDialog.getShownDialogs().size() > shown ? ShadowDialog.getLatestDialog() : null;
    }

    @Before
    public void notificationsAllowed() {
        // Granted so no permission request's started intent comes out of nextStarted() ahead of
        // the ones checked here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void sixthLaunchAsksAndYesYesOpensTheStorePage() throws Exception {
        // Five launches count from 6 to 10 with no dialog. The dialog shows only on a launch that
        // finds 10 already stored.
        for (int i = 6; i <= 10; i++) {
            launch();
            assertEquals(i, count());
            assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        }
        launch();
        // While the dialog shows, the count holds at 10 and does not go to 11.
        assertEquals(10, count());
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing() && texts(first.getWindow().getDecorView()).contains("enjoy"));
        Dialog second = click(first, R.id.ButtonYes);
        assertFalse(first.isShowing());
        assertTrue(texts(second.getWindow().getDecorView()).contains("rate us"));
        click(second, R.id.ButtonYes);
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=org.garvivo.android.doglinestamp", store.getDataString());
        // After the rating is given the count is -1, and a launch at -1 shows nothing and leaves
        // it there.
        assertEquals(-1, count());
        assertNull(launchAt(-1));
        assertEquals(-1, count());
    }

    @Test
    public void firstDialogHoldsAtTenCloseRestartsAtZeroNoLeadsToFeedback() throws Exception {
        Dialog first = launchAt(10);
        assertEquals(10, count());
        // Close on the first dialog restarts the count at 0 and starts nothing.
        click(first, R.id.ButtonClose);
        assertFalse(first.isShowing());
        assertEquals(0, count());
        assertNull(nextStarted());

        // No on the first dialog leads to the feedback dialog.
        Dialog third = click(launchAt(10), R.id.ButtonNo);
        assertTrue(texts(third.getWindow().getDecorView()).contains("feedback"));
        click(third, R.id.ButtonYes);
        assertEquals(-1, count());
        // Feedback Yes stops the requests and opens the form with language, package and version in
        // the query.
        assertEquals("https://appmaker-feedback.example/m/feedback.php"
                + "?l=en&pkg=org.garvivo.android.doglinestamp&v=1.0", nextStarted().getDataString());
    }

    @Test
    public void secondAndThirdDialogButtonsSetZeroOrStop() throws Exception {
        // Only Yes then Close returns to 0; every other pair stops at -1.
        int[][] cases = { // first dialog's button, next dialog's button, count after
                {R.id.ButtonYes, R.id.ButtonClose, 0}, {R.id.ButtonYes, R.id.ButtonNo, -1},
                {R.id.ButtonNo, R.id.ButtonClose, -1}, {R.id.ButtonNo, R.id.ButtonNo, -1}};
        for (int[] c : cases) {
            Dialog next = click(launchAt(10), c[0]);
            click(next, c[1]);
            assertFalse(next.isShowing());
            assertEquals(c[2], count());
            // None of these button pairs starts an intent.
            assertNull(nextStarted());
        }
    }
}
