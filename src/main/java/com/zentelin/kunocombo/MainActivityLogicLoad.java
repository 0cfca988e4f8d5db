package com.zentelin.kunocombo;

import android.view.ViewGroup;

import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.level.DeleteAnimation;
import com.zentelin.kunocombo.game.world.TeleportAnimation;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GlobalAdHandler;
import com.zentelin.kunocombo.global.GlobalOptions;
import com.zentelin.kunocombo.global.GlobalPurchaseHandler;
import com.zentelin.kunocombo.global.GlobalUIResources;
import com.zentelin.kunocombo.surface.controls.WorldLevelButton;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity logic for the loading screen.
 * It shows a loading screen at the beginning. After the timer and the loading is finished, it jumps to the menu.
 */
class MainActivityLogicLoad extends MainActivityLogic {

    /**
     * Both must be true before leaving for the menu; each path sets its own flag and then checks.
     */
    private boolean mTimerFinished, mLoadingFinished;

    MainActivityLogicLoad(MainActivity mainActivity, ViewGroup viewGroup) {
        super(mainActivity, viewGroup);
    }

    /**
     * This method starts running the loading and timer threads after the activity was bound to the layout.
     * It also starts the instances of all data handlers.
     */
    @Override
    void bindToActivity() {
        super.bindToActivity();

        // Reset on every bind so the loading screen waits again.
        this.mLoadingFinished = false;
        this.mTimerFinished = false;

        // Initialize timer. After 3 seconds, it tries to continue to the menu on the UI thread
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                MainActivityLogicLoad.this.mTimerFinished = true;
                MainActivityLogicLoad.this.mMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivityLogicLoad.this.continueToMenu();
                    }
                });
            }
        }, 3000);

        // Start loading thread
        Thread loadingThread = new Thread() {
            @Override
            public void run() {
                MainActivityLogicLoad.this.mMainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Initializations on the UI Thread
                        GlobalAdHandler.getInstance().initialize(MainActivityLogicLoad.this.mMainActivity);
                        GlobalPurchaseHandler.getInstance().initialize(MainActivityLogicLoad.this.mMainActivity);

                        GlobalOptions globalOptions = GlobalOptions.getInstance();
                        // Options load before the mixer so the saved volumes can be applied right
                        // after it starts.
                        globalOptions.loadData(MainActivityLogicLoad.this.mMainActivity);

                        AudioMixer audioMixer = AudioMixer.getInstance();
                        audioMixer.initialize(MainActivityLogicLoad.this.mMainActivity);
                        audioMixer.setVolumeMusic(globalOptions.getVolumeMusic());
                        audioMixer.setVolumeEffects(globalOptions.getVolumeEffects());

                        GlobalGameState.getInstance().loadData(MainActivityLogicLoad.this.mMainActivity);

                        // Load static data as well.
                        TeleportAnimation.loadBitmaps(MainActivityLogicLoad.this.mMainActivity.getResources());
                        DeleteAnimation.loadBitmaps(MainActivityLogicLoad.this.mMainActivity.getResources());
                        WorldLevelButton.setFont(GlobalUIResources.getFontRegular(MainActivityLogicLoad.this.mMainActivity));
                        WorldLevelButton.loadBitmaps(MainActivityLogicLoad.this.mMainActivity.getResources());

                        // Set last so the menu is not entered before all static data is loaded.
                        MainActivityLogicLoad.this.mLoadingFinished = true;
                        MainActivityLogicLoad.this.continueToMenu();
                    }
                });
            }
        };
        loadingThread.start();
    }

    /**
     * Continues to the menu if the timer and loading has both finished.
     */
    private void continueToMenu() {
        // Called from both the timer and the loading work; whichever runs last finds both flags
        // set and changes to the menu state.
        if(this.mTimerFinished && this.mLoadingFinished) {
            this.mMainActivity.changeState(MainActivity.STATE_MENU);
        }
    }

    @Override
    void onBackKeyPressed() {
        // Do nothing while loading.
    }
}
