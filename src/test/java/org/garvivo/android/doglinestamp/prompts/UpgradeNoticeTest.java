/*
 * Robolectric tests that MainActivity, given action_upgrade_notify, shows the new-version dialog
 * in two cases: when created with that intent, and when the intent arrives again while it runs.
 * upgradeDialog checks the latest dialog, presses back and returns it still open. The test then
 * closes it with its close button.
 */
package org.garvivo.android.doglinestamp.prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.garvivo.android.doglinestamp.Host;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J23: MainActivity opened with action_upgrade_notify, at its start and when already running. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeNoticeTest {
    private static Dialog upgradeDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("new version"));
        View decor = dialog.getWindow().getDecorView();
        // A full back press, key down then up, goes to the dialog's window. Host.idle then runs
        // any posted work before the dialog is checked again.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void upgradeDialogClosesOnlyByItsButton() throws Exception {
        Intent upgrade = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setAction("action_upgrade_notify");
        ActivityController<MainActivity> main = Host.control(MainActivity.class, upgrade);
        Dialog first = upgradeDialog();
        Host.click(first, R.id.ButtonClose);
        assertFalse(first.isShowing());

        // The same intent delivered to the running activity must show a fresh dialog.
        main.newIntent(upgrade);
        Dialog second = upgradeDialog();
        Host.click(second, R.id.ButtonClose);
        assertFalse(second.isShowing());
        // Two dialogs in all, one per delivery of the intent.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
