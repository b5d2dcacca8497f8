/*
 * Records the referrer extra of an incoming broadcast. It URL-encodes the value, then saves it in
 * AppPreferences, logs a background event and sets a user property in Analytics, all with the same
 * string.
 */
package org.garvivo.android.doglinestamp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.util.Analytics;

/**
 * インストールリファラを記録するレシーバ
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    public InstallReferrerReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, so nothing is stored or logged.
        if (intent == null) {
            return;
        }

        String referrer = "";
        // With no extras at all the referrer stays empty and is skipped below.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // This placeholder is kept if encoding throws. Encoding turns "utm_source=a&b" into
            // "utm_source%3Da%26b"; extras without a referrer give an empty string, which is
            // neither stored nor logged.
            referrer = "urlencode_error";
            try {
                String encodeStr = bundle.getString("referrer", "");
                referrer = URLEncoder.encode(encodeStr, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        // The three writes happen together, so the stored preference, the event and the user
        // property always hold the same encoded value.
        if (!TextUtils.isEmpty(referrer)) {
            AppPreferences.getInstance().setInstallReferrer(referrer);
            Analytics.getInstance().logBackgroundEvent("install_referrer", referrer);
            Analytics.getInstance().setUserProperty("install_referrer", referrer);
        }
    }
}
