package com.zentelin.kunocombo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zentelin.kunocombo.controls.dialogs.DailyPuzzleDialog;
import com.zentelin.kunocombo.controls.dialogs.OptionsDialog;
import com.zentelin.kunocombo.game.level.LevelPattern;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GlobalOptions;

/**
 * Menu logic for the activity.
 */
class MainActivityLogicMenu extends MainActivityLogic
        implements DailyPuzzleDialog.StartCallback, View.OnClickListener {

    /**
     * Field initializers run after the superclass constructor, so mViewGroup is already set when
     * these lookups happen.
     */
    private final ConstraintLayout mPrivacyPolicyDialog =
            mViewGroup.findViewById(R.id.menu_privacy_policy_dialog);
    private final ScrollView mAboutDialog =
            mViewGroup.findViewById(R.id.menu_about_dialog);
    private final OptionsDialog mOptionsDialog =
            mViewGroup.findViewById(R.id.menu_options_dialog);
    private final DailyPuzzleDialog mDailyPuzzleDialog;

    /**
     * Constructor.
     * @param mainActivity The MainActivity.
     * @param viewGroup Layout for the Menu.
     */
    MainActivityLogicMenu(final MainActivity mainActivity, ViewGroup viewGroup) {
        super(mainActivity, viewGroup);

        // initialize dialogs
        mOptionsDialog.initialize();

        // Assigned in the constructor so that initialize(this) can register this class as the
        // StartCallback that receives onStartDailyLevel.
        mDailyPuzzleDialog = mViewGroup.findViewById(R.id.menu_daily_puzzle_dialog);
        mDailyPuzzleDialog.initialize(this);

        // add button listeners
        mViewGroup.findViewById(R.id.menu_button_start).setOnClickListener(this);
        mViewGroup.findViewById(R.id.menu_button_options).setOnClickListener(this);
        mViewGroup.findViewById(R.id.menu_button_daily_puzzle).setOnClickListener(this);
        mViewGroup.findViewById(R.id.menu_button_about).setOnClickListener(this);

        mViewGroup.findViewById(R.id.menu_privacy_policy_button_quit).setOnClickListener(this);
        mViewGroup.findViewById(R.id.menu_privacy_policy_button_confirm).setOnClickListener(this);

        mViewGroup.findViewById(R.id.menu_about_button_close).setOnClickListener(this);

        mViewGroup.findViewById(R.id.menu_options_button_save).setOnClickListener(this);
    }

    /**
     * Method to be called when the MainActivity changes to the Menu state.
     */
    @Override
    void bindToActivity() {
        // The menu track is loaded on every bind, so the music switches back whenever the menu
        // becomes active again.
        super.bindToActivity();

        // show the privacy policy dialog if not yet confirmed
        checkPrivacyPolicyConfirmation();

        // update daily puzzle dialog
        mDailyPuzzleDialog.updateDialog();

        // load menu music
        AudioMixer audioMixer = AudioMixer.getInstance();
        // Any track loaded by another state is replaced here before playback starts.
        audioMixer.loadMusic(mMainActivity, R.raw.music_calmbgm);
        audioMixer.playMusic();
    }

    /**
     * Take care that the privacy policy is confirmed on first run.
     */
    private void checkPrivacyPolicyConfirmation() {
        GlobalOptions globalOptions = GlobalOptions.getInstance();
        // While the policy is unconfirmed, its dialog is shown and About and Options are hidden.
        // The daily puzzle dialog is left as it is.
        if (!globalOptions.isPrivacyPolicyConfirmed()) {
            mPrivacyPolicyDialog.setVisibility(View.VISIBLE);
            mAboutDialog.setVisibility(View.GONE);
            mOptionsDialog.setVisibility(View.GONE);
        } else {
            mPrivacyPolicyDialog.setVisibility(View.GONE);
        }
    }

    /**
     * Check whether base layer buttons should react on clicks
     * @return True if buttons should react on clicks.
     */
    private boolean isBaseLayerClickable() {
        // Any visible overlay blocks the base-layer buttons. This includes the policy dialog, so
        // the menu cannot be used before confirming.
        return !(mPrivacyPolicyDialog.getVisibility() == View.VISIBLE ||
                mOptionsDialog.getVisibility() == View.VISIBLE ||
                mDailyPuzzleDialog.getVisibility() == View.VISIBLE ||
                mAboutDialog.getVisibility() == View.VISIBLE);
    }

    /**
     * Method should handle the event, that the back key is pressed.
     * It should either show the "really exit game" alert dialog or
     * close another menu which isn't the base menu.
     */
    @Override
    void onBackKeyPressed() {
        // Only one overlay closes per back press, checked in this order. With none of these open,
        // even if the policy dialog is showing, the exit alert appears.
        if (mAboutDialog.getVisibility() == View.VISIBLE) {
            mAboutDialog.setVisibility(View.GONE);

        } else if (mOptionsDialog.getVisibility() == View.VISIBLE) {
            mOptionsDialog.closeDialog();
            // Re-check after closing, so an unconfirmed policy brings its dialog back.
            checkPrivacyPolicyConfirmation();

        } else if (mDailyPuzzleDialog.getVisibility() == View.VISIBLE) {
            mDailyPuzzleDialog.closeDialog();
            checkPrivacyPolicyConfirmation();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
            builder.setMessage(R.string.menu_exit_message);
            builder.setPositiveButton(R.string.menu_exit_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mMainActivity.finish();
                }
            });
            // The cancel listener does nothing, so the alert just dismisses and the menu stays.
            builder.setNegativeButton(R.string.menu_exit_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {}
            });
            builder.create().show();
        }
    }

    /**
     * This is the single point to handle clicking on a button in this activity, i.e.
     * the menu state.
     * @param view The view which was clicked.
     */
    @Override
    public void onClick(View view) {
        // Base-layer buttons are ignored while any overlay is visible.
        if (isBaseLayerClickable()) {
            switch (view.getId()) {
                case R.id.menu_button_start:
                    mMainActivity.changeState(MainActivity.STATE_WORLD);
                    break;
                case R.id.menu_button_options:
                    mOptionsDialog.openDialog();
                    break;
                case R.id.menu_button_daily_puzzle:
                    mDailyPuzzleDialog.openDialog();
                    break;
                case R.id.menu_button_about:
                    mAboutDialog.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        // Buttons inside the dialogs are handled outside the isBaseLayerClickable guard, because
        // their own visible dialog would otherwise block them.
        switch (view.getId()) {
            case R.id.menu_privacy_policy_button_quit:
                mMainActivity.finish();
                break;
            case R.id.menu_privacy_policy_button_confirm:
                GlobalOptions globalOptions = GlobalOptions.getInstance();
                // The flag is saved right away, so the dialog is not shown again on the next
                // start.
                globalOptions.setPrivacyPolicyConfirmed(true);
                globalOptions.saveData(mMainActivity);

                mPrivacyPolicyDialog.setVisibility(View.GONE);
                break;
            case R.id.menu_about_button_close:
                mAboutDialog.setVisibility(View.GONE);
                break;
            case R.id.menu_options_button_save:
                mOptionsDialog.closeDialog();
                // The options dialog is reachable only when the policy dialog is hidden, but the
                // check runs again so its visibility stays consistent.
                checkPrivacyPolicyConfirmation();
                break;
            default:
                break;
        }
    }

    /**
     * Start a daily level.
     * @param levelPattern The level pattern of the daily level.
     */
    @Override
    public void onStartDailyLevel(LevelPattern levelPattern) {
        // The cast assumes getMainActivityLogicLevel returns a MainActivityLogicLevel; anything
        // else throws ClassCastException.
        MainActivityLogicLevel levelLogic =
                (MainActivityLogicLevel) mMainActivity.getMainActivityLogicLevel();
        // The level is initialized before the state change; a daily puzzle passes null as the
        // booster.
        levelLogic.initializeLevel(MainActivityLogicLevel.Mode.DAILY, levelPattern, null);

        mMainActivity.changeState(MainActivity.STATE_LEVEL);
    }
}
