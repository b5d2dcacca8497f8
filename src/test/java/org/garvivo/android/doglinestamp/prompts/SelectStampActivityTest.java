/*
 * Tests the stamp picker that another app opens: sending a held stamp, offering the gacha for one
 * not held, and closing on back. The gacha paths finish the picker and start MainActivity with a
 * gacha-try action. A shared helper then builds MainActivity from that intent and steps the main
 * looper's clock. It checks that the gacha starts at 700 ms and not before, costs one star, and is
 * not repeated after a recreation.
 */
package org.garvivo.android.doglinestamp.prompts;

import static org.garvivo.android.doglinestamp.Host.click;
import static org.garvivo.android.doglinestamp.Host.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import java.time.Duration;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.Host;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.StampGrid;
import org.garvivo.android.doglinestamp.ui.activity.GachaActivity;
import org.garvivo.android.doglinestamp.ui.activity.MainActivity;
import org.garvivo.android.doglinestamp.ui.activity.SelectStampActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J21: the quick stamp picker that the companion app starts. */
@RunWith(RobolectricTestRunner.class)
public class SelectStampActivityTest {
    @Before
    public void notificationsAllowed() throws Exception {
        Host.forgetFileProviderRoots();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** As the companion app starts it: an explicit intent to the exported activity. */
    private static Activity startPicker() {
        // The intent names the package and class only, with no action or extras.
        return Host.start(SelectStampActivity.class, new Intent().setClassName(
                "org.garvivo.android.doglinestamp", SelectStampActivity.class.getName()));
    }

    /** The intent the picker started must be MainActivity's gacha try; MainActivity started with it. */
    private static void gachaTryStartsTheGachaAfter700ms() {
        Intent intent = nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("action_launch_from_gacha_try_now", intent.getAction());
        // A free first draw would leave the star count unchanged, so it is marked used before the
        // star check below.
        AppPreferences.getInstance().setFirstGacha(false); // the free first draw spends no star
        int stars = AppPreferences.getInstance().getGameGachaStar();
        // Uptime is read on both sides of the start, because building the activity moves the
        // looper's clock.
        long before = SystemClock.uptimeMillis(); // the host's start moves the clock a little
        ActivityController<MainActivity> main = Host.control(MainActivity.class, intent);
        long after = SystemClock.uptimeMillis();
        // Idles to 1 ms short of 700 after the start began, and nothing has started yet. For
        // example, if the start took 20 ms, this idles 699 - 20 = 679 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(before + 699 - after));
        assertNull(nextStarted());
        // Then idles up to 700 ms after the start ended, by which point the gacha activity has
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(after + 700 - SystemClock.uptimeMillis()));
        assertEquals(GachaActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(stars - 1, AppPreferences.getInstance().getGameGachaStar());

        // Recreated, as on a rotation, it does not run the push action again.
        main.recreate();
        // The recreated activity runs on the same saved intent. Another 700 ms starts no second
        // gacha and spends no second star.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(nextStarted());
        assertEquals(stars - 1, AppPreferences.getInstance().getGameGachaStar());
    }

    @Test
    public void pickAPageAndAHeldStampThenSendFinishesIt() throws Exception {
        Activity picker = startPicker();
        // Header 03 shows the Creator 03 page. The test checks grid cell 2,1 before clicking
        // content 02, pairing that header with row 2 and that tile with column 1.
        picker.findViewById(R.id.LayoutHeader03).performClick();
        assertEquals("Creator 03 Stamps", ((TextView) picker.findViewById(R.id.TextTitle)).getText().toString());
        assertTrue(StampGrid.getInstance().isStamped(2, 1));
        picker.findViewById(R.id.LayoutContent02).performClick();
        Dialog send = ShadowDialog.getLatestDialog();
        // Send shares the stamp as a PNG, closes the dialog and finishes the picker.
        click(send, R.id.ButtonSend);
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/png", sent.getType());
        assertFalse(send.isShowing());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void tryGachaAndGachaButtonOpenMainWhichStartsTheGacha() throws Exception {
        Activity picker = startPicker();
        picker.findViewById(R.id.LayoutHeader03).performClick();
        // Cell 2,9 is not held, so its tile shows the dialog whose positive button leads to the
        // gacha.
        assertFalse(StampGrid.getInstance().isStamped(2, 9));
        picker.findViewById(R.id.LayoutContent10).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.ButtonPositive);
        assertTrue(picker.isFinishing());
        gachaTryStartsTheGachaAfter700ms();

        Activity again = startPicker();
        // The picker's own gacha button takes the same path without a stamp being picked.
        again.findViewById(R.id.ButtonGacha).performClick();
        assertTrue(again.isFinishing());
        gachaTryStartsTheGachaAfter700ms();
    }

    @Test
    public void backFinishesWithTheExitAnimation() throws Exception {
        Activity picker = startPicker();
        // Back is sent as a key event to the decor view, as a device delivers it.
        picker.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(picker.isFinishing());
        // The exit animation is the enter resource given to overridePendingTransition, which the
        // shadow records.
        assertEquals(R.anim.anim_activity_exit, shadowOf(picker).getPendingTransitionEnterAnimationResourceId());
    }
}
