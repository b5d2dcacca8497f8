package org.garvivo.android.doglinestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.garvivo.android.doglinestamp.StampGrid.Stamp;
import org.garvivo.android.doglinestamp.ui.activity.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    private final AppPreferences pref = AppPreferences.getInstance();
    private final StampGrid grid = StampGrid.getInstance();
    private final NotificationManager nm = Host.app().getSystemService(NotificationManager.class);
    private TimeZone zone;

    /**
     * On Dec 23, 24, 31 and Jan 1 the seasonal push takes the day, and Calendar reads the real
     * clock: on those days the clock's zone is put 3 days ahead, so the progressive push runs.
     */
    @Before
    public void offSeason() {
        zone = TimeZone.getDefault();
        Calendar today = Calendar.getInstance();
        // Month × 100 + day, e.g. Dec 24 gives 1224 and Jan 1 gives 101.
        int day = (today.get(Calendar.MONTH) + 1) * 100 + today.get(Calendar.DAY_OF_MONTH);
        if (day == 1223 || day == 1224 || day == 1231 || day == 101) {
            // Adding 3 days to the offset moves the local date off all four days, e.g. Dec 31
            // becomes Jan 3; 3 × 86,400,000 still fits in an int.
            TimeZone.setDefault(new SimpleTimeZone(
                    zone.getOffset(System.currentTimeMillis()) + 3 * (int) Host.DAY,
                    "off-season"));
        }
    }

    @After
    public void restoreZone() {
        // The default zone is global, so it is put back for later tests.
        TimeZone.setDefault(zone);
    }

    /**
     * J12: the bonus alarm set at app start fires the day-1 push of 4 stamps and sets the next
     * day's alarm; the tap opens MainActivity, whose dialog grants the 4 stamps.
     */
    @Test
    public void bonusAlarmPostsDayOnePushWhoseTapGrantsFourStamps() throws Exception {
        // The app start set this alarm; firing it stands in for day 1 coming.
        Host.alarm(Host.BONUS).operation.send();
        Host.idle();
        assertEquals(1, pref.getLocalPushStatus());
        assertNotNull(Host.alarm(Host.BONUS));
        // Notification 300 is the local push; the 4-bonus layout marks the day-1 push.
        Notification n = shadowOf(nm).getNotification(300);
        assertEquals(R.layout.notification_4bonus_push_collapsed, n.contentView.getLayoutId());
        List<Stamp> bonus = LocalPushScheduler.getBonusStamps();
        for (Stamp s : bonus) {
            // The push only offers the stamps; they are granted from the dialog.
            assertFalse(grid.isStamped(s.category, s.number));
        }

        n.contentIntent.send();
        // Starting MainActivity with the tap intent grants the bonus.
        Host.mainDroppingItsStarts(Host.nextStarted());
        assertEquals(Host.app().getString(R.string.dialog_bouns_1day_title),
                ((TextView) Host.dialog().findViewById(R.id.TextBonusTitle)).getText().toString());
        for (Stamp s : bonus) {
            assertTrue(grid.isStamped(s.category, s.number));
            assertTrue(pref.isNewCreator(s.category));
        }
    }

    /**
     * After the day-1 push, one push a day until remote config's notification_interval (7), then
     * one a week, each only once its day since install has come.
     */
    @Test
    public void pushesGoDayOneThenDailyThenWeekly() {
        // status before, days since install, status after
        int[][] steps = {{0, 0, 1}, {1, 1, 1}, {1, 2, 2}, {6, 7, 7}, {7, 13, 7}, {7, 14, 14}};
        // Each row is status before, days since install, status after: a push moves the status to
        // that day, and none comes until it is due.
        for (int[] step : steps) {
            // Cleared so a push left from the previous step is not counted.
            nm.cancelAll();
            pref.setLocalPushStatus(step[0]);
            // One second more than the whole days, so the day count is not cut short by rounding.
            pref.setLocalPushStartTime(System.currentTimeMillis() - step[1] * Host.DAY - 1000);
            LocalPushScheduler.scheduleLocalPushes(Host.app());
            assertEquals(step[2], pref.getLocalPushStatus());
            // A push is posted exactly when the status moved.
            assertEquals(step[2] != step[0], shadowOf(nm).getNotification(300) != null);
        }
    }

    /**
     * At 75 % progress the push offers one stamp and stores four unused ones, which
     * getBonusStamps reads back; a malformed or short stored value gives null.
     */
    @Test
    public void atThreeQuartersFourUnusedStampsAreStoredAndReadBack() {
        // Stamps rows 0–27 in columns 3–7, 140 stamps, which brings progress to 75 %.
        for (int row = 0; row < 28; row++) {
            for (int col = 3; col < 8; col++) {
                grid.setStamped(row, col, true);
            }
        }
        assertEquals(75, grid.getProgressPercent());
        pref.setLocalPushStatus(1);
        pref.setLocalPushStartTime(System.currentTimeMillis() - 2 * Host.DAY - 1000);
        LocalPushScheduler.scheduleLocalPushes(Host.app());
        assertEquals(R.layout.notification_1bonus_push_collapsed,
                shadowOf(nm).getNotification(300).contentView.getLayoutId());

        List<Stamp> bonus = LocalPushScheduler.getBonusStamps();
        StringBuilder stored = new StringBuilder();
        for (Stamp s : bonus) {
            assertFalse(grid.isStamped(s.category, s.number));
            // Stored as "category,number" pairs joined by "&", e.g. "4,5&6,7&8,9&10,3".
            stored.append(stored.length() > 0 ? "&" : "").append(s.category + "," + s.number);
        }
        assertEquals(4, bonus.size());
        assertEquals(pref.getBonusStamp(), stored.toString());

        // Three pairs, an odd fifth item, a non-number and the empty value all read back as null.
        for (String bad : new String[] {"1,2&3,4&5,6", "1,2&3,4&5,6&7", "1,2&3,x&5,6&7,8", ""}) {
            pref.setBonusStamp(bad);
            assertNull(bad, LocalPushScheduler.getBonusStamps());
        }
    }

    /**
     * MainActivity's bonus dialog grants the first stamp for a single push and all four
     * otherwise; a malformed stored bonus grants none and shows no dialog, the free gacha still.
     */
    @Test
    public void bonusDialogGrantsOneOrFourStamps() {
        pref.setBonusStamp("4,5&6,7&8,9&10,3");
        // A status other than 1 gives the general bonus title, not the day-1 one.
        pref.setLocalPushStatus(3);
        Intent push = new Intent(Host.app(), MainActivity.class)
                .setAction("action_local_push_bouns");
        ActivityController<MainActivity> main =
                Host.mainDroppingItsStarts(new Intent(push).putExtra("extra_key_is_single", true));
        assertTrue(grid.isStamped(4, 5) && pref.isNewCreator(4));
        assertFalse(grid.isStamped(6, 7) || grid.isStamped(10, 3));
        Dialog dialog = Host.dialog();
        assertEquals(Host.app().getString(R.string.dialog_bouns_title),
                ((TextView) dialog.findViewById(R.id.TextBonusTitle)).getText().toString());
        dialog.findViewById(R.id.ButtonClose).performClick();

        // A new intent to the running activity grants the remaining three; 4,5 is already stamped.
        main.newIntent(new Intent(push).putExtra("extra_key_is_single", false));
        assertTrue(grid.isStamped(6, 7) && grid.isStamped(8, 9) && grid.isStamped(10, 3));
        assertTrue(pref.isNewCreator(10));
        Host.dialog().findViewById(R.id.ButtonClose).performClick();

        // Only one full pair, so the whole value is read as malformed.
        pref.setBonusStamp("4,5&6");
        pref.setFirstGacha(false);
        // The count of shown dialogs is taken before, to prove the intent adds none.
        int shown = ShadowDialog.getShownDialogs().size();
        main.newIntent(push);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The free gacha is still set and shown although no stamp is granted.
        assertTrue(pref.isFirstGacha());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ImageFreePop).getVisibility());
    }
}
