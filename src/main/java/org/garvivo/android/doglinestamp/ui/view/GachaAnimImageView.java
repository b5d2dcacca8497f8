/*
 * Plays a capsule animation in an ImageView. playCapsuleAnimation picks one of the five frame rows
 * at random, shows its first frame and schedules a step every 300 ms through ThreadHelper. Each
 * step advances frameIndex, then either schedules the next step or, at the last frame, clears
 * animating and notifies the finish listener. While animating is set, further calls return without
 * restarting. The listener is read only when the final frame shows, so it must be set before then
 * to be notified.
 */
package org.garvivo.android.doglinestamp.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import org.garvivo.android.doglinestamp.R;
import org.garvivo.android.doglinestamp.util.AdUtils;
import org.garvivo.android.doglinestamp.util.ThreadHelper;

public class GachaAnimImageView extends ImageView {

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Repeated ids keep one image on screen across several 300 ms steps; every row needs at least
     * nine entries because indices 0 to 8 are shown.
     */
    private static final int[][] capsuleFrames = {
            {
                    R.drawable.img_capsule_01_01,
                    R.drawable.img_capsule_01_01,
                    R.drawable.img_capsule_01_02,
                    R.drawable.img_capsule_01_02,
                    R.drawable.img_capsule_01_03,
                    R.drawable.img_capsule_01_03,
                    R.drawable.img_capsule_01_04,
                    R.drawable.img_capsule_01_04,
                    R.drawable.img_capsule_01_04
            },
            {
                    R.drawable.img_capsule_02_01,
                    R.drawable.img_capsule_02_01,
                    R.drawable.img_capsule_02_02,
                    R.drawable.img_capsule_02_02,
                    R.drawable.img_capsule_02_03,
                    R.drawable.img_capsule_02_03,
                    R.drawable.img_capsule_02_04,
                    R.drawable.img_capsule_02_04,
                    R.drawable.img_capsule_02_04
            },
            {
                    R.drawable.img_capsule_03_01,
                    R.drawable.img_capsule_03_01,
                    R.drawable.img_capsule_03_02,
                    R.drawable.img_capsule_03_02,
                    R.drawable.img_capsule_03_03,
                    R.drawable.img_capsule_03_03,
                    R.drawable.img_capsule_03_04,
                    R.drawable.img_capsule_03_04,
                    R.drawable.img_capsule_03_04
            },
            {
                    R.drawable.img_capsule_04_01,
                    R.drawable.img_capsule_04_01,
                    R.drawable.img_capsule_04_02,
                    R.drawable.img_capsule_04_02,
                    R.drawable.img_capsule_04_03,
                    R.drawable.img_capsule_04_03,
                    R.drawable.img_capsule_04_04,
                    R.drawable.img_capsule_04_04,
                    R.drawable.img_capsule_04_04
            },
            {
                    R.drawable.img_capsule_05_01,
                    R.drawable.img_capsule_05_01,
                    R.drawable.img_capsule_05_02,
                    R.drawable.img_capsule_05_02,
                    R.drawable.img_capsule_05_03,
                    R.drawable.img_capsule_05_03,
                    R.drawable.img_capsule_05_04,
                    R.drawable.img_capsule_05_04,
                    R.drawable.img_capsule_05_04
            }
    };
    /**
     * frameIndex and capsuleIndex are shared between playCapsuleAnimation and the pending step, so
     * a run's progress is kept in the view, not in the task.
     */
    private int frameIndex = 0;
    private int capsuleIndex = 0;
    /**
     * Set at the start of a run and cleared only at its final frame; this blocks overlapping runs.
     */
    private boolean animating = false;
    private OnFinishListener listener = null;

    public GachaAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each step schedules the next only after showing its frame, so at most one step is pending in
     * a run.
     */
    private void scheduleNextFrame() {
        ThreadHelper.postDelayed(new ThreadHelper.DelayedTask() {
            @Override
            public void run() {
                frameIndex++;
                setImageResource(capsuleFrames[capsuleIndex][frameIndex]);
                // Index 8 is the last entry; counting from index 0, a run takes eight steps, about
                // 2400 ms.
                if(frameIndex >= 8) {
                    animating = false;
                    if(null != listener) {
                        listener.onFinish();
                    }
                }
                else {
                    setImageResource(capsuleFrames[capsuleIndex][frameIndex]);
                    scheduleNextFrame();
                }
            }
        }, 300L);
    }

    public void playCapsuleAnimation() {
        if(animating) {
            return;
        }

        frameIndex = 0;
        // The row is drawn through AdUtils.randomIndex, bounded by the number of rows, and stays
        // fixed for the whole run.
        capsuleIndex = AdUtils.randomIndex(capsuleFrames.length, -1);

        animating = true;
        // The first frame shows at once; the first scheduled step moves to index 1.
        setImageResource(capsuleFrames[capsuleIndex][frameIndex]);
        scheduleNextFrame();
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

}
