/*
 * Shows the stamp grid from StampBaseActivity and decides what a tap on a stamp does. A stamp the
 * user has opens the send dialog, positioned on that stamp, over the stamps already stamped in its
 * row. A stamp the user lacks opens a dialog that pages through the row's unused stamps and offers
 * a jump to the gacha screen. Both that dialog's positive button and the gacha button start
 * MainActivity with a gacha-try action and then finish this activity. The back key finishes with
 * an exit animation instead of the default handling.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.StampGrid;
import org.garvivo.android.doglinestamp.StampShareHelper;
import org.garvivo.android.doglinestamp.util.AdViewHelper;
import org.garvivo.android.doglinestamp.util.Analytics;
import org.garvivo.android.doglinestamp.util.CustomDialog;

public class SelectStampActivity extends StampBaseActivity {

    /**
     * Used only by the back-key path; the transition is overridden right after finish so the exit
     * animation replaces the default one.
     */
    private void finishWithAnimation() {
        finish();
        overridePendingTransition(R.anim.anim_activity_exit, 0);
    }

    /**
     * The dialog's current position lives in the icon ImageView's tag, which both arrow listeners
     * read and update, so the listeners need no other shared state.
     */
    private void showCannotUseStampDialog(int classIndex, int stampIndex) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_cannot_use_stamp, null);
        final CustomDialog customDialog = new CustomDialog(this);
        customDialog.setContent(dialogView);

        TextView message = dialogView.findViewById(R.id.TextMessage);
        message.setText(R.string.protect_stamp_message);

        Button positive = dialogView.findViewById(R.id.ButtonPositive);
        positive.setText(R.string.try_gacha);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
                // MainActivity is started before this activity finishes, so the gacha screen takes
                // its place.
                openMainFromGachaTry();
                finish();
            }
        });
        Button negative = dialogView.findViewById(R.id.ButtonNegative);
        negative.setText(R.string.cancel);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
            }
        });

        final ImageView iconImage = dialogView.findViewById(R.id.ImageIcon);
        iconImage.setImageBitmap(loadStampBitmap(classIndex, stampIndex));

        // The arrows page through this list rather than through every stamp in the row, so only
        // stamps still unused can be previewed.
        final List<Integer> unusedStamps = StampGrid.getInstance().listUnusedInRow(classIndex);
        final int rowMax = unusedStamps.size();

        // curIdx is a position within unusedStamps, not a stamp index; for example, unused stamps
        // [1, 4, 6] with stampIndex 4 give curIdx 1.
        final int curIdx = unusedStamps.indexOf(stampIndex);
        iconImage.setTag(Integer.valueOf(curIdx));

        final Button leftButton = dialogView.findViewById(R.id.ButtonScrollLeft);
        final Button rightButton = dialogView.findViewById(R.id.ButtonScrollRight);
        // An arrow shows only where a neighbour exists: left when the position is above 0, right
        // when it is below rowMax - 1; with rowMax 3 and position 2, only the left arrow shows.
        if(curIdx > 0) {
            leftButton.setVisibility(View.VISIBLE);
        } else {
            leftButton.setVisibility(View.INVISIBLE);
        }
        if(curIdx < (rowMax - 1)) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.INVISIBLE);
        }

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the left arrow being hidden at position 0, so pos never drops below 0
                // from a visible click.
                int pos = ((Integer)iconImage.getTag()).intValue() - 1;
                iconImage.setTag(Integer.valueOf(pos));
                // The position is mapped back through unusedStamps to a real stamp index in the
                // same row before the bitmap is loaded.
                iconImage.setImageBitmap(loadStampBitmap(classIndex, unusedStamps.get(pos)));
                // The same visibility rules as the initial setup are reapplied, so the arrows
                // follow the new position.
                if(pos > 0) {
                    leftButton.setVisibility(View.VISIBLE);
                }
                else {
                    leftButton.setVisibility(View.INVISIBLE);
                }
                if(pos < (rowMax - 1)) {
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
                // Relies on the right arrow being hidden at rowMax - 1, so pos stays within
                // unusedStamps.
                int pos = ((Integer)iconImage.getTag()).intValue() + 1;
                iconImage.setTag(Integer.valueOf(pos));
                // Same mapping as the left arrow, one step forward.
                iconImage.setImageBitmap(loadStampBitmap(classIndex, unusedStamps.get(pos)));
                if(pos > 0) {
                    leftButton.setVisibility(View.VISIBLE);
                }
                else {
                    leftButton.setVisibility(View.INVISIBLE);
                }
                if(pos < (rowMax - 1)) {
                    rightButton.setVisibility(View.VISIBLE);
                }
                else {
                    rightButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The banner goes into the dialog's own view, not into the activity layout.
        AdViewHelper adViewHelper = new AdViewHelper(SelectStampActivity.this);
        adViewHelper.loadBannerInto(dialogView);

        // Touches outside the dialog do not close it; the two buttons close it through cancel.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
        Analytics.getInstance().logViewEvent("dialog", "can_not_use_stamp");
    }

    private void openMainFromGachaTry() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction("action_launch_from_gacha_try_now");
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of the back key is consumed here; every other event, including the
        // back key's up event, goes to the default dispatch.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                finishWithAnimation();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onContentSlotClicked(int slotIndex) {
        // A slot with no history entry does nothing; otherwise the send dialog opens over the
        // whole history, starting at that slot.
        if (StampGrid.getInstance().getHistoryAt(slotIndex) != null) {
            StampShareHelper.showSendIconDialog(this, StampGrid.getInstance().getHistory(), slotIndex, true);
        }
    }

    @Override
    protected void openSettings() {
        super.openSettings();
        // The base class opens settings first, and then this activity finishes, so it is removed
        // from the back stack.
        finish();
    }

    @Override
    protected void onStampClicked(int classIndex, int stampIndex) {
        if (hasStamp(classIndex, stampIndex)) {
            List<StampGrid.Stamp> stamps = StampGrid.getInstance().listStampedInRow(classIndex);
            // The offset locates the clicked stamp within the row's stamped list, so the send
            // dialog starts on it.
            int offset = StampGrid.indexOfStamp(stamps, classIndex, stampIndex);
            StampShareHelper.showSendIconDialog(this, stamps, offset, true);
        } else {
            showCannotUseStampDialog(classIndex, stampIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built before the ad, the review prompt and the update dialog, which come
        // after in that order.
        setupViews();

        loadAd();

        showReviewPrompt();
        showUpdateDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupViews() {
        // set layout xml
        setContentView(R.layout.activity_select_stamp);

        super.setupViews();

        // Same path as the dialog's positive button: start MainActivity with the gacha-try action,
        // then finish.
        findViewById(R.id.ButtonGacha).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainFromGachaTry();
                finish();
            }
        });
    }
}
