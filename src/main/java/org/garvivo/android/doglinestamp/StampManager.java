/*
 * Tracks two kinds of progress. The first is a daily reward allowance of 5, kept in AppPreferences
 * as a date and a used count. The second records which of 30 clock entries are enabled, held in an
 * in-memory array on the shared instance and mirrored to one boolean preference per entry.
 * loadEnabled must run before isEnabled, getAvailableIndices or pickRandomIndex reflect stored
 * values; until then every entry reads false. setEnabled writes through to preferences at once, so
 * memory and storage stay in step.
 */
package org.garvivo.android.doglinestamp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class StampManager {
    protected StampManager() {
    }

    /**
     * Compares year and day-of-year in each Calendar's time zone, so two times on the same local
     * date match even hours apart, while 23:59 and 00:01 the next day do not.
     */
    private static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        if(calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)) {
            if(calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR))
                return true;
        }
        return false;
    }

    private static final StampManager instance = new StampManager();

    public static synchronized StampManager getInstance() {
        return instance;
    }

    /**
     * Resets the allowance whenever the stored date is not today: a never-stored date of 0 falls
     * in 1970, so the first call stores now, zeroes the count and returns 5. On the same day it
     * returns 5 minus the used count, e.g. 2 used gives 3. Reading therefore also writes on the
     * first call of each day.
     */
    public static int getRemainingRewards() {
        long oldTimeInMillis = AppPreferences.getInstance().getLong("pref_key_reward_date", 0);
        Calendar lastTime = Calendar.getInstance();
        lastTime.setTimeInMillis(oldTimeInMillis);
        Calendar currentTime = Calendar.getInstance();
        if(!isSameDay(currentTime, lastTime)) {
            AppPreferences.getInstance().putLong("pref_key_reward_date", currentTime.getTimeInMillis());
            AppPreferences.getInstance().putInt("pref_key_reward_count", 0);
            return 5;
        }

        int numberOfTimes = AppPreferences.getInstance().getInt("pref_key_reward_count", 0);
        return 5 - numberOfTimes;
    }

    /**
     * Values outside 0 to 5 are ignored; otherwise the used count is stored as 5 minus the value,
     * e.g. 3 remaining stores 2. The date is left alone, so the count only survives if
     * getRemainingRewards has already stamped today's date.
     */
    public static void setRemainingRewards(int remainingRewards) {
        if(remainingRewards < 0 || remainingRewards > 5)
            return;

        AppPreferences.getInstance().putInt("pref_key_reward_count", 5 - remainingRewards);
    }

    public static final int[] layouts = {
            R.layout.widget001,
            R.layout.widget002,
            R.layout.widget003,
            R.layout.widget004,
            R.layout.widget005,
            R.layout.widget006,
            R.layout.widget007,
            R.layout.widget008,
            R.layout.widget009,
            R.layout.widget010,
            R.layout.widget011,
            R.layout.widget012,
            R.layout.widget013,
            R.layout.widget014,
            R.layout.widget015,
            R.layout.widget016,
            R.layout.widget017,
            R.layout.widget018,
            R.layout.widget019,
            R.layout.widget020,
            R.layout.widget021,
            R.layout.widget022,
            R.layout.widget023,
            R.layout.widget024,
            R.layout.widget025,
            R.layout.widget026,
            R.layout.widget027,
            R.layout.widget028,
            R.layout.widget029,
            R.layout.widget030,
    };

    private static final String[] clockEnableKeys = {
            "pref_clock_enable_001",
            "pref_clock_enable_002",
            "pref_clock_enable_003",
            "pref_clock_enable_004",
            "pref_clock_enable_005",
            "pref_clock_enable_006",
            "pref_clock_enable_007",
            "pref_clock_enable_008",
            "pref_clock_enable_009",
            "pref_clock_enable_010",
            "pref_clock_enable_011",
            "pref_clock_enable_012",
            "pref_clock_enable_013",
            "pref_clock_enable_014",
            "pref_clock_enable_015",
            "pref_clock_enable_016",
            "pref_clock_enable_017",
            "pref_clock_enable_018",
            "pref_clock_enable_019",
            "pref_clock_enable_020",
            "pref_clock_enable_021",
            "pref_clock_enable_022",
            "pref_clock_enable_023",
            "pref_clock_enable_024",
            "pref_clock_enable_025",
            "pref_clock_enable_026",
            "pref_clock_enable_027",
            "pref_clock_enable_028",
            "pref_clock_enable_029",
            "pref_clock_enable_030"
    };

    /**
     * 30 matches the lengths of layouts and clockEnableKeys, which are set only after the shared
     * instance is built; a different length would misalign indexes or overrun the key array.
     */
    private final boolean[] enabled = new boolean[30];

    /**
     * Collects, in ascending order, the indexes whose entry is not yet enabled; with only 0 and 3
     * enabled it returns 1, 2 and 4 through 29.
     */
    public List<Integer> getAvailableIndices() {
        List<Integer> indices = new ArrayList<Integer>();
        for(int j = 0; j < enabled.length; j++) {
            if(!enabled[j]) {
                indices.add(j);
            }
        }

        return indices;
    }

    /**
     * Shuffling and taking the first element picks each available index with equal chance; returns
     * -1 once all 30 are enabled.
     */
    public int pickRandomIndex() {
        List<Integer> l = getAvailableIndices();
        if(l.size() > 0) {
            Collections.shuffle(l);
            return l.get(0);
        }

        return -1;
    }

    public void loadEnabled() {
        AppPreferences pref = AppPreferences.getInstance();
        for(int i = 0; i < enabled.length; i++) {
            // Entry 0 defaults to enabled, so a fresh install starts with one clock on; all others
            // start disabled.
            if(i == 0) {
                enabled[i] = pref.getBoolean(clockEnableKeys[i], true);
            } else {
                enabled[i] = pref.getBoolean(clockEnableKeys[i], false);
            }
        }
    }

    /**
     * No range check: an i outside 0 to 29 throws ArrayIndexOutOfBoundsException, and setEnabled
     * throws the same way before it writes anything.
     */
    public boolean isEnabled(int i) {
        return enabled[i];
    }

    public void setEnabled(int i, boolean value) {
        enabled[i] = value;
        AppPreferences.getInstance().putBoolean(clockEnableKeys[i], value);
    }
}
