/*
 * Base screen for the stamp pages. It runs a row of 32 header tabs, where page 0 is the history
 * and pages 1–31 map to creators 0–30, above a 12-slot content grid. The selected page is saved in
 * AppPreferences, and taps are sent either to subclass hooks or to confirmation dialogs that leave
 * the app. setupHeaderViews must run before onResume, because selectHeader and deselectHeader rely
 * on the cached title views and the gray filter. On each resume the screen regrays every tab,
 * reselects the saved page, shows any newly recovered stamps, refreshes NEW badges, fills the
 * grid, recomputes the stars from elapsed time and repaints the completion panel.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.StampGrid;
import org.garvivo.android.doglinestamp.StampGrid.Stamp;
import org.garvivo.android.doglinestamp.util.ActivityHelper;
import org.garvivo.android.doglinestamp.util.AdUtils;
import org.garvivo.android.doglinestamp.util.Analytics;
import org.garvivo.android.doglinestamp.util.CustomDialog;
import org.garvivo.android.doglinestamp.util.InterstitialAd;
import org.garvivo.android.doglinestamp.util.ReviewPrompter;

/**
 * スタンプ画面の共通処理をまとめたクラス.
 *
 */
public abstract class StampBaseActivity extends Activity {

    /**
     * NEW badges indexed by page number. Index 0 belongs to the history tab, so creator c uses
     * index c+1 (see setNewBadgeVisibility and selectPage).
     */
    private static final int[] newBadgeIds = {
            R.id.ImageHeaderNewHistory,
            R.id.ImageHeaderNew01, R.id.ImageHeaderNew02, R.id.ImageHeaderNew03,
            R.id.ImageHeaderNew04, R.id.ImageHeaderNew05, R.id.ImageHeaderNew06,
            R.id.ImageHeaderNew07, R.id.ImageHeaderNew08, R.id.ImageHeaderNew09,
            R.id.ImageHeaderNew10, R.id.ImageHeaderNew11, R.id.ImageHeaderNew12,
            R.id.ImageHeaderNew13, R.id.ImageHeaderNew14, R.id.ImageHeaderNew15,
            R.id.ImageHeaderNew16, R.id.ImageHeaderNew17, R.id.ImageHeaderNew18,
            R.id.ImageHeaderNew19, R.id.ImageHeaderNew20, R.id.ImageHeaderNew21,
            R.id.ImageHeaderNew22, R.id.ImageHeaderNew23, R.id.ImageHeaderNew24,
            R.id.ImageHeaderNew25, R.id.ImageHeaderNew26, R.id.ImageHeaderNew27,
            R.id.ImageHeaderNew28, R.id.ImageHeaderNew29, R.id.ImageHeaderNew30,
            R.id.ImageHeaderNew31,
    };

    /**
     * headerLayoutIds, headerImageIds, headerUnderlineIds, stampNameIds and headerDrawableIds are
     * parallel tables of 32 entries, all indexed by page number. Adding a page means adding an
     * entry at the same position in each table, because resetHeaders walks headerUnderlineIds by
     * length and selectHeader reads the other tables with the same index.
     */
    protected static final int[] headerLayoutIds = {
            R.id.LayoutHeaderHistory,
            R.id.LayoutHeader01, R.id.LayoutHeader02, R.id.LayoutHeader03,
            R.id.LayoutHeader04, R.id.LayoutHeader05, R.id.LayoutHeader06,
            R.id.LayoutHeader07, R.id.LayoutHeader08, R.id.LayoutHeader09,
            R.id.LayoutHeader10, R.id.LayoutHeader11, R.id.LayoutHeader12,
            R.id.LayoutHeader13, R.id.LayoutHeader14, R.id.LayoutHeader15,
            R.id.LayoutHeader16, R.id.LayoutHeader17, R.id.LayoutHeader18,
            R.id.LayoutHeader19, R.id.LayoutHeader20, R.id.LayoutHeader21,
            R.id.LayoutHeader22, R.id.LayoutHeader23, R.id.LayoutHeader24,
            R.id.LayoutHeader25, R.id.LayoutHeader26, R.id.LayoutHeader27,
            R.id.LayoutHeader28, R.id.LayoutHeader29, R.id.LayoutHeader30,
            R.id.LayoutHeader31,
    };

    protected static final int[] headerImageIds = {
            R.id.ImageHeaderHistory,
            R.id.ImageHeader01, R.id.ImageHeader02, R.id.ImageHeader03,
            R.id.ImageHeader04, R.id.ImageHeader05, R.id.ImageHeader06,
            R.id.ImageHeader07, R.id.ImageHeader08, R.id.ImageHeader09,
            R.id.ImageHeader10, R.id.ImageHeader11, R.id.ImageHeader12,
            R.id.ImageHeader13, R.id.ImageHeader14, R.id.ImageHeader15,
            R.id.ImageHeader16, R.id.ImageHeader17, R.id.ImageHeader18,
            R.id.ImageHeader19, R.id.ImageHeader20, R.id.ImageHeader21,
            R.id.ImageHeader22, R.id.ImageHeader23, R.id.ImageHeader24,
            R.id.ImageHeader25, R.id.ImageHeader26, R.id.ImageHeader27,
            R.id.ImageHeader28, R.id.ImageHeader29, R.id.ImageHeader30,
            R.id.ImageHeader31,
    };

    protected static final int[] headerUnderlineIds = {
            R.id.ViewHeaderUnderHistory,
            R.id.ViewHeaderUnder01, R.id.ViewHeaderUnder02, R.id.ViewHeaderUnder03,
            R.id.ViewHeaderUnder04, R.id.ViewHeaderUnder05, R.id.ViewHeaderUnder06,
            R.id.ViewHeaderUnder07, R.id.ViewHeaderUnder08, R.id.ViewHeaderUnder09,
            R.id.ViewHeaderUnder10, R.id.ViewHeaderUnder11, R.id.ViewHeaderUnder12,
            R.id.ViewHeaderUnder13, R.id.ViewHeaderUnder14, R.id.ViewHeaderUnder15,
            R.id.ViewHeaderUnder16, R.id.ViewHeaderUnder17, R.id.ViewHeaderUnder18,
            R.id.ViewHeaderUnder19, R.id.ViewHeaderUnder20, R.id.ViewHeaderUnder21,
            R.id.ViewHeaderUnder22, R.id.ViewHeaderUnder23, R.id.ViewHeaderUnder24,
            R.id.ViewHeaderUnder25, R.id.ViewHeaderUnder26, R.id.ViewHeaderUnder27,
            R.id.ViewHeaderUnder28, R.id.ViewHeaderUnder29, R.id.ViewHeaderUnder30,
            R.id.ViewHeaderUnder31,
    };

    protected static final int[] stampNameIds = {
            R.string.history_stamp,
            R.string.creators_stamp_name_01, R.string.creators_stamp_name_02, R.string.creators_stamp_name_03,
            R.string.creators_stamp_name_04, R.string.creators_stamp_name_05, R.string.creators_stamp_name_06,
            R.string.creators_stamp_name_07, R.string.creators_stamp_name_08, R.string.creators_stamp_name_09,
            R.string.creators_stamp_name_10, R.string.creators_stamp_name_11, R.string.creators_stamp_name_12,
            R.string.creators_stamp_name_13, R.string.creators_stamp_name_14, R.string.creators_stamp_name_15,
            R.string.creators_stamp_name_16, R.string.creators_stamp_name_17, R.string.creators_stamp_name_18,
            R.string.creators_stamp_name_19, R.string.creators_stamp_name_20, R.string.creators_stamp_name_21,
            R.string.creators_stamp_name_22, R.string.creators_stamp_name_23, R.string.creators_stamp_name_24,
            R.string.creators_stamp_name_25, R.string.creators_stamp_name_26, R.string.creators_stamp_name_27,
            R.string.creators_stamp_name_28, R.string.creators_stamp_name_29, R.string.creators_stamp_name_30,
            R.string.creators_stamp_name_31,
    };

    /**
     * Each drawable is used twice: setupHeaderViews puts it on the tab image, and selectHeader
     * puts it on the title bar icon.
     */
    protected static final int[] headerDrawableIds = {
            R.drawable.img_header_history,
            R.drawable.img_header_01, R.drawable.img_header_02, R.drawable.img_header_03,
            R.drawable.img_header_04, R.drawable.img_header_05, R.drawable.img_header_06,
            R.drawable.img_header_07, R.drawable.img_header_08, R.drawable.img_header_09,
            R.drawable.img_header_10, R.drawable.img_header_11, R.drawable.img_header_12,
            R.drawable.img_header_13, R.drawable.img_header_14, R.drawable.img_header_15,
            R.drawable.img_header_16, R.drawable.img_header_17, R.drawable.img_header_18,
            R.drawable.img_header_19, R.drawable.img_header_20, R.drawable.img_header_21,
            R.drawable.img_header_22, R.drawable.img_header_23, R.drawable.img_header_24,
            R.drawable.img_header_25, R.drawable.img_header_26, R.drawable.img_header_27,
            R.drawable.img_header_28, R.drawable.img_header_29, R.drawable.img_header_30,
            R.drawable.img_header_31,
    };

    /**
     * The 12 grid slots, parallel to contentImageIds and contentCoverIds. On creator pages, slots
     * 0–9 are stamps and slots 10–11 are promotions. On the history page, all 12 slots show
     * history.
     */
    protected static final int[] contentLayoutIds = {
            R.id.LayoutContent01, R.id.LayoutContent02, R.id.LayoutContent03,
            R.id.LayoutContent04, R.id.LayoutContent05, R.id.LayoutContent06,
            R.id.LayoutContent07, R.id.LayoutContent08, R.id.LayoutContent09,
            R.id.LayoutContent10, R.id.LayoutContent11, R.id.LayoutContent12,
    };

    protected static final int[] contentImageIds = {
            R.id.ImageContent01, R.id.ImageContent02, R.id.ImageContent03,
            R.id.ImageContent04, R.id.ImageContent05, R.id.ImageContent06,
            R.id.ImageContent07, R.id.ImageContent08, R.id.ImageContent09,
            R.id.ImageContent10, R.id.ImageContent11, R.id.ImageContent12,
    };

    protected static final int[] contentCoverIds = {
            R.id.ViewCover01, R.id.ViewCover02, R.id.ViewCover03,
            R.id.ViewCover04, R.id.ViewCover05, R.id.ViewCover06,
            R.id.ViewCover07, R.id.ViewCover08, R.id.ViewCover09,
            R.id.ViewCover10, R.id.ViewCover11, R.id.ViewCover12,
    };

    private static final int[] characterThumbIds = {
            R.drawable.img_character_001_thumb, R.drawable.img_character_002_thumb, R.drawable.img_character_003_thumb,
            R.drawable.img_character_004_thumb, R.drawable.img_character_005_thumb, R.drawable.img_character_006_thumb,
            R.drawable.img_character_007_thumb, R.drawable.img_character_008_thumb, R.drawable.img_character_009_thumb,
            R.drawable.img_character_010_thumb, R.drawable.img_character_011_thumb, R.drawable.img_character_012_thumb,
            R.drawable.img_character_013_thumb, R.drawable.img_character_014_thumb, R.drawable.img_character_015_thumb,
            R.drawable.img_character_016_thumb, R.drawable.img_character_017_thumb, R.drawable.img_character_018_thumb,
            R.drawable.img_character_019_thumb, R.drawable.img_character_020_thumb, R.drawable.img_character_021_thumb,
            R.drawable.img_character_022_thumb, R.drawable.img_character_023_thumb, R.drawable.img_character_024_thumb,
            R.drawable.img_character_025_thumb, R.drawable.img_character_026_thumb, R.drawable.img_character_027_thumb,
            R.drawable.img_character_028_thumb, R.drawable.img_character_029_thumb, R.drawable.img_character_030_thumb,
            R.drawable.img_character_031_thumb, R.drawable.img_character_032_thumb, R.drawable.img_character_033_thumb,
            R.drawable.img_character_034_thumb, R.drawable.img_character_035_thumb, R.drawable.img_character_036_thumb,
            R.drawable.img_character_037_thumb, R.drawable.img_character_038_thumb, R.drawable.img_character_039_thumb,
            R.drawable.img_character_040_thumb, R.drawable.img_character_041_thumb, R.drawable.img_character_042_thumb,
            R.drawable.img_character_043_thumb, R.drawable.img_character_044_thumb, R.drawable.img_character_045_thumb,
            R.drawable.img_character_046_thumb, R.drawable.img_character_047_thumb, R.drawable.img_character_048_thumb,
            R.drawable.img_character_049_thumb, R.drawable.img_character_050_thumb,
    };

    // タイトルバーの画像
    private ImageView iconView;
    // タイトルバーのテキスト
    private TextView titleView;

    /**
     * Zero-saturation filter built in setupHeaderViews. It grays every tab that is not selected,
     * and it stays null until that method runs.
     */
    private ColorMatrixColorFilter grayFilter;

    /**
     * Sized from the 12 content layouts and filled by setupContentViews. The refresh methods index
     * into these arrays directly, so they need that setup first.
     */
    private ImageView[] contentImageViews = new ImageView[contentLayoutIds.length];
    private ImageView[] coverViews = new ImageView[contentLayoutIds.length];

    /**
     * Confirmation before leaving for a sticker store page. No only closes the dialog. Yes opens
     * the URL through AdUtils, logs a "line_store" click and then closes.
     */
    private void showStoreDialog(final String storeUrl) {

        // 確認ダイアログ
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_stampstore_agree, null);
        // The dialog is shown before the button listeners are attached. This works because a click
        // can only be handled after this method returns on the UI thread.
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(v);
        dialog.setCancelable(true);
        dialog.show();
        v.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();
            }
        });
        v.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AdUtils.openStoreUrl(StampBaseActivity.this, storeUrl);
                Analytics.getInstance().logClickEvent("button", "line_store");

                // ダイアログを終了
                dialog.cancel();
            }
        });
    }

    /**
     * Confirmation before opening an external link. The URL is parsed only when Yes is tapped.
     */
    private void showTwitterDialog(final String url) {

        // 確認ダイアログ
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_twitter_agree, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(v);
        dialog.setCancelable(true);
        dialog.show();
        v.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();
            }
        });
        v.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Analytics label. It is overwritten by the host check below, and it is logged
                // only when the URL parses.
                String typeName = "twitter";
                try {
                    URL validatedUrl = new URL(url);
                    if (TextUtils.equals("twitter.com", validatedUrl.getHost())) {
                        AdUtils.openUrl(StampBaseActivity.this, validatedUrl.toString());
                        typeName = "twitter";
                    } else {
                        AdUtils.openUrl(StampBaseActivity.this, validatedUrl.toString());
                        typeName = "google_plus";
                    }
                    Analytics.getInstance().logClickEvent("button", typeName);
                } catch (MalformedURLException e) {
                    // For a malformed URL nothing is opened or logged, but the dialog still closes
                    // below.
                    e.printStackTrace();
                }

                // ダイアログを終了
                dialog.cancel();
            }
        });
    }

    /**
     * スタンプ完成度 表示処理.
     */
    private void updateCompleteRate() {

        // Wires the completion panel to open CompleteRateActivity and decides whether to highlight
        // it.
        final LinearLayout layout = findViewById(R.id.LayoutCompleteRate);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                openCompleteRate();
            }
        });
        TextView textCompleteRate = findViewById(R.id.TextCompleteRate);
        textCompleteRate.setText(R.string.complete_rate_confirm);

        layout.setForeground(getDrawable(R.drawable.boder));
        View newIcon = findViewById(R.id.ImageCompleteNew);
        int progressPercent = StampGrid.getInstance().getProgressPercent();
        // The comparison is strict. With progress 40 and a stored 35, the highlight and NEW icon
        // appear; with 40 against 40 they are hidden. This method never updates the stored rate,
        // so the highlight reappears on every resume until that value is raised.
        if (progressPercent > AppPreferences.getInstance().getLastCompleteRate()) {
            layout.setBackgroundResource(R.drawable.bg_stamp_statusbar_flat_selector);
            newIcon.setVisibility(View.VISIBLE);
        } else {
            layout.setBackgroundResource(R.drawable.bg_stamp_flat_selector);
            newIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 履歴画面のグリッド表示処理.
     */
    private void refreshContentImages() {

        // 履歴は12枚固定
        for (int pos = 0; pos < 12; pos++) {

            // A null result means an empty history slot. The image is cleared so a stamp from the
            // previously shown page does not remain.
            StampGrid.Stamp s = StampGrid.getInstance().getHistoryAt(pos);
            if (s == null) {
                contentImageViews[pos].setImageBitmap(null);
            } else {

                // 出現したキャラクタを表示.
                int resId = getStampDrawableId(s.category, s.number);
                contentImageViews[pos].setImageResource(resId);
            }

            // The same cover views are reused by creator pages. They are hidden here so that
            // darkening left over from an unearned stamp does not cover history entries.
            coverViews[pos].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * スタンプ一覧画面のグリッド表示処理.
     */
    private void refreshCharacterImages(int creatorNumber) {

        // Slots 0–9 hold the creator's ten stamps, so STAMP_IMAGES[creatorNumber] needs at least
        // 10 entries. The image is always loaded, and earned status only decides whether the cover
        // hides it.
        for (int i = 0; i < 10; i++) {

            // ResourceIdをロードする.
            int resId = getStampDrawableId(creatorNumber, i);
            contentImageViews[i].setImageResource(resId);

            if (hasStamp(creatorNumber, i)) {
                // 出現したキャラクタは暗幕を外す.
                coverViews[i].setVisibility(View.INVISIBLE);
            } else {
                // 暗幕を表示.
                coverViews[i].setVisibility(View.VISIBLE);
            }
        }

        //  スタンプ10,11はプロモーション画像.
        contentImageViews[10].setImageResource(StampGrid.AD_IMAGES[creatorNumber][0]);
        // The AD_IMAGES row for the creator supplies the two promotion images, columns 0 and 1 for
        // slots 10 and 11. Their covers are not touched here.
        contentImageViews[11].setImageResource(StampGrid.AD_IMAGES[creatorNumber][1]);
    }

    /**
     * 誕生ダイアログ表示処理.
     */
    private void showEnableStampDialog() {

        // ダイアログに表示するスタンプを取得.
        ArrayList<Stamp> releasedList = StampGrid.getInstance().collectRecoveredStamps();
        // Stamps newly made available since the last check. An empty list shows no dialog at all.
        int count = releasedList.size();
        if (count > 0) {

            // These IDs are looked up inside the inflated dialog view, not the activity, so they
            // address the dialog's six preview slots even though the names match the grid.
            final int[] imageIds = new int[]{
                    R.id.ImageContent01, R.id.ImageContent02, R.id.ImageContent03,
                    R.id.ImageContent04, R.id.ImageContent05, R.id.ImageContent06
            };
            final int[] layoutIds = new int[]{
                    R.id.LayoutContent01, R.id.LayoutContent02, R.id.LayoutContent03,
                    R.id.LayoutContent04, R.id.LayoutContent05, R.id.LayoutContent06
            };
            View v = LayoutInflater.from(this).inflate(R.layout.dialog_enable_stamp, null);
            final CustomDialog dialog = new CustomDialog(this);

            // NEWアイコンを表示.
            int lastCreatorNumber = -1;
            Stamp stamp;
            for (int i = 0; i < count; i++) {

                // スタンプ情報.
                stamp = releasedList.get(i);
                // Creator NEW flags are set only when the category changes from the previous
                // stamp. Repeated flags are harmless because the same value is written. The loop
                // stops at the seventh stamp, so only the creators of the first six listed stamps
                // are flagged here.
                if (lastCreatorNumber != stamp.category) {
                    lastCreatorNumber = stamp.category;

                    // NEWアイコンの表示フラグを保存.
                    AppPreferences.getInstance().setNewCreator(lastCreatorNumber, true);
                }

                // 生まれたスタンプをダイアログに6枚表示.
                if (i < 6) {

                    ImageView stampImage = v.findViewById(imageIds[i]);
                    int resId = getStampDrawableId(stamp.category, stamp.number);
                    stampImage.setImageResource(resId);
                    v.findViewById(layoutIds[i]).setVisibility(View.VISIBLE);
                } else {
                    break;
                }
            }

            // Uses the full list size, not the number shown. Four or more recovered stamps reveal
            // the lower section; exactly three keep it hidden.
            if (count > 3) {
                v.findViewById(R.id.LayoutUnder).setVisibility(View.VISIBLE);
            }

            v.findViewById(R.id.ButtonClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 閉じるボタンでダイアログを終了
                    dialog.cancel();
                }
            });
            // Back and outside taps are ignored, so the Close button is the only way to dismiss.
            dialog.setCancelable(false);
            dialog.setContent(v);
            dialog.show();
        }
    }

    /**
     * Offer to install a promoted app that is not installed. Yes opens the store for packageUrl
     * with a referrer suffix and logs a "google_play" click.
     */
    private void showInstallAppDialog(final String packageUrl) {

        // 確認ダイアログ
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_install_app_agree, null);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setContent(v);
        dialog.setCancelable(true);
        dialog.show();

        v.findViewById(R.id.ButtonNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.cancel();
            }
        });
        v.findViewById(R.id.ButtonYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The link is packageUrl followed by "&referrer=stamp_" and the app identifier,
                // for example "org.garvivo.x&referrer=stamp_" plus that identifier.
                AdUtils.openGooglePlay(StampBaseActivity.this, packageUrl
                        + "&referrer=stamp_"
                        + AdUtils.getAppIdentifier(getApplicationContext()));
                Analytics.getInstance().logClickEvent("button", "google_play");

                // ダイアログを終了
                dialog.cancel();
            }
        });
    }

    /**
     * Page 0 is the history grid. Page n is creator n-1; for example, page 3 shows creator 2.
     */
    protected void updateContentForPage(int pageNo) {
        if (pageNo == 0) {
            refreshContentImages();
        } else {
            refreshCharacterImages(pageNo - 1);
        }
    }

    /**
     * スタミナゲージの値を更新する.
     */
    protected void updateStamina() {

        // Star stamina, capped at 5, refills one star per 5 minutes (300000 ms). Leftover time is
        // carried between calls in AppPreferences. Example: 2 stars, 120000 ms leftover and 660000
        // ms since the last launch give 780000 ms, which is 2 new stars for a total of 4, with
        // 180000 ms saved as leftover.
        long currentTime = System.currentTimeMillis();
        int starNum = AppPreferences.getInstance().getGameGachaStar();
        // Only exactly 5 takes this branch. A stored value above 5 goes through the else branch
        // and is clamped to 5 there.
        if (starNum == 5) {
            // 既にスターが5個の場合は補填時間をリセット.
            AppPreferences.getInstance().setRecoverTimeForStar(0);
        } else {
            // 前回の起動からの経過時間からスターの追加数を算出する.
            long quitTime = AppPreferences.getInstance().getLastLaunchTime();
            // Math.abs means a clock moved backwards still counts as elapsed time.
            long elapsedTime = AppPreferences.getInstance().getRecoverTimeForStar()
                    + (Math.abs(currentTime - quitTime));
            int recoveredStarNum = (int) (elapsedTime / (1000L * 60L * 5L));
            starNum += recoveredStarNum;
            if (starNum >= 5) {
                // 上限の5個に制限して補填時間をリセット.
                starNum = 5;
                AppPreferences.getInstance().setRecoverTimeForStar(0);
            } else {
                // 端数の時間を補填時間として保存.
                elapsedTime = elapsedTime % (1000L * 60L * 5L);
                AppPreferences.getInstance().setRecoverTimeForStar(elapsedTime);
            }
            AppPreferences.getInstance().setGameGachaStar(starNum);
        }
        // The launch time is written on every call, including at full stars, so each resume
        // measures time from the previous resume.
        AppPreferences.getInstance().setLastLaunchTime(currentTime);

        // 星の表示を更新.
        updateStars(starNum);
    }

    /**
     * 各クリエイターのNEWアイコン表示を更新する.
     */
    protected void refreshHeaderStatus() {

        // Creator indexes 0–30. setNewBadgeVisibility shifts each one to badge index 1–31,
        // skipping the history badge.
        for (int position = 0; position < 31; position++) {
            boolean flag = AppPreferences.getInstance().isNewCreator(position);
            if (flag) {
                setNewBadgeVisibility(position, View.VISIBLE);
            } else {
                setNewBadgeVisibility(position, View.GONE);
            }
        }
    }

    /**
     * スタンプ有無を判定する.
     *
     * @param creatorNumber クリエイターNo
     * @param stampNumber スタンプNo
     * @return 獲得済み true / 未獲得 false
     */
    protected boolean hasStamp(int creatorNumber, int stampNumber) {
        // Earned status comes from the StampGrid singleton.
        return StampGrid.getInstance().isStamped(creatorNumber, stampNumber);
    }

    /**
     * 最後に選択されたページ数を返す.
     *
     * @return headerPosition ページ数
     */
    protected int getCurrentPage() {
        // The page is persisted, so a restart or resume returns to the last page the user chose.
        return AppPreferences.getInstance().getHeaderPosition();
    }

    protected Bitmap loadStampBitmap(int creatorNumber, int stampNumber) {
        // Decodes the full drawable for the stamp. BitmapFactory returns null if the resource
        // cannot be decoded.
        return BitmapFactory.decodeResource(getResources(), getStampDrawableId(creatorNumber, stampNumber));
    }

    /**
     * 作者ID・スタンプID別のDrawableIdを返す.
     *
     * @param categoryId 作者ID
     * @param stampId スタンプID
     * @return DrawableId の返却
     */
    protected int getStampDrawableId(int categoryId, int stampId) {

        // There is no range check. Indexes outside STAMP_IMAGES throw
        // ArrayIndexOutOfBoundsException.
        return StampGrid.STAMP_IMAGES[categoryId][stampId];
    }

    /**
     * @return DrawableId の返却
     */
    protected int getDrawableIdOfStamp(Stamp stamp) {

        // Same lookup as getStampDrawableId, using the stamp's own category and number.
        return StampGrid.STAMP_IMAGES[stamp.category][stamp.number];
    }

    protected void showUpdateDialog() {

        // Delegates the update or review check to ReviewPrompter with this activity.
        new ReviewPrompter().checkForUpdate(this);
    }

    /**
     * Play storeのURLを開く.
     *
     * @param packageUrl play Storeのアプリ名
     */
    protected void openAppOrStore(String packageUrl) {

        // 特定のアプリケーションがインストールされているかどうかを判定.
        if (AdUtils.isAppInstalled(getApplicationContext(), packageUrl)) {

            // 特定のアプリを起動させます.
            PackageManager packageManager = getPackageManager();
            // Launches the installed app's entry activity. An ActivityNotFoundException is only
            // printed, so the user sees nothing.
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageUrl);
            try {
                startActivity(launchIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {

            // アプリをインストールを促すダイアログを表示
            showInstallAppDialog(packageUrl);
        }
    }

    protected void openCompleteRate() {
        // Opens the completion-rate screen; updateCompleteRate wires this to the panel.
        startActivity(new Intent(this, CompleteRateActivity.class));
    }

    /**
     * When the page changes, the old tab is grayed before the new one is marked, then the grid is
     * refilled and the choice persisted. Tapping the current page skips all of that but still
     * clears its NEW badge below.
     */
    protected void selectPage(int pageNo) {
        // 選択したページが現在選択されていたら表示更新不要.
        int current = getCurrentPage();

        if (pageNo != current) {
            deselectHeader(current);
            selectHeader(pageNo);
            updateContentForPage(pageNo);
            saveSelectedPage(pageNo);
        }

        if (pageNo != 0) {
            //  NEWアイコンの更新
            View image = findViewById(newBadgeIds[pageNo]);
            if (image.getVisibility() == View.VISIBLE) {
                image.setVisibility(View.GONE);
                AppPreferences.getInstance().setNewCreator(pageNo - 1, false);
            }
        }
    }

    /**
     * 履歴の各スタンプがタップされたときの処理を記述する.
     *
     * @param number タップされたスタンプの番号
     */
    protected abstract void onContentSlotClicked(int number);

    protected void openSettings() {
        // Settings are started from the application context.
        startActivity(new Intent(getApplicationContext(), SettingActivity.class));
    }

    /**
     * スタンプがタップされたときの処理を記述する.
     *
     * @param categoryNumber タップされたスタンプのカテゴリ
     * @param stampNumber タップされたスタンプの番号
     */
    protected abstract void onStampClicked(int categoryNumber, int stampNumber);

    /**
     * 外部への誘導ダイアログ
     * 分岐1：7文字のIDなら、確認後にLINEストアへ
     * 分岐2：それ以外なら、確認後にtwitterまたはGoogle+へ.
     */
    protected void showShareDialog(String url) {
        // A null URL does nothing. A 7-character value is treated as a store ID and gets the store
        // dialog; any other length goes to the link dialog.
        if (url == null) {
            return;
        } else if (url.length() == 7) {
            showStoreDialog(url);
        } else {
            showTwitterDialog(url);
        }
    }

    /**
     * Stars fill from star5 backwards. For example, num 3 enables stars 3–5 and disables 1–2, and
     * any num of 5 or more enables all five. A negative num matches no branch and leaves the stars
     * unchanged.
     */
    protected void updateStars(int num) {

        ImageView star1 = findViewById(R.id.ImageStar1);
        ImageView star2 = findViewById(R.id.ImageStar2);
        ImageView star3 = findViewById(R.id.ImageStar3);
        ImageView star4 = findViewById(R.id.ImageStar4);
        ImageView star5 = findViewById(R.id.ImageStar5);

        if (num == 0) {
            // スターは全てOFF.
            star1.setEnabled(false);
            star2.setEnabled(false);
            star3.setEnabled(false);
            star4.setEnabled(false);
            star5.setEnabled(false);
        } else if (num == 1) {
            // スター1.
            star1.setEnabled(false);
            star2.setEnabled(false);
            star3.setEnabled(false);
            star4.setEnabled(false);
            star5.setEnabled(true);
        } else if (num == 2) {
            // スター2.
            star1.setEnabled(false);
            star2.setEnabled(false);
            star3.setEnabled(false);
            star4.setEnabled(true);
            star5.setEnabled(true);
        } else if (num == 3) {
            // スター3.
            star1.setEnabled(false);
            star2.setEnabled(false);
            star3.setEnabled(true);
            star4.setEnabled(true);
            star5.setEnabled(true);
        } else if (num == 4) {
            // スター4.
            star1.setEnabled(false);
            star2.setEnabled(true);
            star3.setEnabled(true);
            star4.setEnabled(true);
            star5.setEnabled(true);
        } else if (num >= 5) {
            // スター5.
            star1.setEnabled(true);
            star2.setEnabled(true);
            star3.setEnabled(true);
            star4.setEnabled(true);
            star5.setEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        // The order matters. Every tab is grayed first, so only the saved page is highlighted
        // afterwards. selectHeader relies on views cached in setupHeaderViews.
        resetHeaders();                 //  履歴などを含むすべてのヘッダーを未選択状態にする
        selectHeader(getCurrentPage());

        //  新たに獲得したスタンプがあればそのスタンプを見せる
        showEnableStampDialog();

        //  全ヘッダーステータスを取得して反映
        refreshHeaderStatus();

        // 現在のページのスタンプ画像を表示する
        updateContentForPage(getCurrentPage());

        // スターの数を確認してスターに反映する
        updateStamina();

        // スタンプ完成度の表示を更新
        updateCompleteRate();

        // Activity requires super.onResume and throws SuperNotCalledException without it. Calling
        // it last is allowed.
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Adds nothing beyond the framework's onStart.
        super.onStart();
    }

    protected void setNewBadgeVisibility(int position, int visibility) {
        // position is a creator index from 0 to 30. The +1 skips the history badge at index 0.
        findViewById(newBadgeIds[position + 1]).setVisibility(visibility);
    }

    protected void saveSelectedPage(int pageNo) {
        // ユーザーが選択したページをset.
        AppPreferences.getInstance().setHeaderPosition(pageNo);
    }

    /**
     * ヘッダーグレーアウト.
     */
    protected void resetHeaders(){
        // Walks all 32 pages, history included.
        int count = headerUnderlineIds.length;
        for (int pageNo = 0; pageNo < count; pageNo++) {

            // 未選択のヘッダーをグレーアウト
            deselectHeader(pageNo);
        }
    }

    /**
     * マーカー消去.
     *
     * @param pageNo 消去するページ
     */
    protected void deselectHeader(int pageNo) {

        // 選択マーカー解除
        findViewById(headerUnderlineIds[pageNo]).setVisibility(View.INVISIBLE);
        // Before setupHeaderViews, grayFilter is null, and this call clears the filter instead of
        // graying.
        ImageView mask = findViewById(headerImageIds[pageNo]);
        mask.setColorFilter(grayFilter);
    }

    /**
     * マーカー表示.
     *
     * @param pageNo 表示するページ
     */
    protected void selectHeader(int pageNo) {

        // 選択マーカー表示
        findViewById(headerUnderlineIds[pageNo]).setVisibility(View.VISIBLE);

        // タイトルバー更新
        iconView.setImageResource(headerDrawableIds[pageNo]);
        // Only marks the given page. Graying the previously selected tab is left to the caller, as
        // in selectPage and onResume.
        titleView.setText(stampNameIds[pageNo]);

        // グレースケール解除して選択状態にする
        ImageView mask = findViewById(headerImageIds[pageNo]);
        mask.setColorFilter(null);
    }

    protected void setupContentViews() {

        // Each slot's index is stored as its tag, and the listener reads the page at click time.
        // On page 0, every slot goes to onContentSlotClicked. On creator pages, slot 11 uses
        // promotedApps[creator][1], slot 10 uses [0], and slots 0–9 go to onStampClicked(creator,
        // slot). For example, page 4 slot 10 reads promotedApps[3][0].
        int count = contentLayoutIds.length;
        for (int i = 0; i < count; i++) {
            final View view = findViewById(contentLayoutIds[i]);
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int number = ((Integer)v.getTag()).intValue();
                    int page = getCurrentPage();
                    if (page == 0) {
                        onContentSlotClicked(number);
                    } else {
                        // 最後の2枠はプロモーション枠
                        if (number == count - 1) {
                            String url = StampGrid.promotedApps[page - 1][1];
                            // Values starting with "org.garvivo" are treated as package names to
                            // launch or install; anything else goes through showShareDialog.
                            if (url.startsWith("org.garvivo")) {
                                openAppOrStore(url);
                            } else {
                                showShareDialog(url);
                            }
                        } else if (number == count - 2) {
                            String url = StampGrid.promotedApps[page - 1][0];
                            if (url.startsWith("org.garvivo")) {
                                openAppOrStore(url);
                            } else {
                                showShareDialog(url);
                            }
                        } else {
                            onStampClicked(page - 1, number);
                        }
                    }
                }
            });

            // Caches the slot image and cover views that the refresh methods index by slot.
            contentImageViews[i] = findViewById(contentImageIds[i]);
            coverViews[i] = findViewById(contentCoverIds[i]);
        }
    }

    protected void setupHeaderViews() {

        // Saturation 0 turns the tab images grayscale. One filter instance is shared by every
        // deselected tab.
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0.0f);
        grayFilter = new ColorMatrixColorFilter(grayMatrix);

        // Each tab's tag is its page number. The tabs start grayed until onResume selects one.
        int count = headerLayoutIds.length;
        for (int i = 0; i < count; i++) {
            final View view = findViewById(headerLayoutIds[i]);
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pageNum = ((Integer)v.getTag()).intValue();
                    selectPage(pageNum);
                }
            });

            ImageView headerImage = findViewById(headerImageIds[i]);
            headerImage.setImageResource(headerDrawableIds[i]);
            headerImage.setColorFilter(grayFilter);
        }

        // Cached for selectHeader, which updates the title bar on every page change.
        iconView = findViewById(R.id.ImageIcon);
        titleView = findViewById(R.id.TextTitle);

        ImageButton btnGame = findViewById(R.id.ButtonGame);
        btnGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdUtils.openGame(StampBaseActivity.this);
            }
        });

        // Captured once for the NEW-mark check below. The settings click handler reads a fresh
        // time instead.
        final long currentTime = System.currentTimeMillis();

        // Buttom settings.
        ImageButton settingButton = findViewById(R.id.ButtonSetting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // new マークが出現していたらnew表示を削除する.
                ImageView imageView = findViewById(R.id.ImageSettingNew);
                // Hiding the mark also records the tap time, which restarts the five-day wait
                // checked on the next setup.
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.GONE);
                    AppPreferences.getInstance().setLastSettingTapTime(
                            System.currentTimeMillis());
                }

                openSettings();
            }
        });

        // レビュー誘導済か判定.
        if (!AppPreferences.getInstance().isTappedReviewInSetting()) {

            // 前回タップ時刻を取得.
            long tappedTime = AppPreferences.getInstance().getLastSettingTapTime();
            if (tappedTime == 0) {
                // 初回は現在時刻を保存.
                AppPreferences.getInstance().setLastSettingTapTime(currentTime);
            } else {
                // elapsedTime < 5日　表示を隠す.
                long elapsedTime = Math.abs(currentTime - tappedTime);
                findViewById(R.id.ImageSettingNew).setVisibility(
                        (elapsedTime < (1000L * 60L * 60L * 24L * 5L)) ? View.GONE : View.VISIBLE);
            }
        }
    }

    protected void loadAd() {
        // A new ad object binds its image and text into this screen's ad views.
        InterstitialAd ad = new InterstitialAd();
        final ImageView imageView = findViewById(R.id.ImageAd);
        final TextView textView = findViewById(R.id.TextAd);
        ad.bindAdViews(this, imageView, textView);
    }

    protected void setupViews() {
        // Headers must be set up first, because that step builds grayFilter and caches the title
        // views that later calls use.
        setupHeaderViews();
        setupContentViews();
    }

    protected void showReviewPrompt() {
        // Delegates launch-time review prompting to ActivityHelper.
        ActivityHelper.onAppLaunch(this);
    }
}
