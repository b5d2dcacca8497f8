/*
 * Lets the user choose the face shown by the clock home-screen widget from a grid of 30 cells, and
 * unlock locked faces by watching rewarded ads. The shared state is the clock type stored in
 * AppPreferences: the preview, the red highlight and the widget all read it. It is also the index
 * into itemLayouts and StampManager.layouts. onCreate loads the unlocked flags and builds the
 * views. onResume redraws the preview and highlight. onPause pushes the current type to any placed
 * widgets. A reward counter from StampManager limits unlocks and is lowered by one after each
 * earned reward.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.List;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.StampManager;
import org.garvivo.android.doglinestamp.provider.ClockWidgetProvider2_2;
import org.garvivo.android.doglinestamp.util.AdUtils;
import org.garvivo.android.doglinestamp.util.AdViewHelper;
import org.garvivo.android.doglinestamp.util.ArtsPinAppWidgetUtils;
import org.garvivo.android.doglinestamp.util.CustomDialog;
import org.garvivo.android.doglinestamp.util.RewardedAdManager;

public class ClockActivity extends Activity {

    /**
     * Row i holds the container, face image and cover image ids of cell i, in that column order,
     * and i is the same index as the clock type. setupItems reads the columns by position, so
     * reordering them breaks the wiring.
     */
    private static final int[][] itemViewIds = {
            {R.id.LayoutItem001, R.id.ImageItem001, R.id.ImageCover001},
            {R.id.LayoutItem002, R.id.ImageItem002, R.id.ImageCover002},
            {R.id.LayoutItem003, R.id.ImageItem003, R.id.ImageCover003},
            {R.id.LayoutItem004, R.id.ImageItem004, R.id.ImageCover004},
            {R.id.LayoutItem005, R.id.ImageItem005, R.id.ImageCover005},
            {R.id.LayoutItem006, R.id.ImageItem006, R.id.ImageCover006},
            {R.id.LayoutItem007, R.id.ImageItem007, R.id.ImageCover007},
            {R.id.LayoutItem008, R.id.ImageItem008, R.id.ImageCover008},
            {R.id.LayoutItem009, R.id.ImageItem009, R.id.ImageCover009},
            {R.id.LayoutItem010, R.id.ImageItem010, R.id.ImageCover010},
            {R.id.LayoutItem011, R.id.ImageItem011, R.id.ImageCover011},
            {R.id.LayoutItem012, R.id.ImageItem012, R.id.ImageCover012},
            {R.id.LayoutItem013, R.id.ImageItem013, R.id.ImageCover013},
            {R.id.LayoutItem014, R.id.ImageItem014, R.id.ImageCover014},
            {R.id.LayoutItem015, R.id.ImageItem015, R.id.ImageCover015},
            {R.id.LayoutItem016, R.id.ImageItem016, R.id.ImageCover016},
            {R.id.LayoutItem017, R.id.ImageItem017, R.id.ImageCover017},
            {R.id.LayoutItem018, R.id.ImageItem018, R.id.ImageCover018},
            {R.id.LayoutItem019, R.id.ImageItem019, R.id.ImageCover019},
            {R.id.LayoutItem020, R.id.ImageItem020, R.id.ImageCover020},
            {R.id.LayoutItem021, R.id.ImageItem021, R.id.ImageCover021},
            {R.id.LayoutItem022, R.id.ImageItem022, R.id.ImageCover022},
            {R.id.LayoutItem023, R.id.ImageItem023, R.id.ImageCover023},
            {R.id.LayoutItem024, R.id.ImageItem024, R.id.ImageCover024},
            {R.id.LayoutItem025, R.id.ImageItem025, R.id.ImageCover025},
            {R.id.LayoutItem026, R.id.ImageItem026, R.id.ImageCover026},
            {R.id.LayoutItem027, R.id.ImageItem027, R.id.ImageCover027},
            {R.id.LayoutItem028, R.id.ImageItem028, R.id.ImageCover028},
            {R.id.LayoutItem029, R.id.ImageItem029, R.id.ImageCover029},
            {R.id.LayoutItem030, R.id.ImageItem030, R.id.ImageCover030},
    };

    public ClockActivity() {
        super();
    }

    private void showBanner() {
        AdViewHelper adViewHelper = new AdViewHelper(this);
        adViewHelper.loadBanner();
    }

    /**
     * Both fields are set in initViews; the dialogs and refreshPreview use them, so they must not
     * run before initViews.
     */
    private LinearLayout previewLayout = null;
    private LayoutInflater inflater = null;

    /**
     * Paints the cell of the stored type red. A stored type outside 0 to 29 would throw an
     * ArrayIndexOutOfBoundsException here.
     */
    private void highlightSelectedItem() {
        int type = AppPreferences.getInstance().getClockType();
        itemLayouts[type].setBackgroundColor(Color.RED);
    }

    /**
     * True only when the launcher holds at least one widget id for ClockWidgetProvider2_2.
     */
    private boolean hasWidgetInstalled(Context context) {
        ComponentName componentName = new ComponentName(context, ClockWidgetProvider2_2.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        return (appWidgetIds != null && appWidgetIds.length > 0);
    }

    /**
     * Uses the stored type as the cell index, so it clears the right cell only when called before
     * the type is changed.
     */
    private void clearSelectedItem() {
        int type = AppPreferences.getInstance().getClockType();
        itemLayouts[type].setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The application context is used, and the update is skipped when no widget has been placed.
     */
    private void refreshWidget() {
        if (hasWidgetInstalled(getApplicationContext())) {
            ClockWidgetProvider2_2.refreshWidget(getApplicationContext());
        }
    }

    /**
     * Filled by setupItems, one entry per row of itemViewIds; other code reads the cover as each
     * container's child at index 1.
     */
    private final FrameLayout[] itemLayouts = new FrameLayout[30];

    /**
     * Each cell is one fifth of the screen width after removing the outer padding. For example,
     * 1080 px wide with 2 dp at density 3 gives a padding of 6 px and a size of (1080 - 12) / 5 =
     * 213 px. One LayoutParams object is set on all 60 image views.
     */
    private void setupItems() {
        int padding = AdUtils.dpToPx(getApplicationContext(), 2f);
        int size = (AdUtils.getScreenWidth(this) - padding * 2) / 5;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);

        ImageView itemImage;
        ImageView coverImage;
        for (int i = 0, len = itemViewIds.length; i < len; i++) {
            itemImage = findViewById(itemViewIds[i][1]);
            coverImage = findViewById(itemViewIds[i][2]);
            itemImage.setPadding(padding, padding, padding, padding);
            itemImage.setLayoutParams(params);
            coverImage.setPadding(padding, padding, padding, padding);
            coverImage.setLayoutParams(params);

            // The cover shows only on faces that are still locked.
            if (StampManager.getInstance().isEnabled(i)) {
                coverImage.setVisibility(View.GONE);
            } else {
                coverImage.setVisibility(View.VISIBLE);
            }
            itemLayouts[i] = findViewById(itemViewIds[i][0]);
            // The tag holds the cell index, so the shared listener code can tell which cell was
            // tapped.
            itemLayouts[i].setTag(i);

            itemLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tag = (int) v.getTag();
                    if (StampManager.getInstance().isEnabled(tag)) {
                        // 使用可能な場合はその時計に切り替え
                        clearSelectedItem();
                        // The old highlight must be cleared before the new type is saved, because
                        // clearSelectedItem finds its cell through the stored type; in the other
                        // order the previous cell would stay red.
                        AppPreferences.getInstance().setClockType(tag);
                        refreshPreview();
                        highlightSelectedItem();
                    } else {
                        // 未使用の場合，リワード入手
                        showLockedItemDialog(tag);
                    }
                }
            });
        }
    }

    /**
     * setContentView must come first, since every findViewById below, including those in
     * setupItems, reads the inflated layout.
     */
    private void initViews() {
        setContentView(R.layout.activity_clock);

        inflater = LayoutInflater.from(this);

        previewLayout = findViewById(R.id.LayoutClockPreview);

        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ButtonAlarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtils.openAlarm(ClockActivity.this);
            }
        });
        findViewById(R.id.ButtonInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });
        findViewById(R.id.TextSetWidget).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Where pinning is not supported, only a failure message is shown and no widget is
                // added.
                if (ArtsPinAppWidgetUtils.isPinSupported()) {
                    ArtsPinAppWidgetUtils.requestPinWidget(getApplicationContext(), ClockWidgetProvider2_2.class);
                } else {
                    ArtsPinAppWidgetUtils.showPinFailedMessage(getApplicationContext());
                }
            }
        });

        setupRewardButton();

        setupItems();
    }

    /**
     * The button starts disabled with its preparing text and is enabled only once a rewarded ad
     * has loaded. If the ad fails to load it stays in that state. The remaining count is read once
     * here and captured by the callbacks. After a reward, the closing of the reward dialog calls
     * this method again to show the new count. For example, with 3 left an earned reward stores 2,
     * and the rebuilt button then shows 2.
     */
    private void setupRewardButton() {
        // リワードのボタンの状態設定
        final TextView btn = findViewById(R.id.TextRewardVideo);
        btn.setText(R.string.clock_activity_reward_dialog_prepare_button);
        btn.setBackgroundColor(Color.parseColor("#333333"));
        btn.setClickable(false);
        btn.setEnabled(false);
        final int remaining = StampManager.getRemainingRewards();
        if (remaining > 0) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RewardedAdManager.getInstance().show(ClockActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem item) {
                            int pick = StampManager.getInstance().pickRandomIndex();
                            // A pick of -1 means no face is left, so no face is unlocked and no
                            // reward is counted.
                            if (pick != -1) {
                                // 見つかった時だけ報酬獲得
                                StampManager.getInstance().setEnabled(pick, true);
                                // Hides the cover, the container's second child, right away, so
                                // the cell looks unlocked without rebuilding the grid.
                                itemLayouts[pick].getChildAt(1).setVisibility(View.GONE);
                                showRewardDialog(pick);
                                // Counts down from the captured value rather than re-reading the
                                // stored one.
                                StampManager.setRemainingRewards(remaining - 1);
                            }
                        }
                    });
                }
            });

            RewardedAdManager.AdLoadListener loadListener = new RewardedAdManager.AdLoadListener() {
                @Override
                public void onAdLoaded() {
                    String text = String.format(getString(R.string.clock_activity_reward_random_button), remaining);
                    btn.setText(text);
                    btn.setBackgroundResource(R.drawable.bg_button_flat_selector);
                    btn.setClickable(true);
                    btn.setEnabled(true);
                }
                @Override
                public void onAdFailed() {
                }
            };
            // The listener reacts only to this load; a failure leaves the button disabled.
            RewardedAdManager.getInstance().load(this, loadListener);
        } else {
            // 残数0のため広告をロードしない
            btn.setText(String.format(getString(R.string.clock_activity_reward_random_button), remaining));
            btn.setBackgroundColor(Color.parseColor("#333333"));
            btn.setClickable(false);
            btn.setEnabled(false);
        }
    }

    /**
     * tag is a clock index into StampManager.layouts. Touches outside are ignored, so the close
     * button, which also rebuilds the reward button, is the only way out.
     */
    private void showRewardDialog(final int tag) {
        View contentView = inflater.inflate(R.layout.dialog_earned_reward_clock, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(contentView);

        Button btn = contentView.findViewById(R.id.ButtonClose);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // リワードボタンの表示を更新する
                setupRewardButton();
                dialog.cancel();
            }
        });

        // 獲得した時計のプレビュー表示
        LinearLayout stampLayout = contentView.findViewById(R.id.LayoutClockPreview);
        stampLayout.addView(inflater.inflate(StampManager.layouts[tag], null));

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Shows the info text in a one-button dialog that only closes it.
     */
    private void showInfoDialog() {
        View contentView = inflater.inflate(R.layout.dialog_message_1button, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(contentView);

        ((TextView) contentView.findViewById(R.id.TextMessage)).setText(R.string.clock_activity_info);

        Button okButton = contentView.findViewById(R.id.ButtonPositive);
        okButton.setText(R.string.close);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    /**
     * Shows a locked face and lets the user browse the list from getAvailableIndices with left and
     * right arrows, then unlock whichever face is showing by watching an ad. The position in that
     * list is kept as the preview layout's tag, which the arrow listeners and the reward callback
     * share. For example, with a list of [4, 9, 17] and face 9 tapped, the position is 1 and both
     * arrows show. One tap right shows face 17 and hides the right arrow.
     */
    private void showLockedItemDialog(final int tag) {
        View contentView = this.inflater.inflate(R.layout.dialog_cannot_use_clock_reward, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(contentView);

        // ダイアログの閉じるボタン
        contentView.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        final LinearLayout layout = contentView.findViewById(R.id.LayoutClockPreview);
        layout.addView(this.inflater.inflate(StampManager.layouts[tag], null));
        // The list is fetched once, so every arrow step and the reward use this same snapshot.
        final List<Integer> available = StampManager.getInstance().getAvailableIndices();
        int size = available.size();
        int current = available.indexOf(tag);
        layout.setTag(current);

        // 広告のロード
        final TextView rewardButton = contentView.findViewById(R.id.TextRewardVideo);
        final int remaining = StampManager.getRemainingRewards();
        if (remaining > 0) {
            rewardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RewardedAdManager.getInstance().show(ClockActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem item) {

                            // The reward goes to the face showing now, which may differ from the
                            // one first tapped.
                            int current = (int) layout.getTag();
                            int itemId = available.get(current);
                            StampManager.getInstance().setEnabled(itemId, true);

                            // The reward dialog opens on top, and then this dialog is closed.
                            itemLayouts[itemId].getChildAt(1).setVisibility(View.GONE);
                            showRewardDialog(itemId);
                            StampManager.setRemainingRewards(remaining - 1);
                            dialog.cancel();
                        }
                    });
                }
            });

            RewardedAdManager.AdLoadListener loadListener = new RewardedAdManager.AdLoadListener() {
                @Override
                public void onAdLoaded() {
                    String text = String.format(getString(R.string.clock_activity_reward_dialog_button), remaining);
                    rewardButton.setText(text);
                    rewardButton.setBackgroundResource(R.drawable.bg_button_flat_selector);
                    rewardButton.setClickable(true);
                    rewardButton.setEnabled(true);
                }
                @Override
                public void onAdFailed() {
                }
            };
            // This loads its own ad for the dialog's button, separate from the load made for the
            // main screen's button.
            RewardedAdManager.getInstance().load(this, loadListener);
        } else {
            // 残数0のため広告をロードしない
            rewardButton.setText(String.format(getString(R.string.clock_activity_reward_dialog_button), remaining));
        }

        // スクロールボタンの処理
        final Button scrollLeft = contentView.findViewById(R.id.ButtonScrollLeft);
        final Button scrollRight = contentView.findViewById(R.id.ButtonScrollRight);

        // 初回時
        if (current > 0) {
            scrollLeft.setVisibility(View.VISIBLE);
        } else {
            scrollLeft.setVisibility(View.INVISIBLE);
        }
        // The right arrow hides on the last position; with a single entry both arrows are hidden.
        if (current < size - 1) {
            scrollRight.setVisibility(View.VISIBLE);
        } else {
            scrollRight.setVisibility(View.INVISIBLE);
        }

        // The left arrow is visible only when the position is above 0, so prev never drops below 0
        // here.
        scrollLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = (int) layout.getTag();
                int prev = current - 1;
                layout.setTag(prev);
                layout.removeAllViews();
                layout.addView(inflater.inflate(StampManager.layouts[available.get(prev)], null));
                if (prev > 0) {
                    scrollLeft.setVisibility(View.VISIBLE);
                } else {
                    scrollLeft.setVisibility(View.INVISIBLE);
                }
                if (prev < size - 1) {
                    scrollRight.setVisibility(View.VISIBLE);
                } else {
                    scrollRight.setVisibility(View.INVISIBLE);
                }
            }
        });
        // The right arrow is visible only below the last position, so next stays inside the list.
        scrollRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = (int) layout.getTag();
                int next = current + 1;
                layout.setTag(next);
                layout.removeAllViews();
                layout.addView(inflater.inflate(StampManager.layouts[available.get(next)], null));
                if (next > 0) {
                    scrollLeft.setVisibility(View.VISIBLE);
                } else {
                    scrollLeft.setVisibility(View.INVISIBLE);
                }
                if (next < size - 1) {
                    scrollRight.setVisibility(View.VISIBLE);
                } else {
                    scrollRight.setVisibility(View.INVISIBLE);
                }
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Replaces the preview with a fresh inflation of the stored type's layout, so repeated calls
     * never stack views.
     */
    private void refreshPreview() {
        // 更新
        int type = AppPreferences.getInstance().getClockType();
        previewLayout.removeAllViews();
        previewLayout.addView(inflater.inflate(StampManager.layouts[type], null));
    }

    private void refreshState() {
        refreshPreview();
        highlightSelectedItem();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdUtils.setStatusBarColor(this, R.color.stamp_statusbar_color);

        // The unlocked flags must be loaded before initViews, because setupItems and the cell
        // listeners read them.
        StampManager.getInstance().loadEnabled();

        initViews();
        showBanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The selection reaches the widget when the user leaves this screen, not on every tap.
        refreshWidget();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, so the preview and highlight
        // follow the stored type.
        refreshState();
    }
}
