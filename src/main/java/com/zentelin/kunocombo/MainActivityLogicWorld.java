/*
 * Drives the world-map screen by creating a WorldLogic for the world surface and wiring the
 * start-level, booster, crystal shop, story and remove-ads dialogs together. When the activity
 * switches here, bindToActivity either starts a world-part transition animation or opens the story
 * dialog for the active level, and onTransitionAnimationFinished later completes that transition.
 * onStartLevel fills the start dialog, and confirming it prepares the level logic and switches the
 * activity to the level state. The crystal counter is refreshed through the GlobalGameState
 * listener registered in the constructor.
 */
package com.zentelin.kunocombo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentelin.kunocombo.controls.dialogs.CrystalShopDialog;
import com.zentelin.kunocombo.controls.dialogs.OverlayStoryDialog;
import com.zentelin.kunocombo.controls.dialogs.RemoveAdsDialog;
import com.zentelin.kunocombo.controls.dialogs.SelectBoosterDialog;
import com.zentelin.kunocombo.controls.dialogs.StartLevelDialog;
import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.StoryDialogLine;
import com.zentelin.kunocombo.game.level.Booster;
import com.zentelin.kunocombo.game.level.LevelPattern;
import com.zentelin.kunocombo.game.level.LevelPatternFactory;
import com.zentelin.kunocombo.game.world.WorldLogic;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GlobalAdHandler;
import com.zentelin.kunocombo.surface.WorldSurface;

/**
 * World logic for the activity.
 */
class MainActivityLogicWorld extends MainActivityLogicWithSurface
        implements WorldLogic.TransitionListener,
        GlobalGameState.DataChangedListener,
        StartLevelDialog.StartCallback,
        View.OnClickListener {

    private final SelectBoosterDialog mSelectBoosterDialog;
    private final StartLevelDialog mStartLevelDialog;
    private final CrystalShopDialog mCrystalShopDialog;
    private final OverlayStoryDialog mOverlayStoryDialog;
    private final RemoveAdsDialog mRemoveAdsDialog;
    private final ViewGroup mCrystals;
    private final TextView mCrystalsText;

    /**
     * Constructor.
     * @param mainActivity The MainActivity.
     * @param root Layout for the world.
     */
    MainActivityLogicWorld(final MainActivity mainActivity, ViewGroup root) {
        // The WorldLogic is created here and handed to the base class, which attaches it to the
        // surface and runs it on a SurfaceLogicThread; mLogic is cast back to WorldLogic wherever
        // world-specific calls are needed.
        super(mainActivity, root, R.id.world_surface, new WorldLogic());

        ((WorldLogic) mLogic).setTransitionListener(this);

        mSelectBoosterDialog = mViewGroup.findViewById(R.id.world_select_booster_dialog);
        mStartLevelDialog = mViewGroup.findViewById(R.id.world_start_level_dialog);
        mCrystalShopDialog = mViewGroup.findViewById(R.id.crystal_shop);
        mOverlayStoryDialog = mViewGroup.findViewById(R.id.overlay_story);
        mRemoveAdsDialog = mViewGroup.findViewById(R.id.dialog_remove_ads);
        // The start dialog receives the crystal shop and booster dialogs it works with, plus this
        // object as its callback, so a confirmed start ends in onStartConfirmed.
        mStartLevelDialog.initialize(mCrystalShopDialog, mSelectBoosterDialog, this);
        mCrystalShopDialog.initialize();
        mOverlayStoryDialog.initialize();
        mRemoveAdsDialog.initialize(mCrystalShopDialog);

        mCrystals = mViewGroup.findViewById(R.id.world_info_crystals);
        mCrystals.setOnClickListener(this);
        mCrystalsText = mViewGroup.findViewById(R.id.world_info_crystals_text);

        GlobalGameState globalGameState = GlobalGameState.getInstance();
        // Once registered, every crystal change reaches onCrystalsChanged, which rewrites the
        // counter text.
        globalGameState.addDataChangedListener(this);
    }

    /**
     * Method to be called when the MainActivity changes to the world state.
     */
    @Override
    void bindToActivity() {
        super.bindToActivity();
        setupWorldSurfaceAndMusic();

        GlobalGameState gameState = GlobalGameState.getInstance();
        // With a pending transition, the crystals view is hidden and the animation plays; the
        // story dialog is then opened by onTransitionAnimationFinished instead of here, and the
        // remove-ads check is skipped for this entry.
        if (gameState.consumeWorldPartTransition()) {
            mCrystals.setVisibility(View.INVISIBLE);
            ((WorldLogic) mLogic).startWorldPartTransition();
        } else {
            mOverlayStoryDialog.openDialog(StoryDialogLine.getKeyWorld(GlobalGameState.getInstance().getActiveLevel()));

            // check, if recommending to remove ads
            GlobalAdHandler globalAdHandler = GlobalAdHandler.getInstance();
            if (globalAdHandler.isRemoveAdsDialogRecommended()) {
                mRemoveAdsDialog.openDialog();
            }
        }
        // Called directly so the counter is correct on entry, not only after the next crystal
        // change.
        onCrystalsChanged();
    }

    /**
     * Open the crystal shop when the crystals view is clicked.
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.world_info_crystals) {
            mCrystalShopDialog.openDialog();
        }
    }

    /**
     * Handle the back key: close the topmost open dialog or return to the menu.
     */
    @Override
    void onBackKeyPressed() {
        // The checks run in this order, so each back press closes only the first visible dialog in
        // the list; the booster dialog is just hidden rather than closed. Only when none is
        // visible does the activity return to the menu.
        if (mCrystalShopDialog.getVisibility() == View.VISIBLE) {
            mCrystalShopDialog.closeDialog();
        } else if (mSelectBoosterDialog.getVisibility() == View.VISIBLE) {
            mSelectBoosterDialog.setVisibility(View.GONE);
        } else if (mStartLevelDialog.getVisibility() == View.VISIBLE) {
            mStartLevelDialog.closeDialog();
        } else if (mOverlayStoryDialog.getVisibility() == View.VISIBLE) {
            mOverlayStoryDialog.closeDialog();
        } else if (mRemoveAdsDialog.getVisibility() == View.VISIBLE) {
            mRemoveAdsDialog.closeDialog();
        } else {
            mMainActivity.changeState(MainActivity.STATE_MENU);
        }
    }

    /**
     * The user clicked a level in the world view, show the StartLevelDialog.
     * @param level Selected level number.
     */
    @Override
    public void onStartLevel(int level) {
        LevelPattern levelPattern = LevelPatternFactory.getLevelPattern(level);
        // An already open start dialog is closed before showDialog, so tapping another level
        // replaces its content.
        if (mStartLevelDialog.getVisibility() == View.VISIBLE) {
            mStartLevelDialog.closeDialog();
        }
        mStartLevelDialog.showDialog(levelPattern);
    }

    /**
     * The user confirmed to start the selected level.
     * @param levelPattern The level pattern of the selected level.
     * @param booster The selected booster, or null, if none selected.
     */
    @Override
    public void onStartConfirmed(LevelPattern levelPattern, Booster booster) {
        // The level logic is set up before changeState, so the level state already holds the
        // pattern, the REGULAR mode and the booster (which may be null) when it becomes active.
        MainActivityLogicLevel levelLogic =
                (MainActivityLogicLevel) mMainActivity.getMainActivityLogicLevel();
        levelLogic.initializeLevel(MainActivityLogicLevel.Mode.REGULAR, levelPattern, booster);

        mMainActivity.changeState(MainActivity.STATE_LEVEL);
    }

    @Override
    public void onTransitionAnimationFinished() {
        // worldPartFinished runs before setupWorldSurfaceAndMusic so that the music and surface
        // are chosen for the new active part. The view changes at the end are posted with
        // runOnUiThread, so they run on the UI thread whichever thread delivers this callback.
        GlobalGameState globalGameState = GlobalGameState.getInstance();
        globalGameState.worldPartFinished();
        setupWorldSurfaceAndMusic();
        ((WorldLogic) mLogic).stopWorldPartTransition();
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mCrystals.setVisibility(View.VISIBLE);
                mOverlayStoryDialog.openDialog(StoryDialogLine.getKeyWorld(GlobalGameState.getInstance().getActiveLevel()));
            }
        });
    }

    /**
     * Update the number of crystals in the crystals view.
     */
    @Override
    public void onCrystalsChanged() {
        // The formatted string receives the current crystal count as its single argument.
        mCrystalsText.setText(mViewGroup.getContext().getString(
                R.string.world_info_crystals,
                GlobalGameState.getInstance().getCrystals()));
    }

    private void setupWorldSurfaceAndMusic() {
        // start playing music
        AudioMixer audioMixer = AudioMixer.getInstance();
        // The active part of the world indexes MUSIC_RESOURCE_IDS, so it must stay within that
        // array's bounds.
        audioMixer.loadMusic(mMainActivity, WorldLogic.MUSIC_RESOURCE_IDS[
                GlobalGameState.getInstance().getActivePartOfWorld()]);
        audioMixer.playMusic();

        // The cast requires the view found by R.id.world_surface to be a WorldSurface. The part of
        // the world is selected before the level buttons and scroll position are set up.
        WorldSurface worldSurface = (WorldSurface) mSurface;
        worldSurface.selectPartOfWorld(mMainActivity.getResources());
        worldSurface.updateWorldLevelButtons();
        worldSurface.setupScrollPosition();
    }
}
