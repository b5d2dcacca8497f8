/*
 * Sends INSTALL_REFERRER broadcasts to the app's own package and checks the referrer stored in
 * AppPreferences and the lines logged under the FirebaseAnalytics tag. Broadcasts without a usable
 * referrer must leave the stored value unchanged.
 */
package org.garvivo.android.doglinestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    /**
     * J16: the INSTALL_REFERRER broadcast stores its referrer URL-encoded, logs it and sets it as
     * a user property; one without extras, or whose extras lack the referrer, changes nothing.
     */
    @Test
    public void referrerIsEncodedStoredAndLogged() {
        // setPackage limits delivery to this app's receivers. The same intent is reused below with
        // an extra added.
        Intent broadcast = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(Host.app().getPackageName());
        Host.app().sendBroadcast(broadcast);
        Host.idle();
        // With no extras the stored referrer is still "organic".
        assertEquals("organic", AppPreferences.getInstance().getInstallReferrer());

        Host.app().sendBroadcast(broadcast.putExtra("referrer", "utm_source=ad&utm_medium=a b"));
        Host.idle();
        // Form-style URL encoding: "=" becomes %3D, "&" becomes %26 and the space becomes "+".
        String encoded = "utm_source%3Dad%26utm_medium%3Da+b";
        assertEquals(encoded, AppPreferences.getInstance().getInstallReferrer());
        StringBuilder log = new StringBuilder();
        // Collects the logged messages one per line; the first assertion prints the whole log as
        // its failure message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            log.append(item.msg).append('\n');
        }
        assertTrue(log.toString(),
                log.toString().contains("logEvent background Bundle[{install_referrer=" + encoded));
        assertTrue(log.toString().contains("setUserProperty install_referrer=" + encoded));

        // Extras are present but lack the "referrer" key, so the stored value must stay the
        // encoded one from before.
        Host.app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(Host.app().getPackageName()).putExtra("utm_source", "ad"));
        Host.idle();
        assertEquals(encoded, AppPreferences.getInstance().getInstallReferrer());
    }
}
