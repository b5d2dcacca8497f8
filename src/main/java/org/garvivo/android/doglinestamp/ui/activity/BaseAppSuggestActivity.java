/*
 * Activity with a single OK button that opens the Google Play listing of another app and then
 * closes. The referrer sent along is built from this app's identifier.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.util.AdUtils;

public class BaseAppSuggestActivity extends Activity {

    public BaseAppSuggestActivity() {
        super();
    }

    protected void setupViews() {
        setContentView(R.layout.activity_base_app_suggest);

        findViewById(R.id.ButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ベースアプリの紹介
                String ref = "referrer=baseapp_suggest_" + AdUtils.getAppIdentifier(getApplicationContext()) + "_B";
                // The package name and referrer are joined with "&" into one string. With an
                // identifier "abc" this gives
                // "org.garvivo.android.linestampcreators&referrer=baseapp_suggest_abc_B", and that
                // string is what reaches openGooglePlay.
                AdUtils.openGooglePlay(BaseAppSuggestActivity.this, "org.garvivo.android.linestampcreators" + "&" + ref);
                // The activity finishes right after handing off to the store, so going back does
                // not return here.
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
