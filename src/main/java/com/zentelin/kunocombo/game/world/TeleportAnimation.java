/*
 * Plays a ten-frame full-screen teleport effect. loadBitmaps fills a static frame table that all
 * instances share, and start rewinds to frame 0 and plays the teleport sound. update then advances
 * at most one frame per call as elapsed time builds up, and draw paints the current frame scaled
 * to the surface. The static source and destination rectangles are recomputed on every
 * GraphicsScale change, so loadBitmaps must run before the first change notice and before any
 * draw.
 */
package com.zentelin.kunocombo.game.world;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GraphicsScale;

public class TeleportAnimation implements GraphicsScale.ChangeListener
{
    /**
     * Shared by every instance; each scale change rewrites both with the same values.
     */
    private static final Rect SRC_RECT = new Rect();
    private static final Rect DST_RECT = new Rect();
    private static final Bitmap[] ANIMATION_STEPS = new Bitmap[10];

    private static final int NUMBER_OF_STEPS = 10;
    private static final int LAST_STEP = NUMBER_OF_STEPS - 1;
    private static final int[] ANIMATION_STEP_DELAY_MILLIS = {
            200, 180, 160, 140, 120, 100, 100, 100, 150, 500
    };

    private long mMillis;
    private int mStep;

    public static void loadBitmaps(Resources resources)
    {
        ANIMATION_STEPS[0] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s01);
        ANIMATION_STEPS[1] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s02);
        ANIMATION_STEPS[2] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s03);
        ANIMATION_STEPS[3] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s04);
        ANIMATION_STEPS[4] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s05);
        ANIMATION_STEPS[5] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s06);
        ANIMATION_STEPS[6] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s07);
        ANIMATION_STEPS[7] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s08);
        ANIMATION_STEPS[8] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s09);
        ANIMATION_STEPS[9] = BitmapFactory.decodeResource(resources, R.drawable.teleport_s10);
    }

    public TeleportAnimation()
    {
        GraphicsScale.addChangeListener(this);

        // Starting on the last frame makes isAnimationFinished true until start is called, so an
        // idle animation never advances.
        mStep = LAST_STEP;
    }

    public void start()
    {
        mMillis = 0;
        mStep = 0;

        AudioMixer.getInstance().playTeleport();
    }

    public void update(long elapsedMillis)
    {
        if (isAnimationFinished()) {
            return;
        }

        mMillis += elapsedMillis;
        if (mMillis > ANIMATION_STEP_DELAY_MILLIS[mStep]) {
            // Leftover time is dropped, not carried over, and only one frame advances per call.
            // With a 16 ms tick, frame 0 (200 ms) ends on the 13th call, at 208 ms, because 192
            // does not exceed 200.
            mMillis = 0;
            mStep++;
        }
    }

    public void draw(Canvas canvas)
    {
        // Once finished, mStep stays at LAST_STEP, so draw keeps showing the tenth frame.
        canvas.drawBitmap(ANIMATION_STEPS[mStep], SRC_RECT, DST_RECT, null);
    }

    public boolean isAnimationFinished()
    {
        return mStep >= LAST_STEP;
    }

    @Override
    public void onGraphicsScaleChanged()
    {
        // Fits the frame width to the surface width, then cuts clippedHeight rows from the top and
        // bottom of the source. Example: a 480x1000 frame on a 1080x1920 surface gives a factor of
        // 2.25 and a scaled height of 2250. The 165 surface pixels cut at each end are 73 source
        // rows, so source rows 73 to 927 are drawn.
        float scaleFactor = ((float) GraphicsScale.surfaceWidth / ANIMATION_STEPS[0].getWidth());

        int visibleHeight = GraphicsScale.surfaceHeight;
        float scaledHeight = ANIMATION_STEPS[0].getHeight() * scaleFactor;
        int clippedHeight = (int) ((scaledHeight - visibleHeight) / 2f / scaleFactor);

        SRC_RECT.set(0, clippedHeight, ANIMATION_STEPS[0].getWidth(), ANIMATION_STEPS[0].getHeight() - clippedHeight);
        DST_RECT.set(0, 0, GraphicsScale.surfaceWidth, GraphicsScale.surfaceHeight);
    }
}
