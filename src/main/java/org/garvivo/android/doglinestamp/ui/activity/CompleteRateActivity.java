/*
 * Shows the stamp completion rate, the stamped count and a grid of stamped stamps; tapping one
 * opens the send dialog for the whole list at that index. The grid's column count follows the
 * list's width through a global layout listener. Opening the screen also saves the current
 * progress percent as the last complete rate in AppPreferences.
 */
package org.garvivo.android.doglinestamp.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.garvivo.android.doglinestamp.AppPreferences;
import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.StampGrid;
import org.garvivo.android.doglinestamp.StampShareHelper;
import org.garvivo.android.doglinestamp.util.AdUtils;
import org.garvivo.android.doglinestamp.util.AdViewHelper;

public class CompleteRateActivity extends Activity {

    private GridLayoutManager layoutManager;

    private RecyclerView stickerList;

    /**
     * Filled in initViews before the adapter is attached; the adapter and the send dialog both
     * read this list.
     */
    private List<StampGrid.Stamp> stamps;

    private class StampViewHolder extends RecyclerView.ViewHolder {
        final ImageView stampImage;

        StampViewHolder(View v) {
            super(v);
            stampImage = v.findViewById(R.id.image_stamp);
        }
    }

    /**
     * Reads the outer stamps list directly, so the list must be set before the adapter is
     * attached.
     */
    private class StampAdapter extends RecyclerView.Adapter<StampViewHolder> {

        @Override
        public StampViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.stamp_image_item, parent, false);
            return new StampViewHolder(v);
        }

        @Override
        public void onBindViewHolder(StampViewHolder holder, int position) {
            StampGrid.Stamp stamp = stamps.get(position);
            // The image comes from a two-level table indexed by the stamp's category, then its
            // number.
            holder.stampImage.setImageResource(StampGrid.STAMP_IMAGES[stamp.category][stamp.number]);
            // The position is stored as the tag so the click handler can pass the index of the
            // stamp that was tapped.
            holder.stampImage.setTag(position);
            holder.stampImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    StampShareHelper.showSendIconDialog(CompleteRateActivity.this, stamps, index, false);
                }
            });

        }

        @Override
        public int getItemCount() {
            return stamps.size();
        }

    }

    private void showBanner() {
        AdViewHelper adViewHelper = new AdViewHelper(this);
        adViewHelper.loadBanner();
    }

    private int columnCount;

    /**
     * The column count is the list width divided by the stamp size, rounded down. For example,
     * 1080 px over 200 px gives 5 columns. The listener stays registered and fires on every layout
     * pass.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            updateColumnCount(stickerList.getWidth() / stickerList.getContext().getResources().getDimensionPixelSize(R.dimen.stamp_image_size));
        }
    };

    /**
     * The span is set only when the count changes, so repeated layout passes with the same width
     * do nothing.
     */
    private void updateColumnCount(int newColumnCount) {
        if (columnCount != newColumnCount) {
            layoutManager.setSpanCount(newColumnCount);
            columnCount = newColumnCount;
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_complete_rate);

        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The rate is floored to one decimal place: 45.67 becomes floor(456.7) / 10 = 45.6, so it
        // is never rounded up.
        Spanned text = Html.fromHtml(getString(R.string.complete_rate_complete_float_activity, (float) (Math.floor(10f * StampGrid.getInstance().getCompleteRate()) / 10f)));
        ((TextView) findViewById(R.id.TextCompleteRate)).setText(text);
        ((TextView) findViewById(R.id.TextAvailableStamp)).setText(getString(R.string.available_stamp, StampGrid.getInstance().getStampedCount(), 310));

        stamps = StampGrid.getInstance().listStamped();
        // A single column is used until the first layout pass supplies the real width.
        layoutManager = new GridLayoutManager(this, 1);
        stickerList = findViewById(R.id.sticker_list);
        stickerList.setLayoutManager(layoutManager);
        stickerList.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        stickerList.setAdapter(new StampAdapter());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initViews();
        showBanner();

        // The progress percent is saved each time the screen is created.
        AppPreferences.getInstance().setLastCompleteRate(StampGrid.getInstance().getProgressPercent());

        super.onCreate(savedInstanceState);
        AdUtils.setStatusBarColor(this, R.color.stamp_statusbar_color);

    }
}
