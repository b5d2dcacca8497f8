/*
 * Keeps a 31-row by 10-column stamp collection in memory, mirrors it to AppPreferences, and draws
 * new stamps at random. getInstance always returns one shared object. loadState must run before
 * any other instance method, because it creates every Cell and fills the history list that
 * recordHistory later rotates. A draw goes from pickNextStamp to randomStamp; on a miss or a
 * repeat it goes to pickAfterLosingStreak, which keeps a persisted losing-streak counter and,
 * after enough misses, falls back to pickOneUnused. setStamped and recordHistory write their
 * changes to AppPreferences at once, and collectRecoveredStamps marks cells stamped once a random
 * delay has passed since the time stored for them.
 */
package org.garvivo.android.doglinestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.garvivo.android.doglinestamp.util.AdUtils;

/**
 *  スタンプ全体を表現するクラス.
 */
public class StampGrid {

    // シングルトン
    private static StampGrid INSTANCE = new StampGrid();

    // 列ごとのスタンプの初期状態.
    private static final boolean[] unlockedColumns = {
            true, true, true, false, false, false, false, false, false, false
    };

    // スタンプ画像を保持した配列
    public static final int[][] STAMP_IMAGES = {
            {
                    R.drawable.img_stamp_01_01, R.drawable.img_stamp_01_02,
                    R.drawable.img_stamp_01_03, R.drawable.img_stamp_01_04,
                    R.drawable.img_stamp_01_05, R.drawable.img_stamp_01_06,
                    R.drawable.img_stamp_01_07, R.drawable.img_stamp_01_08,
                    R.drawable.img_stamp_01_09, R.drawable.img_stamp_01_10
            },
            {
                    R.drawable.img_stamp_02_01, R.drawable.img_stamp_02_02,
                    R.drawable.img_stamp_02_03, R.drawable.img_stamp_02_04,
                    R.drawable.img_stamp_02_05, R.drawable.img_stamp_02_06,
                    R.drawable.img_stamp_02_07, R.drawable.img_stamp_02_08,
                    R.drawable.img_stamp_02_09, R.drawable.img_stamp_02_10
            },
            {
                    R.drawable.img_stamp_03_01, R.drawable.img_stamp_03_02,
                    R.drawable.img_stamp_03_03, R.drawable.img_stamp_03_04,
                    R.drawable.img_stamp_03_05, R.drawable.img_stamp_03_06,
                    R.drawable.img_stamp_03_07, R.drawable.img_stamp_03_08,
                    R.drawable.img_stamp_03_09, R.drawable.img_stamp_03_10
            },
            {
                    R.drawable.img_stamp_04_01, R.drawable.img_stamp_04_02,
                    R.drawable.img_stamp_04_03, R.drawable.img_stamp_04_04,
                    R.drawable.img_stamp_04_05, R.drawable.img_stamp_04_06,
                    R.drawable.img_stamp_04_07, R.drawable.img_stamp_04_08,
                    R.drawable.img_stamp_04_09, R.drawable.img_stamp_04_10
            },
            {
                    R.drawable.img_stamp_05_01, R.drawable.img_stamp_05_02,
                    R.drawable.img_stamp_05_03, R.drawable.img_stamp_05_04,
                    R.drawable.img_stamp_05_05, R.drawable.img_stamp_05_06,
                    R.drawable.img_stamp_05_07, R.drawable.img_stamp_05_08,
                    R.drawable.img_stamp_05_09, R.drawable.img_stamp_05_10
            },
            {
                    R.drawable.img_stamp_06_01, R.drawable.img_stamp_06_02,
                    R.drawable.img_stamp_06_03, R.drawable.img_stamp_06_04,
                    R.drawable.img_stamp_06_05, R.drawable.img_stamp_06_06,
                    R.drawable.img_stamp_06_07, R.drawable.img_stamp_06_08,
                    R.drawable.img_stamp_06_09, R.drawable.img_stamp_06_10
            },
            {
                    R.drawable.img_stamp_07_01, R.drawable.img_stamp_07_02,
                    R.drawable.img_stamp_07_03, R.drawable.img_stamp_07_04,
                    R.drawable.img_stamp_07_05, R.drawable.img_stamp_07_06,
                    R.drawable.img_stamp_07_07, R.drawable.img_stamp_07_08,
                    R.drawable.img_stamp_07_09, R.drawable.img_stamp_07_10
            },
            {
                    R.drawable.img_stamp_08_01, R.drawable.img_stamp_08_02,
                    R.drawable.img_stamp_08_03, R.drawable.img_stamp_08_04,
                    R.drawable.img_stamp_08_05, R.drawable.img_stamp_08_06,
                    R.drawable.img_stamp_08_07, R.drawable.img_stamp_08_08,
                    R.drawable.img_stamp_08_09, R.drawable.img_stamp_08_10
            },
            {
                    R.drawable.img_stamp_09_01, R.drawable.img_stamp_09_02,
                    R.drawable.img_stamp_09_03, R.drawable.img_stamp_09_04,
                    R.drawable.img_stamp_09_05, R.drawable.img_stamp_09_06,
                    R.drawable.img_stamp_09_07, R.drawable.img_stamp_09_08,
                    R.drawable.img_stamp_09_09, R.drawable.img_stamp_09_10
            },
            {
                    R.drawable.img_stamp_10_01, R.drawable.img_stamp_10_02,
                    R.drawable.img_stamp_10_03, R.drawable.img_stamp_10_04,
                    R.drawable.img_stamp_10_05, R.drawable.img_stamp_10_06,
                    R.drawable.img_stamp_10_07, R.drawable.img_stamp_10_08,
                    R.drawable.img_stamp_10_09, R.drawable.img_stamp_10_10
            },
            {
                    R.drawable.img_stamp_11_01, R.drawable.img_stamp_11_02,
                    R.drawable.img_stamp_11_03, R.drawable.img_stamp_11_04,
                    R.drawable.img_stamp_11_05, R.drawable.img_stamp_11_06,
                    R.drawable.img_stamp_11_07, R.drawable.img_stamp_11_08,
                    R.drawable.img_stamp_11_09, R.drawable.img_stamp_11_10
            },
            {
                    R.drawable.img_stamp_12_01, R.drawable.img_stamp_12_02,
                    R.drawable.img_stamp_12_03, R.drawable.img_stamp_12_04,
                    R.drawable.img_stamp_12_05, R.drawable.img_stamp_12_06,
                    R.drawable.img_stamp_12_07, R.drawable.img_stamp_12_08,
                    R.drawable.img_stamp_12_09, R.drawable.img_stamp_12_10
            },
            {
                    R.drawable.img_stamp_13_01, R.drawable.img_stamp_13_02,
                    R.drawable.img_stamp_13_03, R.drawable.img_stamp_13_04,
                    R.drawable.img_stamp_13_05, R.drawable.img_stamp_13_06,
                    R.drawable.img_stamp_13_07, R.drawable.img_stamp_13_08,
                    R.drawable.img_stamp_13_09, R.drawable.img_stamp_13_10
            },
            {
                    R.drawable.img_stamp_14_01, R.drawable.img_stamp_14_02,
                    R.drawable.img_stamp_14_03, R.drawable.img_stamp_14_04,
                    R.drawable.img_stamp_14_05, R.drawable.img_stamp_14_06,
                    R.drawable.img_stamp_14_07, R.drawable.img_stamp_14_08,
                    R.drawable.img_stamp_14_09, R.drawable.img_stamp_14_10
            },
            {
                    R.drawable.img_stamp_15_01, R.drawable.img_stamp_15_02,
                    R.drawable.img_stamp_15_03, R.drawable.img_stamp_15_04,
                    R.drawable.img_stamp_15_05, R.drawable.img_stamp_15_06,
                    R.drawable.img_stamp_15_07, R.drawable.img_stamp_15_08,
                    R.drawable.img_stamp_15_09, R.drawable.img_stamp_15_10
            },
            {
                    R.drawable.img_stamp_16_01, R.drawable.img_stamp_16_02,
                    R.drawable.img_stamp_16_03, R.drawable.img_stamp_16_04,
                    R.drawable.img_stamp_16_05, R.drawable.img_stamp_16_06,
                    R.drawable.img_stamp_16_07, R.drawable.img_stamp_16_08,
                    R.drawable.img_stamp_16_09, R.drawable.img_stamp_16_10
            },
            {
                    R.drawable.img_stamp_17_01, R.drawable.img_stamp_17_02,
                    R.drawable.img_stamp_17_03, R.drawable.img_stamp_17_04,
                    R.drawable.img_stamp_17_05, R.drawable.img_stamp_17_06,
                    R.drawable.img_stamp_17_07, R.drawable.img_stamp_17_08,
                    R.drawable.img_stamp_17_09, R.drawable.img_stamp_17_10
            },
            {
                    R.drawable.img_stamp_18_01, R.drawable.img_stamp_18_02,
                    R.drawable.img_stamp_18_03, R.drawable.img_stamp_18_04,
                    R.drawable.img_stamp_18_05, R.drawable.img_stamp_18_06,
                    R.drawable.img_stamp_18_07, R.drawable.img_stamp_18_08,
                    R.drawable.img_stamp_18_09, R.drawable.img_stamp_18_10
            },
            {
                    R.drawable.img_stamp_19_01, R.drawable.img_stamp_19_02,
                    R.drawable.img_stamp_19_03, R.drawable.img_stamp_19_04,
                    R.drawable.img_stamp_19_05, R.drawable.img_stamp_19_06,
                    R.drawable.img_stamp_19_07, R.drawable.img_stamp_19_08,
                    R.drawable.img_stamp_19_09, R.drawable.img_stamp_19_10
            },
            {
                    R.drawable.img_stamp_20_01, R.drawable.img_stamp_20_02,
                    R.drawable.img_stamp_20_03, R.drawable.img_stamp_20_04,
                    R.drawable.img_stamp_20_05, R.drawable.img_stamp_20_06,
                    R.drawable.img_stamp_20_07, R.drawable.img_stamp_20_08,
                    R.drawable.img_stamp_20_09, R.drawable.img_stamp_20_10
            },
            {
                    R.drawable.img_stamp_21_01, R.drawable.img_stamp_21_02,
                    R.drawable.img_stamp_21_03, R.drawable.img_stamp_21_04,
                    R.drawable.img_stamp_21_05, R.drawable.img_stamp_21_06,
                    R.drawable.img_stamp_21_07, R.drawable.img_stamp_21_08,
                    R.drawable.img_stamp_21_09, R.drawable.img_stamp_21_10
            },
            {
                    R.drawable.img_stamp_22_01, R.drawable.img_stamp_22_02,
                    R.drawable.img_stamp_22_03, R.drawable.img_stamp_22_04,
                    R.drawable.img_stamp_22_05, R.drawable.img_stamp_22_06,
                    R.drawable.img_stamp_22_07, R.drawable.img_stamp_22_08,
                    R.drawable.img_stamp_22_09, R.drawable.img_stamp_22_10
            },
            {
                    R.drawable.img_stamp_23_01, R.drawable.img_stamp_23_02,
                    R.drawable.img_stamp_23_03, R.drawable.img_stamp_23_04,
                    R.drawable.img_stamp_23_05, R.drawable.img_stamp_23_06,
                    R.drawable.img_stamp_23_07, R.drawable.img_stamp_23_08,
                    R.drawable.img_stamp_23_09, R.drawable.img_stamp_23_10
            },
            {
                    R.drawable.img_stamp_24_01, R.drawable.img_stamp_24_02,
                    R.drawable.img_stamp_24_03, R.drawable.img_stamp_24_04,
                    R.drawable.img_stamp_24_05, R.drawable.img_stamp_24_06,
                    R.drawable.img_stamp_24_07, R.drawable.img_stamp_24_08,
                    R.drawable.img_stamp_24_09, R.drawable.img_stamp_24_10
            },
            {
                    R.drawable.img_stamp_25_01, R.drawable.img_stamp_25_02,
                    R.drawable.img_stamp_25_03, R.drawable.img_stamp_25_04,
                    R.drawable.img_stamp_25_05, R.drawable.img_stamp_25_06,
                    R.drawable.img_stamp_25_07, R.drawable.img_stamp_25_08,
                    R.drawable.img_stamp_25_09, R.drawable.img_stamp_25_10
            },
            {
                    R.drawable.img_stamp_26_01, R.drawable.img_stamp_26_02,
                    R.drawable.img_stamp_26_03, R.drawable.img_stamp_26_04,
                    R.drawable.img_stamp_26_05, R.drawable.img_stamp_26_06,
                    R.drawable.img_stamp_26_07, R.drawable.img_stamp_26_08,
                    R.drawable.img_stamp_26_09, R.drawable.img_stamp_26_10
            },
            {
                    R.drawable.img_stamp_27_01, R.drawable.img_stamp_27_02,
                    R.drawable.img_stamp_27_03, R.drawable.img_stamp_27_04,
                    R.drawable.img_stamp_27_05, R.drawable.img_stamp_27_06,
                    R.drawable.img_stamp_27_07, R.drawable.img_stamp_27_08,
                    R.drawable.img_stamp_27_09, R.drawable.img_stamp_27_10
            },
            {
                    R.drawable.img_stamp_28_01, R.drawable.img_stamp_28_02,
                    R.drawable.img_stamp_28_03, R.drawable.img_stamp_28_04,
                    R.drawable.img_stamp_28_05, R.drawable.img_stamp_28_06,
                    R.drawable.img_stamp_28_07, R.drawable.img_stamp_28_08,
                    R.drawable.img_stamp_28_09, R.drawable.img_stamp_28_10
            },
            {
                    R.drawable.img_stamp_29_01, R.drawable.img_stamp_29_02,
                    R.drawable.img_stamp_29_03, R.drawable.img_stamp_29_04,
                    R.drawable.img_stamp_29_05, R.drawable.img_stamp_29_06,
                    R.drawable.img_stamp_29_07, R.drawable.img_stamp_29_08,
                    R.drawable.img_stamp_29_09, R.drawable.img_stamp_29_10
            },
            {
                    R.drawable.img_stamp_30_01, R.drawable.img_stamp_30_02,
                    R.drawable.img_stamp_30_03, R.drawable.img_stamp_30_04,
                    R.drawable.img_stamp_30_05, R.drawable.img_stamp_30_06,
                    R.drawable.img_stamp_30_07, R.drawable.img_stamp_30_08,
                    R.drawable.img_stamp_30_09, R.drawable.img_stamp_30_10
            },
            {
                    R.drawable.img_stamp_31_01, R.drawable.img_stamp_31_02,
                    R.drawable.img_stamp_31_03, R.drawable.img_stamp_31_04,
                    R.drawable.img_stamp_31_05, R.drawable.img_stamp_31_06,
                    R.drawable.img_stamp_31_07, R.drawable.img_stamp_31_08,
                    R.drawable.img_stamp_31_09, R.drawable.img_stamp_31_10,
            }
    };

    // 広告画像を保持した配列
    public static final int[][] AD_IMAGES = {
            {
                    R.drawable.img_app_ad_01, R.drawable.img_app_ad_02
            },
            {
                    R.drawable.img_app_ad_03, R.drawable.img_app_ad_04,
            },
            {
                    R.drawable.img_app_ad_05, R.drawable.img_app_ad_06
            },
            {
                    R.drawable.img_app_ad_07, R.drawable.img_app_ad_08
            },
            {
                    R.drawable.img_app_ad_09, R.drawable.img_app_ad_10
            },
            {
                    R.drawable.img_app_ad_11, R.drawable.img_app_ad_12
            },
            {
                    R.drawable.img_app_ad_13, R.drawable.img_app_ad_14
            },
            {
                    R.drawable.img_app_ad_15, R.drawable.img_app_ad_16
            },
            {
                    R.drawable.img_app_ad_17, R.drawable.img_app_ad_18
            },
            {
                    R.drawable.img_app_ad_19, R.drawable.img_app_ad_20
            },
            {
                    R.drawable.img_app_ad_21, R.drawable.img_app_ad_22
            },
            {
                    R.drawable.img_app_ad_23, R.drawable.img_app_ad_24,
            },
            {
                    R.drawable.img_app_ad_25, R.drawable.img_app_ad_26
            },
            {
                    R.drawable.img_app_ad_27, R.drawable.img_app_ad_28
            },
            {
                    R.drawable.img_app_ad_29, R.drawable.img_app_ad_30
            },
            {
                    R.drawable.img_app_ad_31, R.drawable.img_app_ad_32
            },
            {
                    R.drawable.img_app_ad_33, R.drawable.img_app_ad_34
            },
            {
                    R.drawable.img_app_ad_35, R.drawable.img_app_ad_36
            },
            {
                    R.drawable.img_app_ad_37, R.drawable.img_app_ad_38
            },
            {
                    R.drawable.img_app_ad_39, R.drawable.img_app_ad_40
            },
            {
                    R.drawable.img_app_ad_41, R.drawable.img_app_ad_42
            },
            {
                    R.drawable.img_app_ad_43, R.drawable.img_app_ad_44
            },
            {
                    R.drawable.img_app_ad_45, R.drawable.img_app_ad_46
            },
            {
                    R.drawable.img_app_ad_47, R.drawable.img_app_ad_48,
            },
            {
                    R.drawable.img_app_ad_49, R.drawable.img_app_ad_50,
            },
            {
                    R.drawable.img_app_ad_51, R.drawable.img_app_ad_52,
            },
            {
                    R.drawable.img_app_ad_53, R.drawable.img_app_ad_54,
            },
            {
                    R.drawable.img_app_ad_55, R.drawable.img_app_ad_56,
            },
            {
                    R.drawable.img_app_ad_57, R.drawable.img_app_ad_58,
            },
            {
                    R.drawable.img_app_ad_59, R.drawable.img_app_ad_60,
            },
            {
                    R.drawable.img_app_ad_61, R.drawable.img_app_ad_62,
            },
    };


    /**
     * Holds 31 rows of two strings each, the same row count as STAMP_IMAGES and AD_IMAGES, so a
     * row index valid for one array is valid for the others. Most entries have the form of Android
     * package names. The strings are plain data, and the same string appears more than once, both
     * within a row and across rows.
     */
    public static final String[][] promotedApps = {
            {
                "org.garvivo.android.catbattery",
                    "org.garvivo.android.catphotomemo"
            },
            {
                "org.garvivo.android.catwhatif",
                "org.garvivo.android.catcollection"
            },
            {
                "org.garvivo.android.kansaibattery",
                "org.garvivo.android.kansaimemo"
            },
            {
                "org.garvivo.android.keigocatbattery",
                "org.garvivo.android.kannyanbigmemo"
            },
            {
                "org.garvivo.android.ochawancatbattery",
                "org.garvivo.android.seabattery"
            },
            {
                "org.garvivo.android.usagisanbattery",
                "org.garvivo.android.usagisanmemo"
            },
            {
                "org.garvivo.android.mitarashicatbattery",
                "org.garvivo.android.simplenewmemo"
            },
            {
                "org.garvivo.android.kinnyanbattery",
                "org.garvivo.android.yeastkennewmemo"
            },
            {
                "org.garvivo.android.omoshirobattery",
                "org.garvivo.android.omoshiromemo"
            },
            {
                "org.garvivo.android.nukegenewmemo",
                "org.garvivo.android.kukankingyowallpaper"
            },
            {
                "org.garvivo.android.memetanbattery",
                "org.garvivo.android.memetanmemo"
            },
            {
                "org.garvivo.android.girlishmemo",
                "org.garvivo.android.pakuperomemo"
            },
            {
                "org.garvivo.android.jackiebattery",
                "org.garvivo.android.jackiememo"
            },
            {
                "org.garvivo.android.monchhichibattery",
                "org.garvivo.android.memomonchhichi"
            },
            {
                "org.garvivo.android.urayasubattery",
                "org.garvivo.android.shirokumadayswallpaper"
            },
            {
                "org.garvivo.android.uchukyodaibattery",
                "org.garvivo.android.simpleanalogclock"
            },
            {
                "1431855",
                "org.garvivo.android.pesomawashi"
            },
            {
                "1431855",
                "1431855"
            },
            {
                "org.garvivo.android.rururorobattery",
                "org.garvivo.android.pesofortunelite"
            },
            {
                "org.garvivo.android.pesonagamochi",
                "org.garvivo.android.pesoclocklite"
            },
            {
                "org.garvivo.android.pesomemo",
                "org.garvivo.android.jackiewhatif"
            },
            {
                "org.garvivo.android.catphotoanalogclock",
                "org.garvivo.android.sunaoanalogclock"
            },
            {
                "org.garvivo.android.sunaobattery",
                "org.garvivo.android.catnewmemo"
            },
            {
                "org.garvivo.android.mochipannewmemo",
                "org.garvivo.android.nukegebattery"
            },
            {
                "org.garvivo.android.sunaonewmemo",
                "org.garvivo.android.sizenwallpaper"
            },
            {
                "org.garvivo.android.charamakinewmemo",
                "org.garvivo.android.kaiunwallpaper"
            },
            {
                "org.garvivo.android.flowerykissnewmemo",
                "org.garvivo.android.flowerwallpaper"
            },
            {
                "org.garvivo.android.dogphotoanalogclock",
                "org.garvivo.ninebonz.android.mochipangacha"
            },
            {
                "org.garvivo.android.dognewmemo",
                "org.garvivo.android.mochipanwallpaper"
            },
            {
                "org.garvivo.android.sumonewmemo",
                "org.garvivo.android.mochipananalogclock"
            },
            {
                "org.garvivo.android.flowerykissanalogclock",
                "org.garvivo.android.animallifebattery"
            }
    };

    // 獲得したスタンプの履歴を保存する
    private static final int HISTORY_COUNT = 12;
    /**
     * The most recent stamps, newest first, read by getHistory and getHistoryAt. loadState appends
     * HISTORY_COUNT entries, null for empty slots. recordHistory removes one entry before
     * inserting one, so the length stays at whatever loadState produced. Slot i is saved under the
     * keys pref_history_creator_ plus i and pref_history_stamp_ plus i.
     */
    private List<Stamp> history = new ArrayList<Stamp>() ;

    // スタンプの情報を保持する
    public class Stamp {
        /**
         * Row index into cells and STAMP_IMAGES. The grid scans and randomStamp always give 0 to
         * 30, while history entries built in loadState take whatever value was stored, with no
         * range check.
         */
        public int category = 0;
        /**
         * Column index within the row. The grid scans give 0 to 9 and randomStamp gives 3 to 9,
         * while history entries carry the stored value unchecked.
         */
        public int number = 0;
        /**
         * Stamp is a non-static inner class, so every instance is tied to an enclosing StampGrid;
         * code elsewhere obtains one through newStamp.
         */
        public Stamp(final int category, final int number) {
            this.category = category;
            this.number = number;
        }
    }

    // スタンプ一つ一つの存否を保持する
    private static class Cell {
        // 押されたかどうか
        public boolean stamped = false;
        // 取得時刻
        public long stampedAt = 0;
    }

    // 10 列 × 31 行のセルを保持する
    private Cell[][] cells = new Cell[31][10];

    /**
     * Leaves every element of cells null and history empty. Until loadState runs, isStamped and
     * every scan built on it throw a NullPointerException, and recordHistory fails on its remove.
     */
    protected StampGrid() {
    }

    /**
     * 押されているスタンプの数を数える.
     */
    private int countStamped() {
        // Visits all 31 × 10 cells through isStamped, so the result is 0 to 310. It feeds
        // getProgressPercent and getCompleteRate.
        int count = 0;
        for (int j = 0; j < 31; j++) {
            for (int i = 0; i < 10; i++) {
                if (isStamped(j, i)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 自身のオブジェクトを取得する.
     */
    public static synchronized StampGrid getInstance() {
        // INSTANCE is assigned during class initialization, so the lock only guards the read of a
        // reference that is already set, and every call returns the same object.
        return INSTANCE;
    }

    /**
     * 指定したスタンプが何番目に配置されているかを返す.
     * @param stamps
     * @param category
     * @param number
     * @return
     */
    public static int indexOfStamp(final List<Stamp> stamps, final int category, final int number) {
        // Linear search that compares category and number rather than object identity, so a Stamp
        // built separately through newStamp still matches. The first match wins. The result is 0
        // for a match at the first position and also when nothing matches or the list is empty.
        int ret = 0;
        final int c = stamps.size();
        for (int i = 0; i < c; i++) {
            final Stamp temp = stamps.get(i);
            if (temp.category == category && temp.number == number) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * 指定した位置のスタンプの状態を設定し、保存する.
     */
    public void setStamped(int category, int num, boolean stamped) {
        // Throws if category is outside 0 to 30 or num is outside 0 to 9, or if loadState has not
        // created the cell. Only the stamped flag changes here; stampedAt keeps the value
        // loadState read.
        cells[category][num].stamped = stamped;

        // Writes the same flag to AppPreferences right after the in-memory change, so the change
        // outlives this object.
        final AppPreferences appPref = AppPreferences.getInstance();
        appPref.setStampEnabled(category, num, stamped);
    }

    /**
     * 指定した位置にスタンプが貼ってあるかを返す.
     * @param category
     * @param num
     * @return
     */
    public boolean isStamped(int category, int num) {
        // Every scan in this class reads cells through this method, so each one depends on
        // loadState having created the Cell objects.
        return cells[category][num].stamped;
    }

    /**
     * 全てのスタンプが押されているかを返す.
     * @return
     */
    public boolean isComplete() {
        // ret starts true, so the loops can only turn it false. The first unstamped cell sets it
        // false; the inner break leaves that row, and the outer check stops the scan. The result
        // is true only when all 310 cells are stamped.
        boolean ret = true;
        for (int j = 0; j < 31; j++) {
            for (int i = 0; i < 10; i++) {
                ret = isStamped(j, i);
                if (!ret) {
                    break;
                }
            }
            if (!ret) {
                break;
                     }
                 }
        return ret;
    }

    /**
     * Rebuilds every Cell from AppPreferences and then reads the stored history. Each call creates
     * fresh Cell objects in place of the old ones and appends another HISTORY_COUNT entries to
     * history.
     */
    public void loadState() {
        final AppPreferences appPref = AppPreferences.getInstance();
        for (int j = 0; j < 31; j++) {
            for (int i = 0; i < 10; i++) {
                cells[j][i] = new Cell();
                // The third argument depends only on the column: columns 0 to 2 pass true and
                // columns 3 to 9 pass false. randomStamp only ever draws from columns 3 to 9.
                cells[j][i].stamped = appPref.isStampEnabled(j, i, unlockedColumns[i]);
                // stampedAt is assigned only here. collectRecoveredStamps compares it with the
                // clock, and a value of 0 leaves the cell out of that check.
                cells[j][i].stampedAt = appPref.getStampGetTime(j, i);
            }
        }

        // 保存されている履歴を読み込む
        for (int i = 0; i < HISTORY_COUNT; i++) {
            // A default of -1 marks an empty slot. Only the creator key decides whether the slot
            // becomes null; the stamp value is used exactly as stored.
            final int creator = appPref.getInt("pref_history_creator_" + i, -1);
            final int stamp = appPref.getInt("pref_history_stamp_" + i, -1);
            if (creator == -1) {
                // The null placeholder keeps the slot position in step with the index in the
                // preference keys. getHistory filters these placeholders out; getHistoryAt returns
                // them.
                history.add(null);
            } else {
                history.add(new Stamp(creator, stamp));
            }
        }
    }

    /**
     * ランダムにスタンプを選び、まだ押されていなければそのスタンプを返す.
     * 外れた場合や既に押されているスタンプだった場合は pickAfterLosingStreak() の結果を返す.
     */
    public Stamp pickNextStamp() {
        // The result is a stamp not yet held, with the streak reset to 0; or null while the
        // persisted losing streak is below 10; or, on the 11th consecutive miss or repeat, a
        // random remaining stamp. When every cell is already stamped the result is always null.
        // This method does not mark the returned cell; that is left to the caller, for example
        // through setStamped.
        Stamp ret = randomStamp();

        // A miss and a repeat of a stamp already held are handled the same way, and both count
        // toward the losing streak in pickAfterLosingStreak.
        if (ret == null || isStamped(ret.category, ret.number)) {
            // 残っていないスタンプを取得した場合
            ret = pickAfterLosingStreak();
        } else {
            // 残っているスタンプを取得した場合
            AppPreferences.getInstance().setContinuouslyLose(0);
        }

        return ret;
    }

    /**
     * 乱数でスタンプを一つ選ぶ. 当たりの範囲外だった場合は null を返す.
     */
    private Stamp randomStamp() {
        // Math.random() returns a value in [0, 1), so rand is a whole number from 0 to 2469. The
        // chain below gives the first stamp the 11 values 0 to 10 and each later stamp the next 10
        // values. It covers rows 0 to 30 and only columns 3 to 9, which makes 217 stamps over 2171
        // values. The other 299 values, 2171 to 2469, are misses, about 12.1 percent of draws.
        final int rand = (int) (Math.random() * 2470.0);
        Stamp ret;

        if (rand <= 10) {
            // Example: rand 0 to 10 gives row 0, column 3, a chance of 11 in 2470. rand 15 falls
            // in the next block and gives row 0, column 4, a chance of 10 in 2470.
            ret = newStamp(0, 3);
        } else if (rand <= 20) {
            ret = newStamp(0, 4);
        } else if (rand <= 30) {
            ret = newStamp(0, 5);
        } else if (rand <= 40) {
            ret = newStamp(0, 6);
        } else if (rand <= 50) {
            ret = newStamp(0, 7);
        } else if (rand <= 60) {
            ret = newStamp(0, 8);
        } else if (rand <= 70) {
            ret = newStamp(0, 9);
        } else if (rand <= 80) {
            // Each row takes 70 values. Row r, column c wins for rand up to 10 + 70r + 10(c − 3):
            // row 1, column 3 wins for rand 71 to 80, and row 30, column 9 wins for 2161 to 2170.
            ret = newStamp(1, 3);
        } else if (rand <= 90) {
            ret = newStamp(1, 4);
        } else if (rand <= 100) {
            ret = newStamp(1, 5);
        } else if (rand <= 110) {
            ret = newStamp(1, 6);
        } else if (rand <= 120) {
            ret = newStamp(1, 7);
        } else if (rand <= 130) {
            ret = newStamp(1, 8);
        } else if (rand <= 140) {
            ret = newStamp(1, 9);
        } else if (rand <= 150) {
            ret = newStamp(2, 3);
        } else if (rand <= 160) {
            ret = newStamp(2, 4);
        } else if (rand <= 170) {
            ret = newStamp(2, 5);
        } else if (rand <= 180) {
            ret = newStamp(2, 6);
        } else if (rand <= 190) {
            ret = newStamp(2, 7);
        } else if (rand <= 200) {
            ret = newStamp(2, 8);
        } else if (rand <= 210) {
            ret = newStamp(2, 9);
        } else if (rand <= 220) {
            ret = newStamp(3, 3);
        } else if (rand <= 230) {
            ret = newStamp(3, 4);
        } else if (rand <= 240) {
            ret = newStamp(3, 5);
        } else if (rand <= 250) {
            ret = newStamp(3, 6);
        } else if (rand <= 260) {
            ret = newStamp(3, 7);
        } else if (rand <= 270) {
            ret = newStamp(3, 8);
        } else if (rand <= 280) {
            ret = newStamp(3, 9);
        } else if (rand <= 290) {
            ret = newStamp(4, 3);
        } else if (rand <= 300) {
            ret = newStamp(4, 4);
        } else if (rand <= 310) {
            ret = newStamp(4, 5);
        } else if (rand <= 320) {
            ret = newStamp(4, 6);
        } else if (rand <= 330) {
            ret = newStamp(4, 7);
        } else if (rand <= 340) {
            ret = newStamp(4, 8);
        } else if (rand <= 350) {
            ret = newStamp(4, 9);
        } else if (rand <= 360) {
            ret = newStamp(5, 3);
        } else if (rand <= 370) {
            ret = newStamp(5, 4);
        } else if (rand <= 380) {
            ret = newStamp(5, 5);
        } else if (rand <= 390) {
            ret = newStamp(5, 6);
        } else if (rand <= 400) {
            ret = newStamp(5, 7);
        } else if (rand <= 410) {
            ret = newStamp(5, 8);
        } else if (rand <= 420) {
            ret = newStamp(5, 9);
        } else if (rand <= 430) {
            ret = newStamp(6, 3);
        } else if (rand <= 440) {
            ret = newStamp(6, 4);
        } else if (rand <= 450) {
            ret = newStamp(6, 5);
        } else if (rand <= 460) {
            ret = newStamp(6, 6);
        } else if (rand <= 470) {
            ret = newStamp(6, 7);
        } else if (rand <= 480) {
            ret = newStamp(6, 8);
        } else if (rand <= 490) {
            ret = newStamp(6, 9);
        } else if (rand <= 500) {
            ret = newStamp(7, 3);
        } else if (rand <= 510) {
            ret = newStamp(7, 4);
        } else if (rand <= 520) {
            ret = newStamp(7, 5);
        } else if (rand <= 530) {
            ret = newStamp(7, 6);
        } else if (rand <= 540) {
            ret = newStamp(7, 7);
        } else if (rand <= 550) {
            ret = newStamp(7, 8);
        } else if (rand <= 560) {
            ret = newStamp(7, 9);
        } else if (rand <= 570) {
            ret = newStamp(8, 3);
        } else if (rand <= 580) {
            ret = newStamp(8, 4);
        } else if (rand <= 590) {
            ret = newStamp(8, 5);
        } else if (rand <= 600) {
            ret = newStamp(8, 6);
        } else if (rand <= 610) {
            ret = newStamp(8, 7);
        } else if (rand <= 620) {
            ret = newStamp(8, 8);
        } else if (rand <= 630) {
            ret = newStamp(8, 9);
        } else if (rand <= 640) {
            ret = newStamp(9, 3);
        } else if (rand <= 650) {
            ret = newStamp(9, 4);
        } else if (rand <= 660) {
            ret = newStamp(9, 5);
        } else if (rand <= 670) {
            ret = newStamp(9, 6);
        } else if (rand <= 680) {
            ret = newStamp(9, 7);
        } else if (rand <= 690) {
            ret = newStamp(9, 8);
        } else if (rand <= 700) {
            ret = newStamp(9, 9);
        } else if (rand <= 710) {
            ret = newStamp(10, 3);
        } else if (rand <= 720) {
            ret = newStamp(10, 4);
        } else if (rand <= 730) {
            ret = newStamp(10, 5);
        } else if (rand <= 740) {
            ret = newStamp(10, 6);
        } else if (rand <= 750) {
            ret = newStamp(10, 7);
        } else if (rand <= 760) {
            ret = newStamp(10, 8);
        } else if (rand <= 770) {
            ret = newStamp(10, 9);
        } else if (rand <= 780) {
            ret = newStamp(11, 3);
        } else if (rand <= 790) {
            ret = newStamp(11, 4);
        } else if (rand <= 800) {
            ret = newStamp(11, 5);
        } else if (rand <= 810) {
            ret = newStamp(11, 6);
        } else if (rand <= 820) {
            ret = newStamp(11, 7);
        } else if (rand <= 830) {
            ret = newStamp(11, 8);
        } else if (rand <= 840) {
            ret = newStamp(11, 9);
        } else if (rand <= 850) {
            ret = newStamp(12, 3);
        } else if (rand <= 860) {
            ret = newStamp(12, 4);
        } else if (rand <= 870) {
            ret = newStamp(12, 5);
        } else if (rand <= 880) {
            ret = newStamp(12, 6);
        } else if (rand <= 890) {
            ret = newStamp(12, 7);
        } else if (rand <= 900) {
            ret = newStamp(12, 8);
        } else if (rand <= 910) {
            ret = newStamp(12, 9);
        } else if (rand <= 920) {
            ret = newStamp(13, 3);
        } else if (rand <= 930) {
            ret = newStamp(13, 4);
        } else if (rand <= 940) {
            ret = newStamp(13, 5);
        } else if (rand <= 950) {
            ret = newStamp(13, 6);
        } else if (rand <= 960) {
            ret = newStamp(13, 7);
        } else if (rand <= 970) {
            ret = newStamp(13, 8);
        } else if (rand <= 980) {
            ret = newStamp(13, 9);
        } else if (rand <= 990) {
            ret = newStamp(14, 3);
        } else if (rand <= 1000) {
            ret = newStamp(14, 4);
        } else if (rand <= 1010) {
            ret = newStamp(14, 5);
        } else if (rand <= 1020) {
            ret = newStamp(14, 6);
        } else if (rand <= 1030) {
            ret = newStamp(14, 7);
        } else if (rand <= 1040) {
            ret = newStamp(14, 8);
        } else if (rand <= 1050) {
            ret = newStamp(14, 9);
        } else if (rand <= 1060) {
            ret = newStamp(15, 3);
        } else if (rand <= 1070) {
            ret = newStamp(15, 4);
        } else if (rand <= 1080) {
            ret = newStamp(15, 5);
        } else if (rand <= 1090) {
            ret = newStamp(15, 6);
        } else if (rand <= 1100) {
            ret = newStamp(15, 7);
        } else if (rand <= 1110) {
            ret = newStamp(15, 8);
        } else if (rand <= 1120) {
            ret = newStamp(15, 9);
        } else if (rand <= 1130) {
            ret = newStamp(16, 3);
        } else if (rand <= 1140) {
            ret = newStamp(16, 4);
        } else if (rand <= 1150) {
            ret = newStamp(16, 5);
        } else if (rand <= 1160) {
            ret = newStamp(16, 6);
        } else if (rand <= 1170) {
            ret = newStamp(16, 7);
        } else if (rand <= 1180) {
            ret = newStamp(16, 8);
        } else if (rand <= 1190) {
            ret = newStamp(16, 9);
        } else if (rand <= 1200) {
            ret = newStamp(17, 3);
        } else if (rand <= 1210) {
            ret = newStamp(17, 4);
        } else if (rand <= 1220) {
            ret = newStamp(17, 5);
        } else if (rand <= 1230) {
            ret = newStamp(17, 6);
        } else if (rand <= 1240) {
            ret = newStamp(17, 7);
        } else if (rand <= 1250) {
            ret = newStamp(17, 8);
        } else if (rand <= 1260) {
            ret = newStamp(17, 9);
        } else if (rand <= 1270) {
            ret = newStamp(18, 3);
        } else if (rand <= 1280) {
            ret = newStamp(18, 4);
        } else if (rand <= 1290) {
            ret = newStamp(18, 5);
        } else if (rand <= 1300) {
            ret = newStamp(18, 6);
        } else if (rand <= 1310) {
            ret = newStamp(18, 7);
        } else if (rand <= 1320) {
            ret = newStamp(18, 8);
        } else if (rand <= 1330) {
            ret = newStamp(18, 9);
        } else if (rand <= 1340) {
            ret = newStamp(19, 3);
        } else if (rand <= 1350) {
            ret = newStamp(19, 4);
        } else if (rand <= 1360) {
            ret = newStamp(19, 5);
        } else if (rand <= 1370) {
            ret = newStamp(19, 6);
        } else if (rand <= 1380) {
            ret = newStamp(19, 7);
        } else if (rand <= 1390) {
            ret = newStamp(19, 8);
        } else if (rand <= 1400) {
            ret = newStamp(19, 9);
        } else if (rand <= 1410) {
            ret = newStamp(20, 3);
        } else if (rand <= 1420) {
            ret = newStamp(20, 4);
        } else if (rand <= 1430) {
            ret = newStamp(20, 5);
        } else if (rand <= 1440) {
            ret = newStamp(20, 6);
        } else if (rand <= 1450) {
            ret = newStamp(20, 7);
        } else if (rand <= 1460) {
            ret = newStamp(20, 8);
        } else if (rand <= 1470) {
            ret = newStamp(20, 9);
        } else if (rand <= 1480) {
            ret = newStamp(21, 3);
        } else if (rand <= 1490) {
            ret = newStamp(21, 4);
        } else if (rand <= 1500) {
            ret = newStamp(21, 5);
        } else if (rand <= 1510) {
            ret = newStamp(21, 6);
        } else if (rand <= 1520) {
            ret = newStamp(21, 7);
        } else if (rand <= 1530) {
            ret = newStamp(21, 8);
        } else if (rand <= 1540) {
            ret = newStamp(21, 9);
        } else if (rand <= 1550) {
            ret = newStamp(22, 3);
        } else if (rand <= 1560) {
            ret = newStamp(22, 4);
        } else if (rand <= 1570) {
            ret = newStamp(22, 5);
        } else if (rand <= 1580) {
            ret = newStamp(22, 6);
        } else if (rand <= 1590) {
            ret = newStamp(22, 7);
        } else if (rand <= 1600) {
            ret = newStamp(22, 8);
        } else if (rand <= 1610) {
            ret = newStamp(22, 9);
        } else if (rand <= 1620) {
            ret = newStamp(23, 3);
        } else if (rand <= 1630) {
            ret = newStamp(23, 4);
        } else if (rand <= 1640) {
            ret = newStamp(23, 5);
        } else if (rand <= 1650) {
            ret = newStamp(23, 6);
        } else if (rand <= 1660) {
            ret = newStamp(23, 7);
        } else if (rand <= 1670) {
            ret = newStamp(23, 8);
        } else if (rand <= 1680) {
            ret = newStamp(23, 9);
        } else if (rand <= 1690) {
            ret = newStamp(24, 3);
        } else if (rand <= 1700) {
            ret = newStamp(24, 4);
        } else if (rand <= 1710) {
            ret = newStamp(24, 5);
        } else if (rand <= 1720) {
            ret = newStamp(24, 6);
        } else if (rand <= 1730) {
            ret = newStamp(24, 7);
        } else if (rand <= 1740) {
            ret = newStamp(24, 8);
        } else if (rand <= 1750) {
            ret = newStamp(24, 9);
        } else if (rand <= 1760) {
            ret = newStamp(25, 3);
        } else if (rand <= 1770) {
            ret = newStamp(25, 4);
        } else if (rand <= 1780) {
            ret = newStamp(25, 5);
        } else if (rand <= 1790) {
            ret = newStamp(25, 6);
        } else if (rand <= 1800) {
            ret = newStamp(25, 7);
        } else if (rand <= 1810) {
            ret = newStamp(25, 8);
        } else if (rand <= 1820) {
            ret = newStamp(25, 9);
        } else if (rand <= 1830) {
            ret = newStamp(26, 3);
        } else if (rand <= 1840) {
            ret = newStamp(26, 4);
        } else if (rand <= 1850) {
            ret = newStamp(26, 5);
        } else if (rand <= 1860) {
            ret = newStamp(26, 6);
        } else if (rand <= 1870) {
            ret = newStamp(26, 7);
        } else if (rand <= 1880) {
            ret = newStamp(26, 8);
        } else if (rand <= 1890) {
            ret = newStamp(26, 9);
        } else if (rand <= 1900) {
            ret = newStamp(27, 3);
        } else if (rand <= 1910) {
            ret = newStamp(27, 4);
        } else if (rand <= 1920) {
            ret = newStamp(27, 5);
        } else if (rand <= 1930) {
            ret = newStamp(27, 6);
        } else if (rand <= 1940) {
            ret = newStamp(27, 7);
        } else if (rand <= 1950) {
            ret = newStamp(27, 8);
        } else if (rand <= 1960) {
            ret = newStamp(27, 9);
        } else if (rand <= 1970) {
            ret = newStamp(28, 3);
        } else if (rand <= 1980) {
            ret = newStamp(28, 4);
        } else if (rand <= 1990) {
            ret = newStamp(28, 5);
        } else if (rand <= 2000) {
            ret = newStamp(28, 6);
        } else if (rand <= 2010) {
            ret = newStamp(28, 7);
        } else if (rand <= 2020) {
            ret = newStamp(28, 8);
        } else if (rand <= 2030) {
            ret = newStamp(28, 9);
        } else if (rand <= 2040) {
            ret = newStamp(29, 3);
        } else if (rand <= 2050) {
            ret = newStamp(29, 4);
        } else if (rand <= 2060) {
            ret = newStamp(29, 5);
        } else if (rand <= 2070) {
            ret = newStamp(29, 6);
        } else if (rand <= 2080) {
            ret = newStamp(29, 7);
        } else if (rand <= 2090) {
            ret = newStamp(29, 8);
        } else if (rand <= 2100) {
            ret = newStamp(29, 9);
        } else if (rand <= 2110) {
            ret = newStamp(30, 3);
        } else if (rand <= 2120) {
            ret = newStamp(30, 4);
        } else if (rand <= 2130) {
            ret = newStamp(30, 5);
        } else if (rand <= 2140) {
            ret = newStamp(30, 6);
        } else if (rand <= 2150) {
            ret = newStamp(30, 7);
        } else if (rand <= 2160) {
            ret = newStamp(30, 8);
        } else if (rand <= 2170) {
            // This is the last winning block. rand never exceeds 2469, so any branch bound above
            // that could never be reached.
            ret = newStamp(30, 9);
        } else {
            // 外れ
            ret = null;
        }

        // A null result means a miss. pickNextStamp treats it the same way as a stamp already
        // held.
        return ret;

    }

    /**
     * 連続で外れた回数が10回以上なら回数をリセットし、残っているスタンプから一つを選んで返す.
     * それ以外の場合は回数を1増やして null を返す.
     * @return
     */
    private Stamp pickAfterLosingStreak() {
        Stamp ret = null;
        final AppPreferences appPref = AppPreferences.getInstance();
        // The counter is kept in AppPreferences rather than in this object, so it carries across
        // calls and across separate StampGrid reads.
        int continuouslyLose = appPref.getContinuouslyLose();
        // Trace from 0: misses 1 to 10 raise the counter to 10 and return null each time. The 11th
        // miss finds 10, resets the counter to 0, and returns a remaining stamp.
        if (continuouslyLose >= 10) {
            appPref.setContinuouslyLose(0);
            // This can still be null when no cell is left; the counter has already been reset
            // either way.
            ret = pickOneUnused();
        } else {
            appPref.setContinuouslyLose(continuouslyLose + 1);
            ret = null;
        }

        return ret;
    }

    /**
     * 指定した行でスタンプされていない位置のリストを取得する.
     * @param row
     * @return
     */
    public List<Integer> listUnusedInRow(int row) {
        // Returns column indices in ascending order, 0 to 9. row must be 0 to 30, or the cell
        // lookup throws. A fully stamped row gives an empty list.
        final List<Integer> ret = new ArrayList<Integer>();

        for (int i = 0; i < 10; i++) {
            if (!isStamped(row, i)) {
                ret.add(i);
            }
        }

        return ret;
    }

    /**
     * 現在スタンプが貼られている場所を取得する.
     * @return
     */
    public List<Stamp> listStamped() {
        // Walks rows first and then columns, so the list is ordered by row and then by column.
        // Each call builds new Stamp objects, which have no link back to the cells.
        final List<Stamp> ret = new ArrayList<Stamp>();
        for (int row = 0; row < 31; row++) {
            for (int col = 0; col < 10; col++) {
                if (isStamped(row, col)) {
                    ret.add(newStamp(row, col));
                }
            }
         }
        return ret;
    }

    /**
     * 指定した行でスタンプが押されているものを取得する.
     * @return
     */
    public List<Stamp> listStampedInRow(int row) {
        // Same column order as listUnusedInRow but for stamped cells. The list has 0 to 10
        // entries, each a new Stamp for this row.
        final List<Stamp> ret = new ArrayList<Stamp>();

        for (int i = 0; i < 10; i++) {
            if (isStamped(row, i)) {
                ret.add(newStamp(row, i));
            }
        }

        return ret;
    }

    /**
     * 残っているスタンプのどれかを取得する.
     * 残っているスタンプがなければ null を返す。
     * @return
     */
    public Stamp pickOneUnused() {
        // Collects every unstamped cell in row-then-column order, so the result is never a stamp
        // already held. The chosen cell is not marked here.
        final List<Stamp> left = new ArrayList<Stamp>();
        // セルを走査してまだスタンプされていないものをリストに入れる
        for (int j = 0; j < 31; j++) {
            for (int i = 0; i < 10; i++) {
                if (isStamped(j, i) == false) {
                    left.add(newStamp(j, i));
                }
            }
        }

        // 残っている数をチェックする
        final int leftSize = left.size();
        // An empty list means all 310 cells are stamped.
        if (leftSize == 0) {
            return null;
        } else {
            // AdUtils.randomIndex is called with the list size and -1, and its result is used
            // directly as an index. It must return a value from 0 to leftSize - 1.
            return left.get(AdUtils.randomIndex(leftSize, -1));
        }
    }

    /**
     * 残っているスタンプからランダムに4つを取得する.
      * 残っているスタンプが5つに満たない場合は null を返す。
     * @return
     */
    public List<Stamp> pickFourUnused() {
        // Builds the same list of unstamped cells as pickOneUnused. Each cell enters once, so the
        // four picked below are always distinct.
        final List<Stamp> left = new ArrayList<Stamp>();
        // セルを走査してまだスタンプされていないものをリストに入れる
        for (int j = 0; j < 31; j++) {
            for (int i = 0; i < 10; i++) {
                if (isStamped(j, i) == false) {
                    left.add(newStamp(j, i));
                }
            }
        }

        // 残っている数をチェックする
        final int leftSize = left.size();
        // At least five must remain, so with exactly four left the result is null rather than
        // those four.
        if (leftSize < 5) {
            return null;
        } else {
            // Shuffling the whole list and then taking positions 0 to 3 draws four cells without
            // repeats.
            Collections.shuffle(left);
            final List<Stamp> selected = new ArrayList<Stamp>();
            selected.add(left.get(0));
            selected.add(left.get(1));
            selected.add(left.get(2));
            selected.add(left.get(3));
            return selected;
        }
    }

    /**
     * Accepts any category and number without a range check. Callers that pass the result to
     * setStamped or isStamped must keep to 0 to 30 and 0 to 9.
     */
    public Stamp newStamp(final int category, final int number) {
        final Stamp ret = new Stamp(category, number);
        return ret;
    }

    /**
     * 現在どれくらい進んでいるかを返す.
     */
    public int getProgressPercent() {
        // Integer arithmetic truncates at each division, and the divisors come from the array
        // sizes, 31 rows of 10. Example: 155 stamped gives 15500 / 31 = 500, then 500 / 10 = 50.
        // With 3 stamped, 300 / 31 = 9 and 9 / 10 = 0.
        final int ret = countStamped() * 100 / STAMP_IMAGES.length / STAMP_IMAGES[0].length;
        return ret;
    }

    /**
     * Float counterpart of getProgressPercent with no truncation. With 3 stamped it gives about
     * 0.97 where getProgressPercent gives 0, and with 155 stamped it gives 50.0.
     */
    public float getCompleteRate() {
	    // 310 is the grid size, 31 × 10, written as a fixed number. The value is a percentage from
	    // 0 to 100, not a fraction from 0 to 1.
	    return 100.0f * countStamped() / 310.0f;
    }

    /**
     * 現在ボーナスが幾つ発生中かを返す.
     */
    public int getBonusCount() {
        // Example: 100 stamped gives 7. The result is 0 at 93 stamped and negative below that.
        return getStampedCount() - 93;
    }

    /**
     * 押されているスタンプの数を返す.
     */
    public int getStampedCount() {
        // Same scan as countStamped: all 310 cells in row order, giving 0 to 310.
        int count = 0;
        for (int j = 0; j < 31; j++) {
            for (int i = 0; i < 10; i++) {
                if (isStamped(j, i)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * スタンプ履歴を取得する.
     */
    public List<Stamp> getHistory() {
        // Copies the non-null entries in their stored order, newest first, into a new list.
        // Changes to that list leave history as it is, although the Stamp objects themselves are
        // shared.
        final List<Stamp> ret = new ArrayList<Stamp>();
        final int size = history.size();
        for (int i = 0; i < size; i++) {
            final Stamp pick = history.get(i);
            if (pick != null) {
                ret.add(pick);
            }
        }

        return ret;
    }

    /**
     * 履歴リストのうち指定した番目を取り出す.
     * @param i
     * @return
     */
    public Stamp getHistoryAt(int i) {
        // Unlike getHistory, returns null for an empty slot. i must be below the length of
        // history, or get throws IndexOutOfBoundsException.
        return history.get(i);
    }

    /**
     * スタンプ履歴の設定をする.
     */
    public void recordHistory(final int category, final int number) {
		// size is read before the change and stays correct afterwards, because one remove followed
		// by one insert keeps the length the same.
		final int size = history.size();
		int idx = -1;
		for (int i = 0; i < size; i++) {
			final Stamp pick = history.get(i);
			// A stamp already in the list is moved, not duplicated. Recording C into [A, B, C, …]
			// removes it at index 2 and reinserts it at 0, giving [C, A, B, …].
			if (pick != null && pick.category == category && pick.number == number) {
		        // 同じスタンプを作っている場合、そのスタンプを一旦削除する
			    idx = i;
			    break;
			}
		}

		// For a stamp not in the list, the last slot is dropped, whether it is a null placeholder
		// or the oldest stamp: recording M into [A, …, L] gives [M, A, …, K]. If history is empty,
		// idx becomes -1 and the remove below throws.
		if (idx == -1) {
		    // 新しく取得したスタンプだったので、一旦末尾を削除する
		    idx = size - 1;
		}

        // idx is a primitive int, so List.remove(int) runs and removes by position, not by
        // equality.
        history.remove(idx);
		// 一番上から新しい順番に並べたい
		history.add(0, newStamp(category, number));

		// 履歴を保存する
		final AppPreferences appPref = AppPreferences.getInstance();
        // Every slot is rewritten, not just the changed one, because each entry between the old
        // and new position has shifted by one. Null slots are saved as -1, which loadState reads
        // back as empty.
        for (int i = 0; i < size; i++) {
            final Stamp pick = history.get(i);
            if (pick != null) {
                appPref.putInt("pref_history_creator_" + i, pick.category);
                appPref.putInt("pref_history_stamp_" + i, pick.number);
            } else {
                appPref.putInt("pref_history_creator_" + i, -1);
                appPref.putInt("pref_history_stamp_" + i, -1);
            }
        }
    }

    /**
     * 今現在スタンプ回復すべきタイミングになっているスタンプを集計する.
     */
    public ArrayList<Stamp> collectRecoveredStamps() {
         // Returns the cells recovered during this call only, possibly none. Each one has already
         // been stamped and persisted through setStamped by the time the list is returned.
         final ArrayList<Stamp> ret = new ArrayList<Stamp>();
        // 取得すべきスタンプについては、全スタンプの状態をチェックする。
        final long now = System.currentTimeMillis();
         // One delay is drawn per call and used for every cell. Math.random() * 180 + 120 lies in
         // [120, 300); the cast keeps whole seconds, 120 to 299, and the multiplication turns them
         // into 120000 to 299000 milliseconds.
         final long delay = (long)(Math.random() * 180 + 120) * 1000;    // 2分から5分の待ちを発生させる


        for (int j = 0; j < 31; j++) {
            for (int i = 0; i < 10; i++) {
                // A cell qualifies when it is unstamped, has a nonzero stampedAt from loadState,
                // and its time lies at least delay away from now. Math.abs also counts a stampedAt
                // later than now. Example: 10 minutes ago always qualifies (600000 ≥ 299000),
                // while 3 minutes ago qualifies only when the delay drawn was 180 seconds or less.
                if (isStamped(j, i) == false
                      && cells[j][i].stampedAt != 0
                    && Math.abs(now - cells[j][i].stampedAt) >= delay) {
                    // 回復させる
                    setStamped(j, i, true);
                    // ゲットしたユーザーに知らせるための態勢を作る
                    ret.add(newStamp(j, i));
                 }
             }
         }

        // A recovered cell is stamped now, so it fails the first check on later calls and is not
        // returned again unless setStamped clears it.
        return ret;
     }
}
