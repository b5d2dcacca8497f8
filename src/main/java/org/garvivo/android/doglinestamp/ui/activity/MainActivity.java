/*
 * Drives the main stamp-grid screen on top of StampBaseActivity. Through the shared AppPreferences
 * and StampGrid singletons it keeps a gacha star balance and a one-time free draw. startGacha
 * spends a star or the free draw and then opens GachaActivity. When no stars are left and three
 * hours have passed since the last reward, a rewarded video can be loaded instead; watching it
 * resets the balance to five stars. Launch actions from local pushes can grant bonus stamps, show
 * season or upgrade dialogs, or start a draw. onPause schedules a gacha alarm and onResume cancels
 * it.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.LocalPushScheduler;
import org.garvivo.android.doglinestamp.PermissionHelper;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.SoundPlayer;
import org.garvivo.android.doglinestamp.StampGrid;
import org.garvivo.android.doglinestamp.StampShareHelper;
import org.garvivo.android.doglinestamp.UpgradeDialogHelper;
import org.garvivo.android.doglinestamp.util.AdViewHelper;
import org.garvivo.android.doglinestamp.util.Analytics;
import org.garvivo.android.doglinestamp.util.CustomDialog;
import org.garvivo.android.doglinestamp.util.RewardedAdManager;
import org.garvivo.android.doglinestamp.util.ThreadHelper;

public class MainActivity extends StampBaseActivity {
    /**
     * Called from both onCreate and onNewIntent, so each push action is handled whether the
     * activity is new or already running, but not again when it is recreated. An unknown or null
     * action does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // TextUtils.equals accepts a null action. This branch only logs where the launch came
            // from.
            if (TextUtils.equals(action, "action_launch_from_gacha_notification")) {
                // ガチャ通知から起動された場合
                Analytics.getInstance().logViewEvent("from_launch", "local_push_fullstar");
            }
            else if ("action_upgrade_notify".equals(action)) {
                Analytics.getInstance().logViewEvent("from_launch", "upgrade_notification");
                UpgradeDialogHelper.showUpgradeDialog(this);
            }
            else if (TextUtils.equals(action, "action_launch_from_gacha_try_now")) {
                // Runs startGacha after 700 ms, so it spends a star or the free draw exactly as a
                // tap on the gacha button would. With no stars and no free draw it shows the
                // not-enough dialog.
                ThreadHelper.postDelayed(new ThreadHelper.DelayedTask() {
                    @Override
                    public void run() {
                        startGacha();
                    }
                }, 700);
            }
            // ボーナスのdialog
            else if ("action_local_push_bouns".equals(action)) {
                // The extra defaults to true, so a bonus intent without it grants only one stamp.
                boolean isSingle = intent.getBooleanExtra("extra_key_is_single", true);
                grantStamps(isSingle);
            }
            // クリスマスのコンテンツ
            else if ("action_local_push_christmas".equals(action)) {
                showSeasonDialog(R.string.dialog_season_christmas_title);
            }
            // 年越しのコンテンツ
            else if ("action_local_push_newyeareve".equals(action)) {
                showSeasonDialog(R.string.dialog_season_newyeareve_title);
            }
            // お正月のコンテンツ
            else if ("action_local_push_newyear".equals(action)) {
                showSeasonDialog(R.string.dialog_season_newyear_title);
            }
        }
    }

    /**
     * Called when the rewarded ad has loaded. It swaps the disabled background set by
     * showRewardDisabled for the active selector and shows the button text.
     */
    private void showRewardReady() {
        findViewById(R.id.TextRewardVideoText).setVisibility(View.VISIBLE);
        findViewById(R.id.ButtonRewardVideo).setBackgroundResource(R.drawable.btn_video_reward_selector);
    }

    /**
     * Both branches act only when the bonus list has exactly four entries. The single case marks
     * just entry 0, and the other case marks all four. Each marked stamp also sets its category's
     * new-creator flag before the dialog opens. A null list, or one of another size, marks nothing
     * and shows no dialog.
     */
    private void grantStamps(boolean isSingle) {
        List<StampGrid.Stamp> l = LocalPushScheduler.getBonusStamps();
        if (isSingle) {
            // 1個だけ種付け
            if (l != null && l.size() == 4) {
                StampGrid.Stamp s = l.get(0);
                StampGrid.getInstance().setStamped(s.category, s.number, true);
                AppPreferences.getInstance().setNewCreator(s.category, true);
                showBonusDialog(l, isSingle);
            }
        }
        else {
            // 4個種付け
            if (l != null && l.size() == 4) {
                for (int i = 0; i < 4; i++) {
                    StampGrid.Stamp s = l.get(i);
                    StampGrid.getInstance().setStamped(s.category, s.number, true);
                    AppPreferences.getInstance().setNewCreator(s.category, true);
                }
                showBonusDialog(l, isSingle);
            }
        }
        //第一ガチャは無料です
        AppPreferences.getInstance().setFirstGacha(true);
        findViewById(R.id.ImageFreePop).setVisibility(View.VISIBLE);
    }

    /**
     * True only when the balance is exactly 0 and more than 10,800,000 ms (3 h) lie between now
     * and the last reward time. Math.abs counts a stored time in the future by its distance too.
     * For example, 0 stars and a reward 4 h ago gives 14,400,000 > 10,800,000, so it is true. A
     * negative balance gives false.
     */
    private boolean isRewardAvailable() {
        // リワードの条件
        // ガチャ不足
        // 3時間経過
        if (AppPreferences.getInstance().getGameGachaStar() == 0 && Math.abs(System.currentTimeMillis() - AppPreferences.getInstance().getLastRewardVideoTime()) > 1000L * 60L * 60L * 3L) {
            return true;
        }
        return false;
    }

    /**
     * Only launches GachaActivity; paying with a star or the free draw is left to startGacha.
     */
    private void openGacha() {
        Intent open = new Intent(getApplicationContext(), GachaActivity.class);
        startActivity(open);
    }

    /**
     * Takes one star before opening the gacha screen, or none for the free first gacha; with 0 or
     * fewer stars and no free gacha it shows the not-enough dialog and takes nothing. For example,
     * 3 stars become 2, then the stored value and display are updated.
     */
    private void startGacha() {
        int gameStar = AppPreferences.getInstance().getGameGachaStar();
        // The free first gacha is used up here, whether or not a star is left.
        boolean isFree = AppPreferences.getInstance().isFirstGacha();
        if (gameStar <= 0 && !isFree) {
            showNotEnoughStarDialog();
        }
        else {
            if (isFree) {
                AppPreferences.getInstance().setFirstGacha(false);
                findViewById(R.id.ImageFreePop).setVisibility(View.GONE);
            }
            else {
                AppPreferences.getInstance().setGameGachaStar(gameStar - 1);
                updateStars(gameStar - 1);
            }

            // SE再生
            final boolean isSound = AppPreferences.getInstance().isSoundEnabled();
            if (isSound) {
                SoundPlayer.getInstance().playGachaStart();
            }
            openGacha();
        }
    }

    /**
     * The four-stamp layout reads indexes 0 to 3, so callers must pass at least four stamps;
     * grantStamps only calls this with exactly four. The status is read once, and the same value
     * picks the title and is logged.
     */
    private void showBonusDialog(List<StampGrid.Stamp> stamps, boolean isSingle) {
        int localPushStatus = AppPreferences.getInstance().getLocalPushStatus();
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout;
        if (isSingle) {
            layout = inflater.inflate(R.layout.dialog_1bouns_stamp, null);
            ((ImageView)layout.findViewById(R.id.ImageStamp01)).setImageResource(getDrawableIdOfStamp(stamps.get(0)));
        }
        else {
            layout = inflater.inflate(R.layout.dialog_4bouns_stamp, null);
            ((ImageView)layout.findViewById(R.id.ImageStamp01)).setImageResource(getDrawableIdOfStamp(stamps.get(0)));
            ((ImageView)layout.findViewById(R.id.ImageStamp02)).setImageResource(getDrawableIdOfStamp(stamps.get(1)));
            ((ImageView)layout.findViewById(R.id.ImageStamp03)).setImageResource(getDrawableIdOfStamp(stamps.get(2)));
            ((ImageView)layout.findViewById(R.id.ImageStamp04)).setImageResource(getDrawableIdOfStamp(stamps.get(3)));
        }
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(layout);
        ((TextView)layout.findViewById(R.id.TextBonusTitle)).setText(localPushStatus == 1 ? R.string.dialog_bouns_1day_title : R.string.dialog_bouns_title);
        layout.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        // startGacha runs before the dialog is cancelled, so the draw is charged even while the
        // dialog is still closing.
        layout.findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGacha();
                dialog.cancel();
            }
        });
        // Outside taps do not dismiss the dialog; only its two buttons close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // ログ送出
        LocalPushScheduler.logLocalPushDialog(localPushStatus);
    }

    // Gachaボタンの表示状態切替
    private void showGachaButton() {
        findViewById(R.id.LayoutGacha).setVisibility(View.VISIBLE);
        findViewById(R.id.LayoutRewardViedeo).setVisibility(View.GONE);
    }

    // ガチャを引くのにガチャ券が足りないダイアログを表示する。
    private void showNotEnoughStarDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final CustomDialog dialog = new CustomDialog(this);
        // From API 23 (M) on, the dialog offers only a close button. Below it, a second button
        // opens SettingActivity after closing the dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // M以上は押す必要なし
            View layout = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setContent(layout);
            ((TextView) layout.findViewById(R.id.TextMessage)).setText(R.string.gacha_not_enough_star_for_m);
            Button button = layout.findViewById(R.id.ButtonPositive);
            button.setText(R.string.close);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        else {
            // Mより前は押せるようにする。
            View layout = inflater.inflate(R.layout.dialog_message_2button, null);
            dialog.setContent(layout);
            ((TextView) layout.findViewById(R.id.TextMessage)).setText(R.string.gacha_not_enough_star);
            Button button = layout.findViewById(R.id.ButtonPositive);
            button.setText(R.string.gacha_notification_setting_on);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    Intent open = new Intent(getApplicationContext(), SettingActivity.class);
                    startActivity(open);
                }
            });
            button = layout.findViewById(R.id.ButtonNegative);
            button.setText(R.string.gacha_notification_setting_off);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
        dialog.show();
    }

    /**
     * Here category is the grid row and col the tapped column. The dialog shows the tapped stamp
     * and lets the user page left and right through the unused stamps of that row. Its gacha
     * button spends a draw through startGacha.
     */
    private void showCannotUseStampDialog(final int category, final int col) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.dialog_cannot_use_stamp, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(layout);
        ((TextView)layout.findViewById(R.id.TextMessage)).setText(R.string.protect_stamp_message);
        Button button = layout.findViewById(R.id.ButtonPositive);
        button.setText(R.string.try_gacha);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGacha();
                dialog.cancel();
            }
        });
        button = layout.findViewById(R.id.ButtonNegative);
        button.setText(R.string.cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        final ImageView imageView = layout.findViewById(R.id.ImageIcon);
        imageView.setImageBitmap(loadStampBitmap(category, col));

        // この行に未使用スタンプが何種類あるのかのリストを得る
        final List<Integer> nums = StampGrid.getInstance().listUnusedInRow(category);
        // Both arrow listeners share the current index through the image view's tag, and nums and
        // count are captured once when the dialog is built.
        final int count = nums.size();
        // 押されたやつが今何番目なのかのidx
        int pos = nums.indexOf(col);
        imageView.setTag(pos);
        final Button leftButton = layout.findViewById(R.id.ButtonScrollLeft);
        final Button rightButton = layout.findViewById(R.id.ButtonScrollRight);

        // The arrow rule repeated in both listeners: left is visible only when pos > 0, right only
        // when pos < count - 1. With one unused stamp, both stay hidden.
        if (pos > 0) {
            leftButton.setVisibility(View.VISIBLE);
        }
        else {
            leftButton.setVisibility(View.INVISIBLE);
        }
        if (pos < count - 1) {
            rightButton.setVisibility(View.VISIBLE);
        }
        else {
            rightButton.setVisibility(View.INVISIBLE);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer)imageView.getTag() - 1;
                imageView.setTag(pos);
                imageView.setImageBitmap(loadStampBitmap(category, nums.get(pos)));

                if (pos > 0) {
                    leftButton.setVisibility(View.VISIBLE);
                }
                else {
                    leftButton.setVisibility(View.INVISIBLE);
                }
                if (pos < count - 1) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                else {
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer)imageView.getTag() + 1;
                imageView.setTag(pos);
                imageView.setImageBitmap(loadStampBitmap(category, nums.get(pos)));

                if (pos > 0) {
                    leftButton.setVisibility(View.VISIBLE);
                }
                else {
                    leftButton.setVisibility(View.INVISIBLE);
                }
                if (pos < count - 1) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                else {
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 広告を表示する。
        new AdViewHelper(this).loadBannerInto(layout);

        // The view event is logged only after show, once per dialog opening.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Analytics.getInstance().logViewEvent("dialog", "can_not_use_stamp");
    }

    /**
     * Called on every resume. When a reward is due it shows the reward layout as disabled at once,
     * then enables it on load or falls back to the gacha button on failure. Otherwise the gacha
     * button shows right away.
     */
    private void loadRewardVideo() {
        if (isRewardAvailable()) {
            showRewardDisabled();
            RewardedAdManager.AdLoadListener listener = new RewardedAdManager.AdLoadListener() {
                @Override
                public void onAdLoaded() {
                    showRewardReady();
                }

                @Override
                public void onAdFailed() {
                    showGachaButton();
                }
            };
            RewardedAdManager.getInstance().load(this, listener);
        }
        else {
            showGachaButton();
        }
    }

    /**
     * The disabled background stays until onAdLoaded swaps in the active selector through
     * showRewardReady.
     */
    private void showRewardDisabled() {
        findViewById(R.id.LayoutGacha).setVisibility(View.GONE);
        findViewById(R.id.LayoutRewardViedeo).setVisibility(View.VISIBLE);
        // 無効にしておく
        findViewById(R.id.ButtonRewardVideo).setBackgroundResource(R.drawable.btn_reward_disable);
    }

    /**
     * The unlock flag is set in the earned-reward callback and cleared here before the dialog is
     * built. The message therefore appears once, on the first resume after the reward.
     */
    private void showRewardedMessage() {
        if (RewardedAdManager.getInstance().isUnlocked()) {
            RewardedAdManager.getInstance().resetUnlock();
            LayoutInflater inflater = LayoutInflater.from(this);
            final CustomDialog dialog = new CustomDialog(this);
            View layout = inflater.inflate(R.layout.dialog_message_1button, null);
            dialog.setContent(layout);
            ((TextView) layout.findViewById(R.id.TextMessage)).setText(R.string.reward_rewarded_meesage);
            Button button = layout.findViewById(R.id.ButtonPositive);
            button.setText(R.string.close);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    // 季節イベントのダイアログ
    private void showSeasonDialog(int titleRes) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_season_stamp, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(layout);
        ((TextView)layout.findViewById(R.id.TextMessage)).setText(titleRes);
        layout.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        layout.findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGacha();
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        LocalPushScheduler.logSeasonDialog();
    }

    /**
     * Reloads the screen's banner ad after the base class shows its update dialog.
     */
    @Override
    protected void showUpdateDialog() {
        super.showUpdateDialog();
        // 広告を更新する
        new AdViewHelper(this).loadBanner();
    }

    @Override
    protected void onContentSlotClicked(int row) {
        // コンテンツセルをクリック
        if (StampGrid.getInstance().getHistoryAt(row) != null) {
            StampShareHelper.showSendIconDialog(this, StampGrid.getInstance().getHistory(), row, false);
        }
    }

    /**
     * Here row is the stamp category. A stamped cell opens the send dialog at that stamp's
     * position among the row's stamped stamps, so paging covers only stamped ones. An unstamped
     * cell opens the cannot-use dialog instead.
     */
    @Override
    protected void onStampClicked(int row, int col) {
        if (hasStamp(row, col)) {
            // スタンプが押されているので送信ダイアログを出せる。
            List<StampGrid.Stamp> l = StampGrid.getInstance().listStampedInRow(row);
            int pos = StampGrid.indexOfStamp(l, row, col);
            StampShareHelper.showSendIconDialog(this, l, pos, false);
        }
        else {
            // 種付けをクリックしたので種付けを保護する旨とガチャを引けるようにする。
            showCannotUseStampDialog(row, col);
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window is created with this theme.
        setTheme(android.R.style.Theme_NoTitleBar);

		super.onCreate(savedInstanceState);
		setupViews();
        loadAd();
        showReviewPrompt();
        showUpdateDialog();

        // インテントの情報取得
        // A recreated activity (rotation, restored state) does not run its push action again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }

        // Asks for the notification permission on every creation.
        PermissionHelper.requestNotificationPermission(this);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not replace getIntent, so the new intent is handled directly from the
        // parameter.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        // アラーム設定
        if (AppPreferences.getInstance().isGachaNotificationEnabled()) {
            // onResume cancels this alarm again, so it only waits while the app is away.
            StampShareHelper.scheduleGachaAlarmDelayed(getApplicationContext());
        }
        super.onPause();
    }

    @Override
	protected void onResume() {
        // Undoes the alarm scheduled in onPause while the screen is in front, but only while gacha
        // notifications are enabled.
        if (AppPreferences.getInstance().isGachaNotificationEnabled()) {
            StampShareHelper.cancelGachaAlarm(getApplicationContext());
        }
		super.onResume();
        // The reward state is rebuilt first, then any pending reward message is shown.
        loadRewardVideo();
        showRewardedMessage();
        // While the first-click flag is set, the release info, the new badge and the status-bar
        // style background show. The clock button handler clears the flag, so the next resume uses
        // the plain style. In both cases the button itself stays visible.
        if (AppPreferences.getInstance().isFirstClockButtonClick()) {
            findViewById(R.id.LayoutClockReleaseInfo).setVisibility(View.VISIBLE);
            findViewById(R.id.LayoutClockButton).setVisibility(View.VISIBLE);
            findViewById(R.id.LayoutClockButton).setBackgroundResource(R.drawable.bg_stamp_statusbar_flat_selector);
            findViewById(R.id.ImageClockeNew).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.LayoutClockReleaseInfo).setVisibility(View.GONE);
            findViewById(R.id.LayoutClockButton).setVisibility(View.VISIBLE);
            findViewById(R.id.LayoutClockButton).setBackgroundResource(R.drawable.bg_stamp_flat_selector);
            findViewById(R.id.ImageClockeNew).setVisibility(View.GONE);
        }
	}



    /**
     * activity_main is set as the content view before super.setupViews runs, so the base setup
     * works on that layout.
     */
    @Override
    protected void setupViews() {
        setContentView(R.layout.activity_main);
        super.setupViews();

        View v = findViewById(R.id.ButtonGacha);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGacha();
                // 最初のガチャを引いていればポップアップを削除する。
                View popup = findViewById(R.id.ImageFreePop);
                if (popup.getVisibility() == View.VISIBLE) {
                    popup.setVisibility(View.GONE);
                    // startGacha already clears the free-first flag and hides the popup when it
                    // uses the free draw, so the popup is normally gone by now.
                    AppPreferences.getInstance().setFirstGacha(false);
                }
            }
        });

        // リワード動画を見るボタンを押下
        findViewById(R.id.ButtonRewardVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an earned reward the balance is set to exactly 5, not added to. The reward
                // time is stored, which restarts the three-hour wait in isRewardAvailable. The
                // unlock flag read by showRewardedMessage is also set.
                RewardedAdManager.getInstance().show(MainActivity.this, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        RewardedAdManager.getInstance().setUnlocked();
                        AppPreferences.getInstance().setGameGachaStar(5);
                        AppPreferences.getInstance().setLastRewardVideoTime(System.currentTimeMillis());
                    }
                });
            }
        });
        // 最初のガチャが無料ならポップアップを表示する。
        if (AppPreferences.getInstance().isFirstGacha()) {
            findViewById(R.id.ImageFreePop).setVisibility(View.VISIBLE);
        }

        // This link opens ClockActivity but keeps the first-click flag, so the release info still
        // shows on the next resume.
        findViewById(R.id.TextClockReleaseInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open = new Intent(MainActivity.this, ClockActivity.class);
                startActivity(open);
            }
        });

        findViewById(R.id.LayoutClockButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the first-click flag before opening ClockActivity, so onResume switches
                // the clock button to its plain style.
                AppPreferences.getInstance().setFirstClockButtonClick(false);
                Intent open = new Intent(MainActivity.this, ClockActivity.class);
                startActivity(open);
            }
        });
    }
}
