/*
 * Robolectric tests of MainActivity's rules, driven through the AppPreferences and StampGrid
 * singletons that the activity reads and writes. Each test sets preference or grid state and
 * launches the activity, then clicks its views or dialogs through Host helpers. It then checks the
 * stored values, the view states and the intent Host.nextStarted returns. Covered here are star
 * recovery at the cap, a bonus push, the free first draw, the send dialog's paging and history
 * order, the share dialog and the install dialog.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import static org.garvivo.android.doglinestamp.Host.MIN;
import static org.garvivo.android.doglinestamp.Host.click;
import static org.garvivo.android.doglinestamp.Host.enabledStars;
import static org.garvivo.android.doglinestamp.Host.in;
import static org.garvivo.android.doglinestamp.Host.launch;
import static org.garvivo.android.doglinestamp.Host.dropStarted;
import static org.garvivo.android.doglinestamp.Host.nextStarted;
import static org.garvivo.android.doglinestamp.Host.shown;
import static org.garvivo.android.doglinestamp.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import java.util.Locale;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.Host;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.StampGrid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Rules under MainActivity: star recovery, bonus and free-gacha marks, the send, share and install dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRulesTest {
    final AppPreferences prefs = AppPreferences.getInstance();
    final StampGrid grid = StampGrid.getInstance();

    @Before
    public void setUp() throws Exception {
        Host.forgetFileProviderRoots();
    }

    @Test
    public void starsAreCappedAtFiveAndFullStarsDropTheRemainder() {
        // Recovery adds the 20 elapsed minutes to the 4 already kept, making 24 minutes, which is
        // 4 stars at one per five minutes. 3 + 4 = 7 is capped at 5, and once the stars are full
        // the leftover 4 minutes drop to 0.
        prefs.setGameGachaStar(3);
        prefs.setLastLaunchTime(System.currentTimeMillis() - 20 * MIN);
        prefs.setRecoverTimeForStar(4 * MIN);
        ActivityController<MainActivity> main = launch();
        assertEquals(5, prefs.getGameGachaStar());
        assertEquals(5, enabledStars(main.get()));
        assertEquals(0, prefs.getRecoverTimeForStar());

        prefs.setRecoverTimeForStar(4 * MIN);
        // A last launch time of 0 makes the elapsed time huge, yet stars stay at 5 and the kept
        // time drops to 0 again. The resume also stamps the launch time with now, within five
        // seconds.
        prefs.setLastLaunchTime(0);
        main.pause().resume();
        assertEquals(5, prefs.getGameGachaStar());
        assertEquals(0, prefs.getRecoverTimeForStar());
        assertEquals(System.currentTimeMillis(), prefs.getLastLaunchTime(), 5_000);
    }

    @Test
    public void bonusPushStampsAndMarksCreatorsAndTheFirstGachaIsMarkedFree() {
        // Starts false, so the true read after launch must be set by this bonus start.
        prefs.setFirstGacha(false);
        // Four category,number pairs joined by &. Each pair is stamped and its category is marked
        // as a new creator.
        prefs.setBonusStamp("4,7&5,8&6,9&7,3");
        Intent four = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("action_local_push_bouns").putExtra("extra_key_is_single", false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, four).setup();
        MainActivity a = main.get();
        click(shown(), R.id.ButtonClose);
        for (int[] s : new int[][]{{4, 7}, {5, 8}, {6, 9}, {7, 3}}) {
            assertTrue(grid.isStamped(s[0], s[1]) && prefs.isNewCreator(s[0]));
        }
        // Category 7 lights badge 08, since headers count from 1 and categories from 0.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ImageHeaderNew08).getVisibility());
        assertTrue(prefs.isFirstGacha());
        View free = a.findViewById(R.id.ImageFreePop);
        assertEquals(View.VISIBLE, free.getVisibility());
        // The free draw opens the gacha even with no star left, and spends none.
        prefs.setGameGachaStar(0);
        // Clears the intents started so far, so that nextStarted returns the gacha's intent.
        dropStarted();
        click(a, R.id.ButtonGacha);
        assertEquals(GachaActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, prefs.getGameGachaStar());
        assertEquals(View.GONE, free.getVisibility());
        assertFalse(prefs.isFirstGacha());
    }

    @Test
    @Config(qualifiers = "ja")
    public void sendDialogArrowsWalkTheHeldStampsAndSendsGoToTheTopOfHistory() {
        // Confirms that the ja qualifier switched the default locale.
        assertEquals(Locale.JAPANESE.getLanguage(), Locale.getDefault().getLanguage());
        MainActivity a = launch().get();
        click(a, R.id.LayoutContent01);
        // The send dialog opens on this tab's first held stamp, so its left arrow is hidden. Two
        // steps right reach the last held stamp and hide the right arrow.
        Dialog d = shown();
        assertEquals(View.INVISIBLE, in(d, R.id.ButtonScrollLeft).getVisibility());
        click(d, R.id.ButtonScrollRight);
        click(d, R.id.ButtonScrollRight);
        assertEquals(View.VISIBLE, in(d, R.id.ButtonScrollLeft).getVisibility());
        assertEquals(View.INVISIBLE, in(d, R.id.ButtonScrollRight).getVisibility());
        click(d, R.id.ButtonScrollLeft);
        // Sending after one step back puts stamp number 1 at the top of history and starts an
        // intent for the package checked below.
        click(d, R.id.ButtonLine);
        assertEquals("jp.naver.line.android", nextStarted().getPackage());
        assertEquals(1, grid.getHistoryAt(0).number);

        click(a, R.id.LayoutContent03);
        click(shown(), R.id.ButtonOther);
        // The other-app button starts an intent with no package set.
        assertNull(nextStarted().getPackage());
        click(a, R.id.LayoutHeaderHistory);
        int held = grid.getHistory().size();
        // History order, traced: sending 1 gives [1,...], and sending 2 from the first tab gives
        // [2,1,...]. Sending the History tab's second slot, stamp 1, moves it back to the top as
        // [1,2,...]. The count stays the same and slot 1 is saved as 2.
        click(a, R.id.LayoutContent02);
        click(shown(), R.id.ButtonOther);
        assertEquals(1, grid.getHistoryAt(0).number);
        assertEquals(2, grid.getHistoryAt(1).number);
        assertEquals(2, prefs.getInt("pref_history_stamp_1", -1));
        assertEquals(held, grid.getHistory().size());
    }

    @Test
    public void shareDialogSendsASevenCharacterIdToTheLineStoreAndOtherUrlsToTheBrowser() {
        MainActivity a = launch().get();
        a.showShareDialog("1234567");
        Dialog d = shown();
        assertTrue(texts(d.getWindow().getDecorView()).contains("LINE Store"));
        click(d, R.id.ButtonYes);
        assertEquals("line://shop/detail/1234567", nextStarted().getDataString());

        // Any other URL asks whether to open the link, then starts ACTION_VIEW on it exactly as
        // given.
        for (String url : new String[]{"https://twitter.com/dogstamp", "https://plus.google.com/+dogstamp"}) {
            a.showShareDialog(url);
            d = shown();
            assertTrue(texts(d.getWindow().getDecorView()).contains("Open this link?"));
            click(d, R.id.ButtonYes);
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
        // A null URL shows no new dialog, so the latest dialog is still the one from the loop.
        a.showShareDialog(null);
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void installDialogOpensTheStorePageWithTheReferrer() {
        MainActivity a = launch().get();
        // On the default tab, slot 11 opens the install dialog. Yes closes it and opens the market
        // page of the first promoted app with the stamp referrer.
        click(a, R.id.LayoutContent11);
        Dialog d = shown();
        assertTrue(texts(d.getWindow().getDecorView()).contains("Google Play"));
        click(d, R.id.ButtonYes);
        assertFalse(d.isShowing());
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + StampGrid.promotedApps[0][0] + "&referrer=stamp_doglinestamp",
                store.getDataString());
    }
}
