/*
 * Drives ClockActivity under Robolectric and checks how clock faces are locked, unlocked by the
 * reward and selected, through the StampManager and AppPreferences singletons that the activity
 * also changes. Each test opens the activity through Host, which lets the threads and loopers
 * begun at start finish. It then clicks views and reads each face's lock cover (child 1 of its
 * item), its background color and the dialog shown last. Face indices are 0-based, so "face 1" in
 * the test comments is index 0. The counts asserted (29 locked faces, five rewards) hold only when
 * a test starts from the fresh-install state.
 */
package org.garvivo.android.doglinestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.garvivo.android.doglinestamp.ui.activity.ClockActivity;
import org.garvivo.android.doglinestamp.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {
    /**
     * Tests read locked and open faces here after clicks made in the activity, so the asserted
     * counts depend on the activity changing this same instance.
     */
    private final StampManager faces = StampManager.getInstance();

    private static ClockActivity open() {
        // A null intent starts the activity with no extras, unlike the first test, which starts it
        // with what MainActivity's clock button sent.
        return Host.start(ClockActivity.class, null);
    }

    private static int color(View v) {
        // The selected face is marked by its background. The cast assumes a ColorDrawable: RED for
        // the selected face and TRANSPARENT for the others, as asserted below.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * J14: the clock button opens ClockActivity with face 1 open and red, the others covered; the
     * random reward unlocks one face, which a tap then selects; info, alarm and set widget work.
     */
    @Test
    public void clockButtonOpensFacesToUnlockAndPick() {
        // Drops what MainActivity started on its own, so the nextStarted() below returns only the
        // intent the clock button sent.
        MainActivity main = Host.mainDroppingItsStarts(Host.launchIntent()).get();
        main.findViewById(R.id.LayoutClockButton).performClick();
        ClockActivity clock = Host.start(ClockActivity.class, Host.nextStarted());
        for (int i = 0; i < 30; i++) {
            // Only index 0 has its cover GONE, because it is the one face open on a fresh install.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE,
                    Host.face(clock, i).getChildAt(1).getVisibility());
        }
        assertEquals(Color.RED, color(Host.face(clock, 0)));

        TextView random = clock.findViewById(R.id.TextRewardVideo);
        random.performClick();
        // getAvailableIndices lists the locked faces: 29 before the reward and 28 after one random
        // unlock.
        List<Integer> locked = faces.getAvailableIndices();
        assertEquals(28, locked.size());
        // Finds the face the reward opened: the lowest index from 1 that is missing from the
        // locked list. For example, if 7 is the only index in 1..29 missing, won stops at 7.
        int won = 1;
        while (locked.contains(won)) {
            won++;
        }
        assertEquals(View.GONE, Host.face(clock, won).getChildAt(1).getVisibility());
        Host.click(Host.dialog(), R.id.ButtonClose);
        // Closing the reward dialog leaves the button showing 4, one of the day's five rewards
        // used.
        assertEquals(clock.getString(R.string.clock_activity_reward_random_button, 4),
                random.getText().toString());

        // Tapping an open face stores its index as the clock type and moves the red background
        // from index 0 to it.
        Host.face(clock, won).performClick();
        assertEquals(won, AppPreferences.getInstance().getClockType());
        assertEquals(Color.RED, color(Host.face(clock, won)));
        assertEquals(Color.TRANSPARENT, color(Host.face(clock, 0)));

        clock.findViewById(R.id.ButtonInfo).performClick();
        assertEquals(clock.getString(R.string.clock_activity_info),
                text(Host.dialog(), R.id.TextMessage));
        clock.findViewById(R.id.ButtonAlarm).performClick();
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, Host.nextStarted().getAction());
        // Marks widget pinning as supported so the set-widget tap can reach the success toast
        // checked next.
        shadowOf(AppWidgetManager.getInstance(clock)).setRequestPinAppWidgetSupported(true);
        Host.click(clock, R.id.TextSetWidget);
        assertEquals(clock.getString(R.string.pin_app_widget_success),
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * StampManager: only face 1 open on a fresh install; 5 rewards a day, 5 again on a new day;
     * -1 when no face is left, and then an earned reward unlocks and counts nothing.
     */
    @Test
    public void fiveRewardsADayAndNoneWhenAllAreOpen() {
        ClockActivity clock = open();
        assertEquals(29, faces.getAvailableIndices().size());
        TextView random = clock.findViewById(R.id.TextRewardVideo);
        // Each click and close uses one reward and unlocks one face, so five rounds leave 24
        // locked, the button disabled and a count of 0.
        for (int i = 0; i < 5; i++) {
            random.performClick();
            Host.click(Host.dialog(), R.id.ButtonClose);
        }
        assertEquals(24, faces.getAvailableIndices().size());
        assertFalse(random.isEnabled());
        assertEquals(clock.getString(R.string.clock_activity_reward_random_button, 0),
                random.getText().toString());

        // Moving the stored reward date back one day makes the next open count as a new day, which
        // re-enables the button.
        AppPreferences.getInstance().putLong("pref_key_reward_date",
                System.currentTimeMillis() - Host.DAY);
        // Opens all 30 faces so that no locked face remains to be rewarded.
        for (int i = 0; i < 30; i++) {
            faces.setEnabled(i, true);
        }
        random = open().findViewById(R.id.TextRewardVideo);
        assertTrue(random.isEnabled());
        assertEquals(-1, faces.pickRandomIndex());
        random.performClick();
        // With no face left to unlock, the click uses no reward and the count stays at 5.
        assertEquals(5, StampManager.getRemainingRewards());
    }

    /**
     * A locked face shows the locked dialog, not selected; its arrows browse the locked faces and
     * hide at the ends; the reward unlocks the face on show.
     */
    @Test
    public void lockedFaceDialogBrowsesAndUnlocks() {
        ClockActivity clock = open();
        // Index 1 is locked, so the tap shows the locked dialog and selects nothing.
        Host.face(clock, 1).performClick();
        Dialog dialog = Host.dialog();
        View left = dialog.findViewById(R.id.ButtonScrollLeft);
        View right = dialog.findViewById(R.id.ButtonScrollRight);
        // At the first locked face the left arrow is INVISIBLE (it keeps its space) and the right
        // one is VISIBLE; one step right shows the left arrow.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        assertEquals(View.INVISIBLE, left.getVisibility());

        Host.face(clock, 29).performClick();
        dialog = Host.dialog();
        // Runs the pending main-looper work before the arrow's visibility is read for the last
        // face.
        Host.idle();
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ButtonScrollRight).getVisibility());
        dialog.findViewById(R.id.ButtonScrollLeft).performClick();
        // After the step left the dialog shows index 28, so the reward unlocks 28, not the tapped
        // 29. It closes the dialog, uses one reward (4 left) and leaves the clock type at 0,
        // because unlocking a face does not select it.
        dialog.findViewById(R.id.TextRewardVideo).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(faces.isEnabled(28) && !faces.isEnabled(29));
        assertEquals(View.GONE, Host.face(clock, 28).getChildAt(1).getVisibility());
        assertEquals(0, AppPreferences.getInstance().getClockType());
        assertEquals(4, StampManager.getRemainingRewards());
    }
}
