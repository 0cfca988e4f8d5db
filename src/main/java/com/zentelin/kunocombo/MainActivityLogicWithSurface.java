package com.zentelin.kunocombo;

import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.zentelin.kunocombo.game.AbstractLogic;
import com.zentelin.kunocombo.global.GraphicsScale;
import com.zentelin.kunocombo.surface.AbstractSurface;
import com.zentelin.kunocombo.surface.SurfaceLogicThread;

/**
 * A framework for MainActivityLogic classes which use a (logic) surface.
 */
abstract class MainActivityLogicWithSurface extends MainActivityLogic
        implements SurfaceHolder.Callback {

    /**
     * True between surfaceChanged and surfaceDestroyed; the render thread may only run while this
     * is set.
     */
    private boolean mSurfaceReadyToDraw;

    final AbstractSurface mSurface;
    final AbstractLogic mLogic;
    private SurfaceLogicThread mThread = null;

    /**
     * Constructor.
     * @param mainActivity The MainActivity.
     * @param root Layout for this state.
     * @param surfaceId Resource ID of the surface used in this state.
     * @param logic The logic drawn onto the surface.
     */
    MainActivityLogicWithSurface(final MainActivity mainActivity, ViewGroup root, int surfaceId,
                                 AbstractLogic logic) {
        super(mainActivity, root);

        // initialize Surface
        mSurface = mViewGroup.findViewById(surfaceId);
        mLogic = logic;
        mSurfaceReadyToDraw = false;
        // Registering this class as the callback is what drives surfaceChanged and
        // surfaceDestroyed, and so the thread start and stop.
        SurfaceHolder surfaceHolder = mSurface.getHolder();
        surfaceHolder.addCallback(this);
        mSurface.setLogic(mLogic);
    }

    /**
     * Setup for the state of a 'main activity' is active or not.
     * @param state Whether the state of a 'main activity' is active or not.
     */
    @Override
    void setActiveState(boolean state) {
        super.setActiveState(state);
        updateSurfaceLogicThread();
    }

    /**
     * If the surface was created and (implicitly) changed, update the scale and start drawing.
     * @param surfaceHolder Unused.
     * @param format Unused.
     * @param width Width of the surface in pixels.
     * @param height Height of the surface in pixels.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The scale is updated before the thread may start, so the first frame uses the new size.
        GraphicsScale.updateScale(width, height);
        mSurfaceReadyToDraw = true;
        updateSurfaceLogicThread();
    }

    /**
     * Prepare shutting down the surface logic thread.
     * @param surfaceHolder Unused.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mSurfaceReadyToDraw = false;
        updateSurfaceLogicThread();
    }

    boolean isReadyToRenderSurface() {
        // Both conditions are required: the state must be active and the surface must be drawable.
        return mMainActivityActive && mSurfaceReadyToDraw;
    }

    /**
     * Start or stop the SurfaceLogicThread.
     */
    void updateSurfaceLogicThread() {
        if (isReadyToRenderSurface()) {
            // The null check keeps at most one thread running.
            if (mThread == null) {
                mThread = new SurfaceLogicThread(mSurface, mLogic);
                mThread.setRunning(true);
                mThread.start();
            }
        } else if (mThread != null) {
            // The thread is signalled to stop, then waited on for up to 1000 ms, and once more if
            // interrupted. mThread is cleared even if the thread is still running after the
            // timeout.
            mThread.setRunning(false);
            try {
                mThread.join(1000);
            } catch (InterruptedException e) {
                try {
                    mThread.join(1000);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
            }
            mThread = null;
        }
    }

    /**
     * Nothing to do here, because surfaceChanged always follows creation and starts the thread.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {}
}
