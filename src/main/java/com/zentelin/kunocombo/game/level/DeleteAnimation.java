/*
 * Plays a ten-frame deletion effect, with frames loaded once into a static array shared by every
 * instance, so loadBitmaps must run before any instance draws. Each instance keeps its own frame
 * index and elapsed time: start rewinds to frame 0, update advances one frame per passing
 * interval, and drawInRect stretches the current frame into the given rectangle.
 */
package com.zentelin.kunocombo.game.level;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.zentelin.kunocombo.R;

/**
 * This class is responsible of loading the delete animation images into memory,
 * and update the animation depending on the elapsed time between every drawing.
 */
public class DeleteAnimation {

    // Constants
    private static final int NUMBER_OF_STEPS = 10;
    private static final int ANIMATION_STEP_DELAY_MILLIS = 35;

    /**
     * Used as the initial mStep, so a new instance reports itself finished until start is called.
     */
    private static final int LAST_STEP = NUMBER_OF_STEPS - 1;

    private static final Bitmap[] ANIMATION_STEPS = new Bitmap[NUMBER_OF_STEPS];

    // Vars
    private int mStep = LAST_STEP;
    private long mMillis;

    public static void loadBitmaps(Resources res) {
        ANIMATION_STEPS[0] = BitmapFactory.decodeResource(res, R.drawable.delete_s0);
        ANIMATION_STEPS[1] = BitmapFactory.decodeResource(res, R.drawable.delete_s1);
        ANIMATION_STEPS[2] = BitmapFactory.decodeResource(res, R.drawable.delete_s2);
        ANIMATION_STEPS[3] = BitmapFactory.decodeResource(res, R.drawable.delete_s3);
        ANIMATION_STEPS[4] = BitmapFactory.decodeResource(res, R.drawable.delete_s4);
        ANIMATION_STEPS[5] = BitmapFactory.decodeResource(res, R.drawable.delete_s5);
        ANIMATION_STEPS[6] = BitmapFactory.decodeResource(res, R.drawable.delete_s6);
        ANIMATION_STEPS[7] = BitmapFactory.decodeResource(res, R.drawable.delete_s7);
        ANIMATION_STEPS[8] = BitmapFactory.decodeResource(res, R.drawable.delete_s8);
        ANIMATION_STEPS[9] = BitmapFactory.decodeResource(res, R.drawable.delete_s9);
    }

    public void start() {
        mMillis = 0;
        mStep = 0;
    }

    public void update(long elapsedMillis) {
        if (isAnimationFinished()) {
            return;
        }

        mMillis += elapsedMillis;
        // The step advances only once the accumulated time is strictly over 35 ms, and the
        // leftover time is dropped, so at most one frame passes per call. Example: with 16 ms per
        // call the total goes 16, 32, 48, advancing every third call, so the nine advances from
        // frame 0 to 9 take 27 calls, about 432 ms.
        if (mMillis > ANIMATION_STEP_DELAY_MILLIS) {
            mMillis = 0;
            mStep++;
        }
    }

    public void drawInRect(Canvas canvas, RectF rectF) {
        canvas.drawBitmap(ANIMATION_STEPS[mStep], null, rectF, null);
    }

    /**
     * Reaching the last index counts as finished, so update stops advancing there.
     */
    public boolean isAnimationFinished() {
        return (mStep >= LAST_STEP);
    }
}
