/*
 * Checks StampGrid's draw, history, recovery and progress rules against a new grid in each test.
 * The grid field and the AppPreferences singleton share state, so what one writes the other sees,
 * and a second loaded() call shows what was stored. The helpers address cells by row and column
 * over 31 rows and 10 columns, and compare stamps by a "category,number" key.
 */
package org.garvivo.android.doglinestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the gacha, send and recovery jobs rest on, on a grid loaded from cleared preferences. */
@RunWith(RobolectricTestRunner.class)
public class StampGridTest {
    final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Built as a field initialiser, so once per test, after the runner has set up the application.
     */
    final StampGrid grid = loaded();

    static StampGrid loaded() {
        StampGrid grid = new StampGrid();
        grid.loadState();
        return grid;
    }

    /**
     * Writes every cell, marking it stamped unless it is named in left as "row,col". For example,
     * stampAllBut("5,1") leaves only row 5, column 1 unstamped.
     */
    void stampAllBut(String... left) {
        Set<String> keep = Set.of(left);
        for (int row = 0; row < 31; row++) {
            for (int col = 0; col < 10; col++) {
                grid.setStamped(row, col, !keep.contains(row + "," + col));
            }
        }
    }

    /**
     * Same "row,col" form that stampAllBut takes, so picks can be compared with its arguments.
     */
    static String key(StampGrid.Stamp s) {
        return s.category + "," + s.number;
    }

    @Test
    public void tenLossesInARowGiveASurePickFromTheUnusedStamps() {
        // columns 0-2 are never drawn at random, so every draw here is a loss until the streak pays
        stampAllBut("5,1", "7,2");
        // Each losing draw returns null and raises the stored streak by one.
        for (int loss = 1; loss <= 10; loss++) {
            assertNull(grid.pickNextStamp());
            assertEquals(loss, prefs.getContinuouslyLose());
        }
        // After ten losses the eleventh draw is sure: it returns one of the two unstamped cells
        // and resets the streak to 0.
        StampGrid.Stamp sure = grid.pickNextStamp();
        assertTrue(Set.of("5,1", "7,2").contains(key(sure)));
        assertEquals(0, prefs.getContinuouslyLose());
    }

    @Test
    public void pickFourUnusedNeedsFiveUnused() {
        // Exactly five unused cells, in columns 3 to 9, so four distinct picks are possible.
        stampAllBut("0,3", "4,4", "8,5", "12,6", "30,9");
        List<StampGrid.Stamp> four = grid.pickFourUnused();
        Set<String> picked = new HashSet<>();
        for (StampGrid.Stamp s : four) {
            assertFalse(grid.isStamped(s.category, s.number));
            picked.add(key(s));
        }
        // Four distinct keys prove no cell was picked twice.
        assertEquals(4, picked.size());
        // With four unused cells left, the method returns null rather than a shorter list.
        grid.setStamped(30, 9, true);
        assertNull(grid.pickFourUnused());
    }

    @Test
    public void recordHistoryMovesARepeatToTheFrontKeepsTwelveAndStoresThem() {
        // Records rows 0 to 12 of column 3, newest first. The list keeps twelve, so row 0 drops
        // off.
        for (int i = 0; i < 13; i++) {
            grid.recordHistory(i, 3);
        }
        assertEquals(12, grid.getHistory().size());
        assertEquals("12,3", key(grid.getHistoryAt(0)));
        assertEquals("1,3", key(grid.getHistoryAt(11)));

        // Row 6 is already listed, so it moves to the front and is not added twice. The order
        // becomes 6, 12, 11, 10, 9, 8, 7, 5, 4, 3, 2, 1, which puts row 5 at index 7.
        grid.recordHistory(6, 3);
        List<StampGrid.Stamp> history = grid.getHistory();
        assertEquals(12, history.size());
        assertEquals("6,3", key(history.get(0)));
        assertEquals("12,3", key(history.get(1)));
        assertEquals("5,3", key(history.get(7)));
        assertEquals("1,3", key(history.get(11)));

        // A new grid loading from preferences sees the same order, so the history is stored as it
        // changes.
        List<StampGrid.Stamp> reloaded = loaded().getHistory();
        for (int i = 0; i < 12; i++) {
            assertEquals(key(history.get(i)), key(reloaded.get(i)));
        }
    }

    @Test
    public void recoveredStampsComeBackOnlyAfterTheWait() {
        long now = System.currentTimeMillis();
        // Cell 3,4 was got five minutes ago and cell 3,5 ninety seconds ago. The wait lies between
        // the two, so only the first comes back.
        prefs.putLong("pref_stamp_get_time_3_4", now - 5 * 60_000L);
        prefs.putLong("pref_stamp_get_time_3_5", now - 90_000L);
        // A local grid is loaded after the times are written, so loadState reads them.
        StampGrid grid = loaded();
        List<StampGrid.Stamp> back = grid.collectRecoveredStamps();
        assertEquals(1, back.size());
        assertEquals("3,4", key(back.get(0)));
        // Recovery marks the cell stamped and also writes its enabled flag.
        assertTrue(grid.isStamped(3, 4) && prefs.isStampEnabled(3, 4, false));
        assertFalse(grid.isStamped(3, 5));
        // A second call finds nothing, so each recovered stamp is returned once.
        assertTrue(grid.collectRecoveredStamps().isEmpty());
    }

    @Test
    public void progressPercentIsHeldStampsOverThreeHundredTenRoundedDown() {
        // Loaded from cleared preferences, the grid already reports 30 percent.
        assertEquals(30, grid.getProgressPercent());
        for (int row = 0; row < 31; row++) {
            grid.setStamped(row, 3, true);
            grid.setStamped(row, 4, true);
        }
        // The 62 cells of columns 3 and 4 take it to 50.
        assertEquals(50, grid.getProgressPercent());
        grid.setStamped(0, 5, true);
        // One more cell, e.g. 156 of 310 = 50.3, still rounds down to 50.
        assertEquals(50, grid.getProgressPercent());
    }
}
