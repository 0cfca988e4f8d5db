/*
 * Base SurfaceView that holds the game logic and renders one frame by locking the holder's canvas,
 * drawing under mLock and posting the result.
 */
package com.zentelin.kunocombo.surface;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.zentelin.kunocombo.game.AbstractLogic;

/**
 * Game surface for whole game.
 */
public abstract class AbstractSurface extends SurfaceView {

    AbstractLogic mLogic;
    /**
     * Subclasses take this same lock around touch handling, so input changes and drawing never
     * interleave.
     */
    final Object mLock = new Object();

    AbstractSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLogic(AbstractLogic logic) {
        mLogic = logic;
    }

    /**
     * The inner finally posts the canvas even when draw throws; any exception is printed and that
     * frame is skipped instead of reaching the caller.
     */
    void redraw() {
        try {
            Canvas canvas = getHolder().lockCanvas();
            try {
                synchronized (mLock) {
                    draw(canvas);
                }
            } finally {
                getHolder().unlockCanvasAndPost(canvas);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
