/*
 * Broadcast receiver whose onReceive takes no action for any intent it receives.
 */
package org.garvivo.android.doglinestamp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleteReceiver extends BroadcastReceiver {

    public BootCompleteReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
