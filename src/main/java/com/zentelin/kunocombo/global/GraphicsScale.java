/*
 * Maps a fixed 200x320 logic screen onto the real surface with one uniform scale and centered
 * letterbox offsets, then notifies registered listeners. All fields are static and stay zero until
 * updateScale runs, so listeners read them only after that call.
 */
package com.zentelin.kunocombo.global;

import java.util.ArrayList;

public class GraphicsScale {

    public interface ChangeListener {
        void onGraphicsScaleChanged();
    }

    private static final ArrayList<ChangeListener> mChangeListeners = new ArrayList<>(3);

    public static int surfaceWidth;
    public static int surfaceHeight;

    public static final int LOGIC_WIDTH = 200;
    public static final int LOGIC_HEIGHT = 320;
    public static float scale;
    public static int letterBoxOffsetX;
    public static int letterBoxOffsetY;
    public static float scaleLevelButtonPos; // scale of WorldLevelButton positions, based on LOGIC_WIDTH only

    public static void updateScale(int w, int h) {
        surfaceWidth = w;
        surfaceHeight = h;
        float scaleX = ((float) surfaceWidth) / LOGIC_WIDTH;
        float scaleY = ((float) surfaceHeight) / LOGIC_HEIGHT;
        // The smaller factor keeps the whole logic screen visible; for 1080x1920, scaleX 5.4 and
        // scaleY 6.0 give scale 5.4, offsetX 0 and offsetY (1920 - 1728) / 2 = 96.
        scale = Math.min(scaleX, scaleY);
        scaleLevelButtonPos = scaleX;
        letterBoxOffsetX = ((int) (surfaceWidth - LOGIC_WIDTH * scale)) / 2;
        letterBoxOffsetY = ((int) (surfaceHeight - LOGIC_HEIGHT * scale)) / 2;
        // Listeners run on the calling thread in registration order, after every field above is
        // set.
        for(ChangeListener callback : mChangeListeners) {
            callback.onGraphicsScaleChanged();
        }
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice.
     */
    public static void addChangeListener(ChangeListener callback) {
        mChangeListeners.add(callback);
    }
}
