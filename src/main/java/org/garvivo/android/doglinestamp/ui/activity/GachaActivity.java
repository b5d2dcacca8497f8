/*
 * Runs one capsule draw. When the screen is built it wires the back button, plays the start sound
 * if sound is on, and starts the capsule animation. The draw itself waits for the animation's
 * finish callback. That callback asks the shared StampGrid for the next stamp and swaps the
 * running layout for the end layout, showing a miss or the won stamp. A won stamp is recorded in
 * StampGrid and AppPreferences. On each resume a hint bar asks for notification permission first,
 * then exact-alarm permission, and tapping it opens the matching settings screen.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.PermissionHelper;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.SoundPlayer;
import org.garvivo.android.doglinestamp.StampGrid;
import org.garvivo.android.doglinestamp.ui.view.GachaAnimImageView;
import org.garvivo.android.doglinestamp.util.AdBannerLoader;
import org.garvivo.android.doglinestamp.util.Analytics;

public class GachaActivity extends Activity {

    /**
     * Looks up ad_container in the current content view, so it must run after setContentView;
     * onCreate calls it after setupViews for that reason.
     */
    private void initAds() {
        LinearLayout ad = findViewById(R.id.ad_container);
        AdBannerLoader loader = new AdBannerLoader(this);
        loader.loadDefaultBanner();
        loader.attachTo(ad);
    }

    /**
     * Shown when the draw brings no new stamp, so the end layout carries only the miss message and
     * no stamp image.
     */
    private void showMissResult () {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.TextMsg)).setText(R.string.gacha_miss);
        findViewById(R.id.ImageGetStamp).setVisibility(View.GONE);
    }

    /**
     * Does the same layout switch as the miss case, but leaves ImageGetStamp visible. Its image
     * comes from STAMP_IMAGES, indexed first by the pick's category and then by its number.
     */
    private void showSuccessResult(StampGrid.Stamp pick) {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutGachaEnd).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.TextMsg)).setText(R.string.gacha_success);
        ((ImageView)findViewById(R.id.ImageGetStamp)).setImageResource(
                StampGrid.STAMP_IMAGES[pick.category][pick.number]);
    }

    private void setupViews() {
        setContentView(R.layout.activity_gacha);
        View btn = findViewById(R.id.ImageBack);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Plays the start sound as the screen opens; onFinish resets it once the animation ends.
        if (AppPreferences.getInstance().isSoundEnabled()) {
            SoundPlayer.getInstance().playGachaStart();
        }
        GachaAnimImageView view = findViewById(R.id.GachaAnimView);
        // Nothing is drawn until this listener fires, so the result is only decided and stored
        // after playCapsuleAnimation reports the animation has ended.
        view.setOnFinishListener(new GachaAnimImageView.OnFinishListener() {
            @Override
            public void onFinish() {
                boolean isSound = AppPreferences.getInstance().isSoundEnabled();
                if (isSound) {
                    SoundPlayer.getInstance().resetGachaStart(getApplicationContext());
                }
                // A null pick is a miss: the random value lost or drew a stamp already held, with
                // fewer than ten misses in a row before it, or no stamp is left. Nothing is
                // recorded.
                StampGrid.Stamp pick = StampGrid.getInstance().pickNextStamp();
                // ガチャが全部終わっているならpickがnullになっているはず
                if (pick == null) {
                    if (isSound) {
                        SoundPlayer.getInstance().playVoice(getApplicationContext());
                    }
                    // 全部終わっているのでなにもない。
                    showMissResult();
                }
                else {
                    if (isSound) {
                        SoundPlayer.getInstance().playVoice(getApplicationContext());
                    }
                    // The result screen is shown first. Marking the stamp then flips its grid cell
                    // and sets the new-creator flag for its whole category, not for the single
                    // stamp.
                    showSuccessResult(pick);
                    // GridにもPreferencesにも刻印する。
                    StampGrid.getInstance().setStamped(pick.category, pick.number, true);
                    AppPreferences.getInstance().setNewCreator(pick.category, true);
                }
            }
        });
        view.playCapsuleAnimation();

        // Checks in the same order as onResume: notification first, and alarms only when
        // notifications are already on. A tap therefore opens the settings for the message the
        // hint is showing. With both granted, a tap does nothing.
        findViewById(R.id.LayoutHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionHelper.isNotificationEnabled(getApplicationContext())) {
                    PermissionHelper.openNotificationSettings(getApplicationContext());
                    Analytics.getInstance().logClickEvent("permission", "notification");
                }
                else {
                    // アラームパーミッションチェック
                    if (!PermissionHelper.canScheduleAlarms(GachaActivity.this)) {
                        PermissionHelper.openAlarmSettings(getApplicationContext());
                        Analytics.getInstance().logClickEvent("permission", "alarm");
                    }
                }
            }
        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // setupViews sets the content view that initAds searches for ad_container, so this order
        // must stay.
        setupViews();
        initAds();
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onResume() {
        // Re-evaluated on every resume, so returning from a settings screen switches the hint to
        // the next missing permission or hides it.
        super.onResume();
        if (!PermissionHelper.isNotificationEnabled(getApplicationContext())) {
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            TextView msg = findViewById(R.id.text_hint);
            msg.setText(R.string.hint_notification);
            Analytics.getInstance().logViewEvent("permission_message", "notification");
        }
        else if (!PermissionHelper.canScheduleAlarms(this)) {
            findViewById(R.id.LayoutHint).setVisibility(View.VISIBLE);
            TextView msg = findViewById(R.id.text_hint);
            msg.setText(R.string.hint_alarm_schedule);
            Analytics.getInstance().logViewEvent("permission_message", "alarm");
        }
        else {
            findViewById(R.id.LayoutHint).setVisibility(View.GONE);
        }
    }
}
