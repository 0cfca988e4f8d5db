/*
 * Draws one numbered level tile, picking a locked, active or solved bitmap by its state and
 * writing the level number on it unless it is locked. Size, font and bitmaps are static fields
 * shared by every instance, so loadBitmaps and onGraphicsScaleChanged must run before any draw.
 * The shared rectangle always starts at (0, 0), so drawing and hit tests both work in the button's
 * own local coordinates.
 */
package com.zentelin.kunocombo.surface.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.global.GlobalUIResources;
import com.zentelin.kunocombo.global.GraphicsScale;

import java.util.Locale;

public class WorldLevelButton {

    /**
     * Shared bounds of every button, kept at the origin; it stays empty until
     * onGraphicsScaleChanged gives it a size.
     */
    private static final Rect RECT_IMG = new Rect();
    private static final Paint PAINT_TEXT = new Paint();

    static {
        PAINT_TEXT.setColor(GlobalUIResources.COLOR_GREEN_LIGHT);
        PAINT_TEXT.setTextAlign(Paint.Align.CENTER);
    }

    private final static int LOGIC_WIDTH = 32;
    private final static int LOGIC_HEIGHT = 24;
    private final static int LOGIC_FONT_SIZE = 16;


    public static void setFont(Typeface typeface) {
        PAINT_TEXT.setTypeface(typeface);
    }

    public static void loadBitmaps(Resources resources) {
        IMG_LOCKED = BitmapFactory.decodeResource(resources, R.drawable.world_button_level_locked);
        IMG_ACTIVE = BitmapFactory.decodeResource(resources, R.drawable.world_button_level_active);
        IMG_SOLVED = BitmapFactory.decodeResource(resources, R.drawable.world_button_level_solved);
    }

    public static void onGraphicsScaleChanged() {
        // Logical units are scaled and truncated; for example, scale 1.5 gives a 48 by 36
        // rectangle and 24 px text.
        RECT_IMG.set(0, 0, (int) (GraphicsScale.scale * LOGIC_WIDTH), (int) (GraphicsScale.scale * LOGIC_HEIGHT));
        PAINT_TEXT.setTextSize(GraphicsScale.scale * LOGIC_FONT_SIZE);
    }

    private final int mLevel;
    private final String mLevelString;

    private WorldLevelButton.State mState = WorldLevelButton.State.LOCKED;

    public WorldLevelButton(int level) {
        mLevel = level;
        // Formatted once here, with the default locale's digits, so draw does not build a string
        // on each frame.
        mLevelString = String.format(Locale.getDefault(), "%d", level);
    }

    public void setState(WorldLevelButton.State state) {
        mState = state;
    }

    /**
     * x and y must be relative to the button's top-left corner, because the rectangle is never
     * offset.
     */
    public boolean isPointInRect(int x, int y) {
        return RECT_IMG.contains(x, y);
    }

    public boolean isNotLocked() {
        return mState != WorldLevelButton.State.LOCKED;
    }

    public void draw(Canvas canvas) {
        switch (mState) {
            case LOCKED:
                canvas.drawBitmap(IMG_LOCKED, null, RECT_IMG, null);
                break;
            case ACTIVE:
                canvas.drawBitmap(IMG_ACTIVE, null, RECT_IMG, null);
                // The centre y is the text baseline, so the digits sit above the vertical middle.
                canvas.drawText(mLevelString, RECT_IMG.centerX(), RECT_IMG.centerY(), PAINT_TEXT);
                break;
            case SOLVED:
                canvas.drawBitmap(IMG_SOLVED, null, RECT_IMG, null);
                canvas.drawText(mLevelString, RECT_IMG.centerX(), RECT_IMG.centerY(), PAINT_TEXT);
                break;
        }
    }

    public int getLevel() {
        return mLevel;
    }

    private static Bitmap IMG_LOCKED;
    private static Bitmap IMG_ACTIVE;
    private static Bitmap IMG_SOLVED;

    public enum State {
        LOCKED, ACTIVE, SOLVED
    }
}
