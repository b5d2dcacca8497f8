// Stand-in for the Google Mobile Ads SDK (not served here): a banner view that draws a grey "Ad" placeholder of the ad size, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class AdView extends View {
    private final Paint boxPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        boxPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
        textPaint.setColor(Color.rgb(0x66, 0x66, 0x66));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * Ignores the unit id, whereas the SDK's AdView keeps it to request ads for that unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Marks the view loaded at once with no network request, unlike the SDK, which fetches an ad
     * first.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (adSize != null && loaded) {
            float density = getResources().getDisplayMetrics().density;
            width = Math.round(adSize.width * density);
            height = Math.round(adSize.height * density);
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adSize == null || !loaded) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float boxWidth = Math.min(getWidth(), adSize.width * density);
        float left = (getWidth() - boxWidth) / 2f;
        canvas.drawRect(left, 0, left + boxWidth, getHeight(), boxPaint);
        textPaint.setTextSize(Math.min(16 * density, getHeight() * 0.5f));
        float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, baseline, textPaint);
    }
}
