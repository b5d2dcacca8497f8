/*
 * Robolectric tests that run the app's main jobs from MainActivity's launch. These are browsing
 * header tabs, star recovery, gacha draws, the reward video, sending a stamp as a PNG, locked
 * stamps, promotion slots, the completion screen, recovered stamps and gacha sound. State passes
 * through the AppPreferences and StampGrid singletons, which activities read at launch and write
 * on each action. Started intents are read with Host.nextStarted, and the tests build
 * GachaActivity or CompleteRateActivity from them themselves. The main looper is advanced by hand
 * so the gacha sequence finishes before its results are checked.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import static org.garvivo.android.doglinestamp.Host.MIN;
import static org.garvivo.android.doglinestamp.Host.click;
import static org.garvivo.android.doglinestamp.Host.dropStarted;
import static org.garvivo.android.doglinestamp.Host.enabledStars;
import static org.garvivo.android.doglinestamp.Host.idle;
import static org.garvivo.android.doglinestamp.Host.in;
import static org.garvivo.android.doglinestamp.Host.install;
import static org.garvivo.android.doglinestamp.Host.launch;
import static org.garvivo.android.doglinestamp.Host.nextStarted;
import static org.garvivo.android.doglinestamp.Host.shown;
import static org.garvivo.android.doglinestamp.Host.start;
import static org.garvivo.android.doglinestamp.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.Host;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.SoundPlayer;
import org.garvivo.android.doglinestamp.StampGrid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** J2-J9, J13, J24 run from their starts: the launcher's MainActivity, clicks, the real dialogs. */
@RunWith(RobolectricTestRunner.class)
public class StampJobsTest {
    /**
     * View ids of the twelve page slots in order, so index i names the cover and image of slot i.
     */
    static final int[] COVERS = {R.id.ViewCover01, R.id.ViewCover02, R.id.ViewCover03, R.id.ViewCover04,
            R.id.ViewCover05, R.id.ViewCover06, R.id.ViewCover07, R.id.ViewCover08, R.id.ViewCover09,
            R.id.ViewCover10, R.id.ViewCover11, R.id.ViewCover12};
    static final int[] IMAGES = {R.id.ImageContent01, R.id.ImageContent02, R.id.ImageContent03,
            R.id.ImageContent04, R.id.ImageContent05, R.id.ImageContent06, R.id.ImageContent07,
            R.id.ImageContent08, R.id.ImageContent09, R.id.ImageContent10, R.id.ImageContent11,
            R.id.ImageContent12};
    /**
     * Singletons shared with the activities; tests set and check state through them.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final AppPreferences prefs = AppPreferences.getInstance();
    final StampGrid grid = StampGrid.getInstance();

    @Before
    public void setUp() throws Exception {
        Host.forgetFileProviderRoots();
    }

    /**
     * Reads the page title shown above the slots.
     */
    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.TextTitle)).getText().toString();
    }

    /**
     * Compares a single category,number string so that a failure shows both values at once.
     */
    static void assertStamp(StampGrid.Stamp s, int category, int number) {
        assertEquals(category + "," + number, s.category + "," + s.number);
    }

    @Test
    public void j2HeaderTabsBrowsePagesCoversAndNewBadges() {
        // Category index 4 is the fifth header, so its badge is ImageHeaderNew05.
        prefs.setNewCreator(4, true);
        MainActivity a = launch().get();
        assertEquals("Creator 01 Stamps", title(a));
        View badge = a.findViewById(R.id.ImageHeaderNew05);
        assertEquals(View.VISIBLE, badge.getVisibility());

        click(a, R.id.LayoutHeader05);
        assertEquals("Creator 05 Stamps", title(a));
        // Opening the tab clears both the badge and the stored new mark.
        assertEquals(View.GONE, badge.getVisibility());
        assertFalse(prefs.isNewCreator(4));
        for (int i = 0; i < 12; i++) {
            assertNotNull(((ImageView) a.findViewById(IMAGES[i])).getDrawable());
            // Slots 0 to 9 hold stamps and are covered unless held, while slots 10 and 11 never
            // show a cover.
            boolean covered = i < 10 && !grid.isStamped(4, i);
            assertEquals("slot " + i, covered ? View.VISIBLE : View.INVISIBLE, a.findViewById(COVERS[i]).getVisibility());
        }

        // A fresh launch reopens the tab chosen last.
        MainActivity again = launch().get();
        assertEquals("Creator 05 Stamps", title(again));
        click(again, R.id.LayoutHeaderHistory);
        assertEquals("History", title(again));
        // Choosing History stores header position 0.
        assertEquals(0, prefs.getHeaderPosition());
        assertEquals(View.INVISIBLE, again.findViewById(COVERS[3]).getVisibility());
        // The last History slot has a bitmap drawable with no bitmap, and clicking that slot opens
        // no dialog.
        assertNull(((BitmapDrawable) ((ImageView) again.findViewById(IMAGES[11])).getDrawable()).getBitmap());
        click(again, R.id.LayoutContent12);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void j3ResumeGivesOneStarPerFiveMinutesAndKeepsTheRemainder() {
        // The 2 kept minutes plus 11 elapsed make 13. That is two stars at one per five minutes,
        // so 2 becomes 4, and the 3 minutes left over are kept, checked within five seconds.
        prefs.setGameGachaStar(2);
        prefs.setLastLaunchTime(System.currentTimeMillis() - 11 * MIN);
        prefs.setRecoverTimeForStar(2 * MIN);
        MainActivity a = launch().get();
        assertEquals(4, prefs.getGameGachaStar());
        assertEquals(4, enabledStars(a));
        // With four stars, ImageStar1 is the one shown disabled.
        assertFalse(a.findViewById(R.id.ImageStar1).isEnabled());
        assertEquals(3 * MIN, prefs.getRecoverTimeForStar(), 5_000);
    }

    @Test
    public void j4GachaSpendsAStarAndDrawsAStampOrShowsNotEnough() {
        prefs.setFirstGacha(false); // the free first draw spends no star
        prefs.setGameGachaStar(1);
        // A launch time of now adds no recovered stars before the draw.
        prefs.setLastLaunchTime(System.currentTimeMillis());
        prefs.setLastRewardVideoTime(System.currentTimeMillis() - 60 * MIN);
        // A win resets this losing streak of 10 to 0.
        prefs.setContinuouslyLose(10);
        ActivityController<MainActivity> main = launch();
        int held = grid.getStampedCount();
        click(main.get(), R.id.ButtonGacha);
        assertEquals(0, prefs.getGameGachaStar());
        assertEquals(0, enabledStars(main.get()));
        Intent open = nextStarted();
        assertEquals(GachaActivity.class.getName(), open.getComponent().getClassName());

        // GachaActivity is built from the intent that MainActivity started.
        GachaActivity g = Robolectric.buildActivity(GachaActivity.class, open).setup().get();
        assertEquals(View.GONE, g.findViewById(R.id.LayoutGachaEnd).getVisibility());
        // The result layout stays hidden until the main looper has run 2.4 seconds of delayed
        // work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8 * 300));
        assertEquals(View.VISIBLE, g.findViewById(R.id.LayoutGachaEnd).getVisibility());
        assertEquals(app.getString(R.string.gacha_success), ((TextView) g.findViewById(R.id.TextMsg)).getText().toString());
        // On the host's default screen the message and the whole stamp show above the banner.
        assertTrue(g.findViewById(R.id.TextMsg).getTop() >= 0);
        assertTrue(g.findViewById(R.id.ImageGetStamp).getBottom() <= g.findViewById(R.id.LayoutGachaEnd).getHeight());
        assertEquals(held + 1, grid.getStampedCount());
        assertEquals(0, prefs.getContinuouslyLose());
        // Exactly one of the 31 categories ends up marked new.
        int marked = 0;
        for (int row = 0; row < 31; row++) {
            marked += prefs.isNewCreator(row) ? 1 : 0;
        }
        assertEquals(1, marked);

        main.pause().resume();
        idle();
        dropStarted(); // drop what the launch asked for (the notification permission)
        click(main.get(), R.id.ButtonGacha);
        // With no star left, the button shows the not-enough dialog and starts nothing.
        assertTrue(texts(shown().getWindow().getDecorView()).contains(app.getString(R.string.gacha_not_enough_star_for_m)));
        assertNull(nextStarted());
        assertEquals(0, prefs.getGameGachaStar());

        // With every stamp held the draw misses whatever the random value.
        for (int row = 0; row < 31; row++) {
            for (int col = 0; col < 10; col++) {
                grid.setStamped(row, col, true);
            }
        }
        prefs.setGameGachaStar(1);
        prefs.setContinuouslyLose(3);
        // The not-enough dialog is dismissed before the next draw.
        shown().dismiss();
        click(main.get(), R.id.ButtonGacha);
        // The miss draw is built from its started intent the same way.
        GachaActivity miss = Robolectric.buildActivity(GachaActivity.class, nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8 * 300));
        TextView msg = miss.findViewById(R.id.TextMsg);
        assertEquals(app.getString(R.string.gacha_miss), msg.getText().toString());
        // On a miss the message still fits inside the result layout, and no stamp image shows.
        assertTrue(msg.getTop() >= 0 && msg.getBottom() <= miss.findViewById(R.id.LayoutGachaEnd).getHeight());
        assertEquals(View.GONE, miss.findViewById(R.id.ImageGetStamp).getVisibility());
        // 31 categories of 10 stamps make 310, all held, so a miss adds none and the streak goes
        // from 3 to 4.
        assertEquals(310, grid.getStampedCount());
        assertEquals(4, prefs.getContinuouslyLose());
    }

    @Test
    public void j5RewardVideoRefillsStarsAndThanksOnce() {
        prefs.setGameGachaStar(0);
        prefs.setLastLaunchTime(System.currentTimeMillis());
        ActivityController<MainActivity> main = launch();
        MainActivity a = main.get();
        // At zero stars the gacha layout is hidden and the reward video text shows in its place.
        assertEquals(View.GONE, a.findViewById(R.id.LayoutGacha).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.TextRewardVideoText).getVisibility());

        // Watching the video sets the stars to 5 and stores now as the reward time, within five
        // seconds.
        click(a, R.id.ButtonRewardVideo);
        assertEquals(5, prefs.getGameGachaStar());
        assertEquals(System.currentTimeMillis(), prefs.getLastRewardVideoTime(), 5_000);
        main.pause().resume();
        idle();
        // The thanks dialog comes on the resume after the reward, not at the click.
        Dialog thanks = shown();
        assertTrue(texts(thanks.getWindow().getDecorView()).contains(app.getString(R.string.reward_rewarded_meesage)));
        assertEquals(5, enabledStars(a));
        click(thanks, R.id.ButtonPositive);

        // Back at zero stars, another resume shows no second thanks, and the recent reward keeps
        // the gacha layout shown.
        prefs.setGameGachaStar(0);
        main.pause().resume();
        idle();
        assertFalse(thanks.isShowing());
        assertEquals(thanks, ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, a.findViewById(R.id.LayoutGacha).getVisibility());
    }

    @Test
    public void j6SendWritesThePngSharesItAndRecordsHistory() throws Exception {
        grid.setStamped(2, 6, true);
        MainActivity a = launch().get();
        // Header 03 is category 2. Slot 03 opens the send dialog on a held stamp past the first,
        // and one step right reaches the last held stamp, (2,6).
        click(a, R.id.LayoutHeader03);
        click(a, R.id.LayoutContent03);
        Dialog d = shown();
        assertEquals(View.VISIBLE, in(d, R.id.ButtonScrollLeft).getVisibility());
        click(d, R.id.ButtonScrollRight);
        assertEquals(View.INVISIBLE, in(d, R.id.ButtonScrollRight).getVisibility());
        click(d, R.id.ButtonSend);

        assertFalse(d.isShowing());
        Intent send = nextStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream extra is a content URI whose authority is the package name.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName(), uri.getAuthority());
        String name = StampGrid.STAMP_IMAGES[2][6] + ".png";
        // The PNG is written to android/data/<package>/tmp under external storage and named from
        // STAMP_IMAGES. Reading the URI returns the same number of bytes.
        File png = new File(Environment.getExternalStorageDirectory(), "android/data/" + app.getPackageName() + "/tmp/" + name);
        assertTrue(png.length() > 0);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals(png.length(), in.readAllBytes().length);
        }
        assertStamp(grid.getHistoryAt(0), 2, 6);
        // History slot 0 stores the sent stamp's number, 6.
        assertEquals(6, prefs.getInt("pref_history_stamp_0", -1));

        // When the PNG cannot be written (a file stands where its folder goes), nothing is shared.
        File tmp = png.getParentFile();
        png.delete();
        tmp.delete();
        // A plain file now sits where the tmp folder goes.
        assertTrue(tmp.createNewFile());
        dropStarted();
        click(a, R.id.LayoutContent03);
        click(shown(), R.id.ButtonSend);
        assertNull(nextStarted());
        assertEquals("Miss!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j7LockedStampDialogPagesUnusedStampsAndTriesTheGacha() {
        prefs.setFirstGacha(false); // the free first draw spends no star
        MainActivity a = launch().get();
        // Slot 05 on the default tab is an unheld stamp, so the locked dialog opens with arrows to
        // page among unused stamps. One step left reaches the first of them.
        click(a, R.id.LayoutContent05);
        Dialog d = shown();
        assertTrue(texts(d.getWindow().getDecorView()).contains(app.getString(R.string.protect_stamp_message)));
        assertEquals(View.VISIBLE, in(d, R.id.ButtonScrollLeft).getVisibility());
        assertEquals(View.VISIBLE, in(d, R.id.ButtonScrollRight).getVisibility());
        click(d, R.id.ButtonScrollLeft);
        assertEquals(View.INVISIBLE, in(d, R.id.ButtonScrollLeft).getVisibility());

        click(d, R.id.ButtonPositive);
        assertFalse(d.isShowing());
        // Trying the gacha spends a star, leaving 4, and starts GachaActivity.
        assertEquals(4, prefs.getGameGachaStar());
        assertEquals(GachaActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void j8PromotionSlotsOpenAnInstalledAppOrTheLineStore() {
        // The package in promotedApps[0][1] is installed with a launcher activity, so slot 12
        // starts that activity directly with no dialog.
        ComponentName launcher = install(StampGrid.promotedApps[0][1], true);

        MainActivity a = launch().get();
        click(a, R.id.LayoutContent12);
        assertEquals(launcher, nextStarted().getComponent());
        assertNull(ShadowDialog.getLatestDialog());

        click(a, R.id.LayoutHeader17);
        click(a, R.id.LayoutContent11);
        Dialog d = shown();
        assertTrue(texts(d.getWindow().getDecorView()).contains("LINE Store"));
        click(d, R.id.ButtonYes);
        assertEquals("line://shop/detail/1431855", nextStarted().getDataString());
    }

    @Test
    public void j9CompletionScreenShowsRateCountGridAndClearsTheNewMark() {
        // One more held stamp makes 94 of 310. 94 / 310 = 0.3032, shown as 30.3% and stored as the
        // whole number 30.
        grid.setStamped(3, 5, true);
        MainActivity a = launch().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ImageCompleteNew).getVisibility());
        click(a, R.id.LayoutCompleteRate);
        // Host.start builds CompleteRateActivity from the intent that the rate tap started.
        CompleteRateActivity c = start(CompleteRateActivity.class, nextStarted());
        assertEquals("Completion rate 30.3%", ((TextView) c.findViewById(R.id.TextCompleteRate)).getText().toString());
        assertEquals("Stamps collected: 94 / 310", ((TextView) c.findViewById(R.id.TextAvailableStamp)).getText().toString());
        RecyclerView list = c.findViewById(R.id.sticker_list);
        assertEquals(94, list.getAdapter().getItemCount());
        // Tapping a collected stamp in the list opens the send dialog.
        list.getChildAt(3).findViewById(R.id.image_stamp).performClick();
        assertNotNull(in(shown(), R.id.ButtonSend));
        assertEquals(30, prefs.getLastCompleteRate());

        // After the completion screen has stored the rate, a new launch hides the mark.
        assertEquals(View.GONE, launch().get().findViewById(R.id.ImageCompleteNew).getVisibility());
    }

    @Test
    public void j13RecoveredStampsComeBackAfterTheWaitInADialog() {
        long now = System.currentTimeMillis();
        // Get times five minutes old are due. The stamp at (9,4), only one minute old, is not yet
        // due.
        int[][] due = {{4, 6}, {9, 3}, {9, 7}, {12, 8}};
        for (int[] s : due) {
            prefs.putLong("pref_stamp_get_time_" + s[0] + "_" + s[1], now - 5 * MIN);
        }
        prefs.putLong("pref_stamp_get_time_9_4", now - MIN);
        grid.loadState(); // the app's start reads the stored get times

        MainActivity a = launch().get();
        Dialog d = shown();
        // Four stamps fill dialog slots 1 to 4, so slot 5 is gone.
        assertEquals(View.VISIBLE, in(d, R.id.LayoutContent04).getVisibility());
        assertEquals(View.GONE, in(d, R.id.LayoutContent05).getVisibility());
        for (int[] s : due) {
            assertTrue(grid.isStamped(s[0], s[1]) && prefs.isNewCreator(s[0]));
        }
        assertFalse(grid.isStamped(9, 4));
        // Category 9 lights header badge 10.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ImageHeaderNew10).getVisibility());
        click(d, R.id.ButtonClose);
        assertFalse(d.isShowing());
    }

    @Test
    public void j24GachaPlaysStartAndAVoiceOnlyWhenSoundIsOn() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source reports a length of 10 seconds, and each created player's shadow is
        // collected in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        try {
            SoundPlayer.getInstance().prepare(app); // as the app's start does
            // prepare creates two players: the start sound first, then the voice.
            assertEquals(2, players.size());
            ShadowMediaPlayer start = players.get(0);
            ShadowMediaPlayer voice = players.get(1);
            assertEquals(R.raw.gacha_start, start.getSourceResId());

            prefs.setSoundEnabled(false);
            MainActivity a = launch().get();
            click(a, R.id.ButtonGacha);
            Robolectric.buildActivity(GachaActivity.class, nextStarted()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // With sound off, neither player leaves the prepared state.
            assertEquals(State.PREPARED, start.getState());
            assertEquals(State.PREPARED, voice.getState());

            prefs.setSoundEnabled(true);
            click(a, R.id.ButtonGacha);
            // With sound on, the click starts the start sound at once.
            assertEquals(State.STARTED, start.getState());
            Robolectric.buildActivity(GachaActivity.class, nextStarted()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8 * 300));
            assertEquals(State.END, start.getState()); // stopped and released
            // The voice plays one of two clips, and two seconds later it has ended.
            assertEquals(State.STARTED, voice.getState());
            assertTrue(voice.getSourceResId() == R.raw.voice_01 || voice.getSourceResId() == R.raw.voice_02);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(State.END, voice.getState());
            // The last two players created are the next start and voice pair, still prepared.
            ShadowMediaPlayer nextStart = players.get(players.size() - 2);
            ShadowMediaPlayer nextVoice = players.get(players.size() - 1);
            assertEquals(State.PREPARED, nextVoice.getState());
            SoundPlayer.getInstance().prepare(app); // a second prepare releases the players it replaces
            assertEquals(State.END, nextStart.getState());
            assertEquals(State.END, nextVoice.getState());
        } finally {
            // Clears the media info provider and create listener set above, so later tests see the
            // defaults.
            ShadowMediaPlayer.resetStaticState();
            SoundPlayer.getInstance().prepare(app); // no media known again: back to no players
        }
    }
}
