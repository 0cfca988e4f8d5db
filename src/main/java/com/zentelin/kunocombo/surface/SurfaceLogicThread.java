package com.zentelin.kunocombo.surface;

import com.zentelin.kunocombo.game.AbstractLogic;

public class SurfaceLogicThread extends Thread {

    private final AbstractSurface mSurface;
    private final AbstractLogic mLogic;

    /**
     * volatile so that setRunning(false) from another thread is seen by the loop.
     */
    private volatile boolean mRunning = false;

    public SurfaceLogicThread(AbstractSurface surface, AbstractLogic logic) {
        mSurface = surface;
        mLogic = logic;
    }

    @Override
    public void run() {
        long currentTime;
        // Starting from now makes the first delta near zero.
        long lastTime = System.currentTimeMillis();
        while (mRunning) {

            currentTime = System.currentTimeMillis();
            long delta = currentTime - lastTime;
            // logic
            mLogic.update(delta);
            // draw
            mSurface.redraw();
            // sleep - minimum 5 milliseconds
            long desiredFrameRate = 50; // our desired number of FPS
            long minSleepTime = 5;
            // At 50 FPS the budget is 20 ms, so a frame that took 12 ms sleeps 8 ms and any frame of
            // 15 ms or more hits the 5 ms floor.
            long desiredSleepTime = (1000 / desiredFrameRate) - (System.currentTimeMillis() - currentTime); // subtracting the time spent on this frame
            try {
                sleep(Math.max(minSleepTime, desiredSleepTime));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // save time
            lastTime = currentTime;
        }
    }

    public void setRunning(boolean running) {
        mRunning = running;
    }
}
