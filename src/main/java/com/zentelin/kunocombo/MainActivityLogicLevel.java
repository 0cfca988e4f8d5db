/*
 * Runs the level screen. It starts a level or a bonus round in LevelLogic and keeps the HUD and
 * the pause, won and lost overlays in step with that logic. It also turns button presses, the back
 * key and ad results into state changes. LevelLogic reports changes through
 * onLevelLogicDataChanged, which posts all its work to the UI thread. There it records wins in
 * GlobalGameState, works out the bonus offered after a loss and plays the end sounds. The bonus
 * amounts stay in fields until a rewarded ad or a crystal payment starts the bonus round, and
 * every level start resets them. When an interstitial ad is shown, navigation waits in
 * mInterstitialAdFinishedAction until onInterstitialAdFinished runs it.
 */
package com.zentelin.kunocombo;

import android.annotation.SuppressLint;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardItem;
import com.zentelin.kunocombo.controls.CrystalButton;
import com.zentelin.kunocombo.controls.DialogButton;
import com.zentelin.kunocombo.controls.dialogs.CrystalShopDialog;
import com.zentelin.kunocombo.controls.dialogs.MessageDialog;
import com.zentelin.kunocombo.controls.dialogs.OverlayStoryDialog;
import com.zentelin.kunocombo.game.DailyPuzzleUtil;
import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.MessageUtil;
import com.zentelin.kunocombo.game.StoryDialogLine;
import com.zentelin.kunocombo.game.level.Booster;
import com.zentelin.kunocombo.game.level.ComboWinCondition;
import com.zentelin.kunocombo.game.level.ComboWinViewGroup;
import com.zentelin.kunocombo.game.level.LevelLogic;
import com.zentelin.kunocombo.game.level.LevelPattern;
import com.zentelin.kunocombo.game.world.WorldLogic;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GlobalAdHandler;
import com.zentelin.kunocombo.global.GlobalUIResources;
import com.zentelin.kunocombo.surface.LevelSurface;

/**
 * Acts as its own listener for LevelLogic data, crystal changes and clicks, all wired in the
 * constructor. For ad results it passes itself to GlobalAdHandler on each show call.
 */
class MainActivityLogicLevel extends MainActivityLogicWithSurface implements
        LevelLogic.ChangeListener, GlobalGameState.DataChangedListener, GlobalAdHandler.AdFinishedListener, View.OnClickListener {
    // UI Objects
    private final TextView mLevel;
    /**
     * Container for the crystal counter. It is visible only while paused or after the level ends,
     * and clicking it opens the crystal shop.
     */
    private final ViewGroup mCrystals;
    private final TextView mCrystalsText;
    private final TextView mMoves;
    private final TextView mTime;
    /**
     * Always four slots. Slots beyond the level's number of win conditions are initialized with
     * null.
     */
    private final ComboWinViewGroup[] mComboWinViewGroups;
    private final TextView mLevelLostBonusText;
    /**
     * Enabled only while a rewarded video is available. It is disabled during a video so a second
     * tap cannot start another one.
     */
    private final DialogButton mLevelLostBonusButtonCommercial;
    private final ConstraintLayout mPauseDialog;
    private final ConstraintLayout mWonDialog;
    private final ConstraintLayout mLostDialog;
    private final CrystalShopDialog mCrystalShopDialog;
    private final OverlayStoryDialog mOverlayStoryDialog;
    private final MessageDialog mMessageDialog;

    // Attributes
    private Mode mCurrentMode;
    /**
     * Kept so that repeating the level reuses the same pattern. The bonus moves and time are also
     * derived from this pattern's original limits.
     */
    private LevelPattern mCurrentLevelPattern;
    /**
     * Amounts offered after a loss; zero means no bonus of that kind. startLevelResetJobs clears
     * them.
     */
    private int mBonusBlocks, mBonusMoves, mBonusTime;
    /**
     * Armed on every level start. The first surface update that finds the surface ready unpauses
     * once and then clears the flag.
     */
    private boolean mAutoUnpause;
    private enum InterstitialAdFinishedAction{GO_BACK, REPEAT_LEVEL};
    /**
     * Null when no interstitial is pending. It is set only when showInterstitialVideo reports that
     * an ad was shown.
     */
    private InterstitialAdFinishedAction mInterstitialAdFinishedAction;

    @SuppressLint("SetTextI18n")
    MainActivityLogicLevel(final MainActivity mainActivity, ViewGroup viewGroup) {
        // The fresh LevelLogic becomes mLogic in the superclass; every (LevelLogic) cast in this
        // class relies on that.
        super(mainActivity, viewGroup, R.id.level_surface, new LevelLogic());

        this.mViewGroup.findViewById(R.id.level_pause_dialog_button_exit).setOnClickListener(this);
        this.mViewGroup.findViewById(R.id.level_pause_dialog_button_continue).setOnClickListener(this);
        this.mViewGroup.findViewById(R.id.level_won_dialog_button_continue).setOnClickListener(this);
        this.mViewGroup.findViewById(R.id.level_lost_dialog_button_back).setOnClickListener(this);
        this.mViewGroup.findViewById(R.id.level_lost_dialog_button_repeat).setOnClickListener(this);
        this.mLevelLostBonusButtonCommercial = this.mViewGroup.findViewById(R.id.level_lost_dialog_bonus_button_commercial);
        // Appends a fixed suffix to the label taken from the layout, once per construction.
        this.mLevelLostBonusButtonCommercial.setText(this.mLevelLostBonusButtonCommercial.getText()+"\uD83C\uDFAC");
        this.mLevelLostBonusButtonCommercial.setOnClickListener(this);
        CrystalButton crystalButton = this.mViewGroup.findViewById(R.id.level_lost_dialog_bonus_button_crystals);
        crystalButton.setOnClickListener(this);
        // The label is filled with the same cost constant that the click handler charges, so the
        // shown price and the real charge match.
        crystalButton.setText(this.mMainActivity.getString(R.string.level_lost_dialog_bonus_button_crystals, LevelLogic.CRYSTAL_COSTS_FOR_RESUME_WITH_BONUS));
        ((LevelLogic)this.mLogic).setDataListener(this);
        GlobalGameState.getInstance().addDataChangedListener(this);

        // UI Objects
        this.mLevel = this.mViewGroup.findViewById(R.id.level_text_level);
        this.mCrystals = this.mViewGroup.findViewById(R.id.level_info_crystals);
        this.mCrystals.setOnClickListener(this);
        this.mCrystalsText = this.mViewGroup.findViewById(R.id.level_info_crystals_text);
        this.mTime = this.mViewGroup.findViewById(R.id.level_text_time);
        this.mMoves = this.mViewGroup.findViewById(R.id.level_text_moves);
        this.mComboWinViewGroups = new ComboWinViewGroup[4];
        this.mComboWinViewGroups[0] = new ComboWinViewGroup(
                this.mViewGroup,
                R.id.level_win_combo_first,
                R.id.level_win_combo_first_image,
                R.id.level_win_combo_first_text
        );
        this.mComboWinViewGroups[1] = new ComboWinViewGroup(
                this.mViewGroup,
                R.id.level_win_combo_second,
                R.id.level_win_combo_second_image,
                R.id.level_win_combo_second_text
        );
        this.mComboWinViewGroups[2] = new ComboWinViewGroup(
                this.mViewGroup,
                R.id.level_win_combo_third,
                R.id.level_win_combo_third_image,
                R.id.level_win_combo_third_text
        );
        this.mComboWinViewGroups[3] = new ComboWinViewGroup(
                this.mViewGroup,
                R.id.level_win_combo_fourth,
                R.id.level_win_combo_fourth_image,
                R.id.level_win_combo_fourth_text
        );
        this.mLevelLostBonusText = this.mViewGroup.findViewById(R.id.level_lost_dialog_bonus_text);
        this.mPauseDialog = this.mViewGroup.findViewById(R.id.level_pause_dialog);
        this.mWonDialog = this.mViewGroup.findViewById(R.id.level_won_dialog);
        this.mLostDialog = this.mViewGroup.findViewById(R.id.level_lost_dialog);
        this.mCrystalShopDialog = this.mViewGroup.findViewById(R.id.crystal_shop);
        this.mCrystalShopDialog.initialize();
        this.mOverlayStoryDialog = this.mViewGroup.findViewById(R.id.overlay_story);
        this.mOverlayStoryDialog.initialize();
        this.mMessageDialog = this.mViewGroup.findViewById(R.id.dialog_message);
        this.mMessageDialog.initialize();

        // Unpause as soon as the surface can first render.
        mAutoUnpause = true;
    }

    @Override
    void updateSurfaceLogicThread() {
        super.updateSurfaceLogicThread();
        // While the surface cannot render, the logic is held paused. Once mAutoUnpause has been
        // used, a later pause here is not undone automatically, so the pause dialog stays until
        // the player continues.
        if(!this.isReadyToRenderSurface()) {
            this.setPaused(true);
        } else if(mAutoUnpause) {
            this.setPaused(false);
            mAutoUnpause = false;
        }
    }

    /**
     * Expects mSurface to be a LevelSurface. The booster may be null, as it is when a lost level
     * is repeated.
     */
    void initializeLevel(Mode mode, LevelPattern levelPattern, Booster booster) {
        mCurrentMode = mode;
        mCurrentLevelPattern = levelPattern;

        LevelLogic logic = (LevelLogic)this.mLogic;
        logic.newLevel(mCurrentLevelPattern, booster);

        // Only regular and daily modes pick a world part for the background; any other mode keeps
        // the surface's current one.
        if(mCurrentMode == Mode.REGULAR) {
            ((LevelSurface) mSurface).selectPartOfWorld(this.mMainActivity.getResources(), WorldLogic.getWorldPartFromLevel(levelPattern.mLevel));
        } else if(mCurrentMode == Mode.DAILY) {
            ((LevelSurface) mSurface).selectPartOfWorld(this.mMainActivity.getResources(), DailyPuzzleUtil.getWorldPartForDailyLevel(levelPattern.mLevel));
        }
        this.mLevel.setText(this.mMainActivity.getString(mCurrentMode == Mode.DAILY ? R.string.level_info_daily_level : R.string.level_info_level, levelPattern.mLevel));
        this.mMoves.setVisibility(levelPattern.isMovesRestricted() ? View.VISIBLE : View.GONE);
        this.mTime.setVisibility(levelPattern.isSecondsRestricted() ? View.VISIBLE : View.GONE);

        ComboWinCondition[] combos = logic.getLevelMatrix().getWinConditions();
        // Example: a level with two win conditions fills slots 0 and 1, and slots 2 and 3 receive
        // null.
        for(int i = 0; i < 4; i++) {
            this.mComboWinViewGroups[i].initialize(i<combos.length ? combos[i] : null);
        }

        this.startLevelResetJobs();
    }

    /**
     * Reads the bonus amounts computed on loss. This must happen before startLevelResetJobs, which
     * sets them back to zero.
     */
    private void initializeLevelBonusRound() {
        ((LevelLogic)this.mLogic).resumeLevelWithBonus(this.mBonusBlocks, this.mBonusMoves, this.mBonusTime);

        this.startLevelResetJobs();
    }

    private void startLevelResetJobs() {
        this.mBonusBlocks = 0;
        this.mBonusMoves = 0;
        this.mBonusTime = 0;

        // Hides the crystal counter and every overlay, so a restarted level opens with a clear
        // HUD.
        this.updateCrystalsView(false);
        this.mPauseDialog.setVisibility(View.GONE);
        this.mWonDialog.setVisibility(View.GONE);
        this.mLostDialog.setVisibility(View.GONE);

        this.mAutoUnpause = true;

        this.mMessageDialog.closeDialog();
        // (false, false) selects the story line for the start of the level; in daily mode nothing
        // opens.
        this.updateOverlayStoryDialog(false, false);
    }

    @Override
    void onBackKeyPressed() {
        // Checked in priority order: the open shop closes first, then a won or lost dialog leaves
        // the level, then the pause state toggles. Leaving from here skips the interstitial that
        // the dialog buttons try to show.
        if (this.mCrystalShopDialog.getVisibility() == View.VISIBLE) {
            this.mCrystalShopDialog.closeDialog();
        } else if(this.mWonDialog.getVisibility() == View.VISIBLE || this.mLostDialog.getVisibility() == View.VISIBLE) {
            if(mCurrentMode == Mode.REGULAR) {
                this.mMainActivity.changeState(MainActivity.STATE_WORLD);
            } else if(mCurrentMode == Mode.DAILY) {
                this.mMainActivity.changeState(MainActivity.STATE_MENU);
            }
        } else if(this.mPauseDialog.getVisibility() == View.VISIBLE) {
            this.setPaused(false);
        } else {
            // Has no effect once the level is finished, because setPaused returns early.
            this.setPaused(true);
        }
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = this.mMainActivity;      // Local link for easier access
        // Regular levels leave to the world, daily levels to the menu.
        byte newState = mCurrentMode == Mode.REGULAR ? MainActivity.STATE_WORLD : MainActivity.STATE_MENU;
        GlobalAdHandler adHandler;
        switch (view.getId()) {
            case R.id.level_pause_dialog_button_exit:
                activity.changeState(newState);
                break;
            case R.id.level_pause_dialog_button_continue:
                this.setPaused(false);
                break;
            case R.id.level_won_dialog_button_continue:
                adHandler = GlobalAdHandler.getInstance();
                // When the ad is shown, navigation waits for onInterstitialAdFinished, which reads
                // the stored action. When no ad is shown, the state changes right away.
                if(adHandler.showInterstitialVideo(this)) {
                    this.mInterstitialAdFinishedAction = InterstitialAdFinishedAction.GO_BACK;
                } else {
                    activity.changeState(newState);
                }
                break;
            case R.id.level_lost_dialog_button_back:
                adHandler = GlobalAdHandler.getInstance();
                if(adHandler.showInterstitialVideo(this)) {
                    this.mInterstitialAdFinishedAction = InterstitialAdFinishedAction.GO_BACK;
                } else {
                    activity.changeState(newState);
                }
                break;
            case R.id.level_lost_dialog_button_repeat:
                adHandler = GlobalAdHandler.getInstance();
                if(adHandler.showInterstitialVideo(this)) {
                    this.mInterstitialAdFinishedAction = InterstitialAdFinishedAction.REPEAT_LEVEL;
                } else {
                    // A repeated level starts again without a booster.
                    this.initializeLevel(mCurrentMode, mCurrentLevelPattern, null);
                }
                break;
            case R.id.level_lost_dialog_bonus_button_commercial:
                adHandler = GlobalAdHandler.getInstance();
                // If no rewarded video is available, the tap does nothing.
                if(adHandler.isRewardedVideoAvailable()) {
                    // Disabled before showing the video. onRewardedAdFinished either starts the
                    // bonus round or enables the button again, depending on availability.
                    this.mLevelLostBonusButtonCommercial.setEnabled(false);
                    adHandler.showRewardedVideo(this);
                }
                break;
            case R.id.level_info_crystals:
                this.mCrystalShopDialog.openDialog();
                break;
            case R.id.level_lost_dialog_bonus_button_crystals:
                // Costs the price shown on the button. Without enough crystals the shop opens and
                // no bonus round starts.
                if(GlobalGameState.getInstance().consumeCrystals(LevelLogic.CRYSTAL_COSTS_FOR_RESUME_WITH_BONUS)) {
                    this.initializeLevelBonusRound();
                } else {
                    this.mCrystalShopDialog.openDialog();
                }
                break;
        }
    }

    @Override
    public void onLevelLogicDataChanged() {
        // Captured as final so the posted Runnable can use it.
        final LevelLogic levelLogic = (LevelLogic)this.mLogic;       // Local link for faster access

        // All view work runs on the UI thread because the listener's calling thread is not fixed
        // here.
        this.mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpannableString moves = new SpannableString(mMainActivity.getString(R.string.level_info_moves, levelLogic.getMoves()));
                // Monospace span over the last two characters of the formatted moves text, so the
                // digits there do not shift width as they change.
                moves.setSpan(GlobalUIResources.MONOSPACE_NUMBER_SPAN, moves.length()-2, moves.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mMoves.setText(moves);
                SpannableString time = new SpannableString(mMainActivity.getString(R.string.level_info_time, GlobalUIResources.formatTime(levelLogic.getSeconds())));
                // The same for the time text, covering its last four characters.
                time.setSpan(GlobalUIResources.MONOSPACE_NUMBER_SPAN, time.length()-4, time.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mTime.setText(time);

                ComboWinCondition[] combos = levelLogic.getLevelMatrix().getWinConditions();
                for(int i = 0; i < combos.length; i++) {
                    mComboWinViewGroups[i].updateText(combos[i]);
                }

                if(levelLogic.isLevelWon()) {
                    // The ad handler is told about every finished level, won or lost.
                    GlobalAdHandler.getInstance().levelFinished();

                    GlobalGameState gameState = GlobalGameState.getInstance();
                    int message = MessageUtil.EMPTY;
                    if(mCurrentMode == Mode.REGULAR) {
                        gameState.levelFinished(levelLogic.getLevelNumber());
                        message = MessageUtil.getMessageOnLevelEnd(mCurrentLevelPattern.mLevel, true);
                    } else if(mCurrentMode == Mode.DAILY) {
                        gameState.increaseActiveDailyLevel();
                        // Daily levels that DailyPuzzleUtil marks as rewarded add one crystal.
                        if(DailyPuzzleUtil.isRewardedLevel(mCurrentLevelPattern.mLevel)) {
                            gameState.addCrystals(1);
                        }
                        message = MessageUtil.getMessageOnDailyLevelEnd(mCurrentLevelPattern.mLevel, true);
                    }
                    // Saved after the progress and crystal changes above, so they are all written
                    // together.
                    gameState.saveData(mMainActivity);
                    // EMPTY means there is no message for this level end.
                    if(message != MessageUtil.EMPTY) {
                        mMessageDialog.showMessage(message);
                    }

                    updateCrystalsView(true);
                    mWonDialog.setVisibility(View.VISIBLE);
                    mLostDialog.setVisibility(View.GONE);
                    // Music is paused for the win sound and then faded back in.
                    AudioMixer audioMixer = AudioMixer.getInstance();
                    audioMixer.pauseMusic();
                    audioMixer.playWon();
                    audioMixer.fadeInMusic();
                    updateOverlayStoryDialog(true, true);
                } else if(levelLogic.isLevelLost()) {
                    GlobalAdHandler.getInstance().levelFinished();

                    updateCrystalsView(true);
                    mWonDialog.setVisibility(View.GONE);
                    mLostDialog.setVisibility(View.VISIBLE);
                    AudioMixer audioMixer = AudioMixer.getInstance();
                    audioMixer.pauseMusic();
                    audioMixer.playLost();
                    audioMixer.fadeInMusic();
                    // In regular mode this shows the story line for a failed level end.
                    updateOverlayStoryDialog(true, false);

                    // bonus for extra blocks, moves or time
                    mBonusBlocks = 0;
                    mBonusMoves = 0;
                    mBonusTime = 0;
                    StringBuilder text = new StringBuilder();
                    text.append(mMainActivity.getString(R.string.level_lost_dialog_bonus_text_start));
                    // bonus for additional blocks
                    if(levelLogic.isLevelOutOfBlocks()) {
                        // The block bonus is the number of blocks the logic reports as missing.
                        mBonusBlocks = levelLogic.getLevelLostMissingBlocks();
                        text.append(mMainActivity.getString(R.string.level_lost_dialog_bonus_text_blocks, mBonusBlocks));
                    }
                    // bonus for additional moves, two thirds of original number of moves
                    if(levelLogic.isLevelOutOfMoves()) {
                        // Example: a pattern with 20 moves gives 40 / 3 = 13 bonus moves, since
                        // integer division drops the remainder.
                        mBonusMoves = 2*mCurrentLevelPattern.mMoves/3;    // Integer devision
                        // A separator is added only if an earlier bonus part was appended.
                        if(mBonusBlocks > 0) {
                            text.append(mMainActivity.getString(R.string.level_lost_dialog_bonus_text_comma));
                        }
                        text.append(mMainActivity.getString(R.string.level_lost_dialog_bonus_text_moves, mBonusMoves));
                    }
                    // bonus for additional time, two thirds of original number of time
                    if(levelLogic.isLevelOutOfTime()) {
                        // Example: 100 seconds gives 200 / 3 = 66 bonus seconds, and 90 seconds
                        // gives exactly 60.
                        mBonusTime = 2*mCurrentLevelPattern.mSeconds/3;    // Integer devision
                        if(mBonusBlocks > 0 || mBonusMoves > 0) {
                            text.append(mMainActivity.getString(R.string.level_lost_dialog_bonus_text_comma));
                        }
                        text.append(mMainActivity.getString(R.string.level_lost_dialog_bonus_text_time, mBonusTime));
                    }
                    text.append(mMainActivity.getString(R.string.level_lost_dialog_bonus_text_end));
                    mLevelLostBonusText.setText(text.toString());
                    // The ad option is offered only when a rewarded video can be shown right now.
                    mLevelLostBonusButtonCommercial.setEnabled(GlobalAdHandler.getInstance().isRewardedVideoAvailable());
                }
            }
        });
    }

    /**
     * Refreshes the count before showing it, because onCrystalsChanged may have run while it was
     * hidden.
     */
    private void updateCrystalsView(boolean showCrystals) {
        if(showCrystals) {
            this.mCrystalsText.setText(this.mMainActivity.getString(R.string.level_info_crystals, GlobalGameState.getInstance().getCrystals()));
            this.mCrystals.setVisibility(View.VISIBLE);
        } else {
            this.mCrystals.setVisibility(View.GONE);
        }
    }

    private void setPaused(boolean paused) {
        LevelLogic logic = (LevelLogic)this.mLogic;
        // Do not allow pausing if the game has already ended.
        if(logic.isFinished()) {
            return;
        }

        logic.setPaused(paused);
        this.mPauseDialog.setVisibility(paused ? View.VISIBLE : View.GONE);
        // The crystal counter is shown exactly while the game is paused.
        this.updateCrystalsView(paused);
    }

    /**
     * Story overlays exist only in regular mode. The key depends on the level number, whether the
     * level has ended and whether it was won.
     */
    private void updateOverlayStoryDialog(boolean finished, boolean success) {
        if(this.mCurrentMode == Mode.REGULAR) {
            this.mOverlayStoryDialog.openDialog(
                    StoryDialogLine.getKeyLevel(this.mCurrentLevelPattern.mLevel, finished, success)
            );
        }
    }

    @Override
    public void onCrystalsChanged() {
        // Updates the count even when the counter is hidden, so it is current when shown.
        this.mCrystalsText.setText(this.mViewGroup.getContext().getString(R.string.world_info_crystals, GlobalGameState.getInstance().getCrystals()));
    }

    @Override
    public void onRewardedAdFinished(RewardItem reward) {
        // A null reward means the video ended without granting one. The button is then enabled
        // again only if another video is available.
        if(reward != null) {
            this.initializeLevelBonusRound();
        } else {
            this.mLevelLostBonusButtonCommercial.setEnabled(GlobalAdHandler.getInstance().isRewardedVideoAvailable());
        }
    }

    /**
     * Called when the interstitial video is finished.
     */
    @Override
    public void onInterstitialAdFinished() {
        // The action is cleared before acting, so a later callback without a new pending action
        // does nothing.
        if(this.mInterstitialAdFinishedAction == InterstitialAdFinishedAction.GO_BACK) {
            this.mInterstitialAdFinishedAction = null;
            this.mMainActivity.changeState(this.mCurrentMode == Mode.REGULAR ? MainActivity.STATE_WORLD : MainActivity.STATE_MENU);
        } else if(this.mInterstitialAdFinishedAction == InterstitialAdFinishedAction.REPEAT_LEVEL) {
            this.mInterstitialAdFinishedAction = null;
            this.initializeLevel(mCurrentMode, mCurrentLevelPattern, null);
        }
    }

    /**
     * REGULAR levels return to the world map and show story overlays. DAILY levels return to the
     * menu and advance the active daily level.
     */
    public enum Mode{REGULAR, DAILY};
}
