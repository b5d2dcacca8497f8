/*
 * Follows notification permission from MainActivity's launch into the gacha screen. With
 * notifications off, the launch requests the permission and starts the system's screen, which the
 * test consumes before reaching the gacha through the main screen's button. There the hint leads
 * to this app's notification settings. Once the permission is granted, a new launch asks nothing
 * and the hint is hidden.
 */
package org.garvivo.android.doglinestamp.prompts;

import static org.garvivo.android.doglinestamp.Host.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.garvivo.android.doglinestamp.Host;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.ui.activity.GachaActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J20: POST_NOTIFICATIONS asked for at MainActivity's start (API 35 here); the gacha screen's hint. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionTest {
    /** Starts the gacha from MainActivity's gacha button, as a user does. */
    private static Activity gachaFrom(Activity main) {
        main.findViewById(R.id.ButtonGacha).performClick();
        // The button only starts an intent. Its target class is checked before Host builds the
        // gacha activity from it.
        Intent gacha = nextStarted();
        assertEquals(GachaActivity.class.getName(), gacha.getComponent().getClassName());
        return Host.start(GachaActivity.class, gacha);
    }

    @Test
    public void requestedWhileNotGrantedAndTheHintLeadsToNotificationSettings() throws Exception {
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Notifications off in the shadow manager is what the app reads as not allowed.
        shadowOf(nm).setNotificationsEnabled(false);
        Activity main = Host.launch().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        // Consumed so that the next nextStarted() call returns the gacha intent, not this one.
        nextStarted(); // the system's permission screen

        Activity gacha = gachaFrom(main);
        View hint = gacha.findViewById(R.id.LayoutHint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(gacha.getString(R.string.hint_notification),
                ((TextView) gacha.findViewById(R.id.text_hint)).getText().toString());
        // The hint row itself is clickable and starts the settings intent with this package as
        // extra.
        hint.performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("org.garvivo.android.doglinestamp", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // Both the permission and the manager's flag are set, so either check reports allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(nm).setNotificationsEnabled(true);
        Activity again = Host.launch().get();
        // Null means this launch made no permission request at all.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(View.GONE, gachaFrom(again).findViewById(R.id.LayoutHint).getVisibility());
    }
}
