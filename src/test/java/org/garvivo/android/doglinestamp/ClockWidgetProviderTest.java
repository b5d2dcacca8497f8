/*
 * Checks ClockWidgetProvider2_2 through Robolectric's widget manager. Two placed widgets must open
 * MainActivity when clicked, both before and after a face is chosen in ClockActivity and that
 * activity is paused.
 */
package org.garvivo.android.doglinestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;

import org.garvivo.android.doglinestamp.provider.ClockWidgetProvider2_2;
import org.garvivo.android.doglinestamp.ui.activity.ClockActivity;
import org.garvivo.android.doglinestamp.ui.activity.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetProviderTest {
    /**
     * J15: the host's update gives every placed widget the stored face, whose tap opens
     * MainActivity; picking another face and leaving ClockActivity pushes that face to them.
     */
    @Test
    public void widgetsShowTheStoredFaceAndOpenMainActivity() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(Host.app()));
        // Creates two widget ids that use layout widget001 for the provider, and keeps the view
        // each one first shows for the comparison below.
        int[] ids = widgets.createWidgets(ClockWidgetProvider2_2.class, R.layout.widget001, 2);
        View[] before = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            before[i] = widgets.getViewFor(ids[i]);
            before[i].performClick();
            assertEquals(MainActivity.class.getName(),
                    Host.nextStarted().getComponent().getClassName());
        }

        // Face 6 is unlocked first; a locked face would show the locked dialog on tap instead of
        // becoming the selected face.
        StampManager.getInstance().setEnabled(6, true);
        ActivityController<ClockActivity> clock =
                Robolectric.buildActivity(ClockActivity.class).setup();
        Host.face(clock.get(), 6).performClick();
        // Pausing is the point where leaving ClockActivity pushes the chosen face. assertNotSame
        // only shows that each widget got a new view; the view's content is not checked.
        clock.pause();
        for (int i = 0; i < ids.length; i++) {
            View after = widgets.getViewFor(ids[i]);
            assertNotSame(before[i], after);
            after.performClick();
            assertEquals(MainActivity.class.getName(),
                    Host.nextStarted().getComponent().getClassName());
        }
    }
}
