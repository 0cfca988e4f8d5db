/*
 * Tests the menu as it behaves from a player's first start onward: privacy consent, options,
 * about, the exit question, sound and the saved settings. Each test launches the activity in
 * Robolectric; most first save a game with the privacy policy confirmed, and the consent test
 * begins with empty preferences. restartToMenu ends the activity and clears the singletons, so
 * anything checked after it must have come from the preferences. Volumes are read from the audio
 * mixer's private media player and sound pool by reflection.
 */
package com.zentelin.kunocombo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentelin.kunocombo.controls.dialogs.OptionsDialog;
import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.global.GlobalOptions;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The menu's jobs, played from the start: privacy consent, options, about, exit, sound and saved
 * settings.
 */
public class MenuJobsTest extends GameTest {

    /**
     * No game is saved, so the policy has not been confirmed. While the consent dialog is up, the
     * start and about buttons do nothing and the menu stays in place. Confirming keeps it hidden
     * across a restart. Unticking it in the options and saving shows it again, even after a
     * restart, and quit finishes the activity.
     */
    @Test
    public void privacyConsentIsAskedUntilConfirmedAndAgainWhenUnticked() {
        launchToMenu();
        assertTrue(shown(R.id.menu_privacy_policy_dialog));
        tap(R.id.menu_button_start);
        tap(R.id.menu_button_about);
        assertFalse(shown(R.id.menu_about_dialog));
        assertNotNull(view(R.id.menu_button_start));

        tap(R.id.menu_privacy_policy_button_confirm);
        assertFalse(shown(R.id.menu_privacy_policy_dialog));
        restartToMenu();
        assertFalse(shown(R.id.menu_privacy_policy_dialog));

        tap(R.id.menu_button_options);
        // performClick toggles the checkbox; the save tap after it runs the looper.
        view(R.id.menu_options_privacy_policy_value).performClick();
        tap(R.id.menu_options_button_save);
        assertTrue(shown(R.id.menu_privacy_policy_dialog));
        restartToMenu();
        assertTrue(shown(R.id.menu_privacy_policy_dialog));

        tap(R.id.menu_privacy_policy_button_quit);
        assertTrue(activity.isFinishing());
    }

    /**
     * The music slider starts at 100. After saving 50 the player's left volume is 0.8 times the
     * slider's fraction, 0.8 × 0.5 = 0.4, and the effects setting holds 40.
     */
    @Test
    public void optionsApplyTheVolumesAndKeepThem() {
        savedGame(1, 0, 0);
        launchToMenu();
        tap(R.id.menu_button_options);
        SeekBar musicBar = view(R.id.menu_options_volume_music_value);
        SeekBar effectsBar = view(R.id.menu_options_volume_effects_value);
        assertEquals(100, musicBar.getProgress());
        assertTrue(((CheckBox) view(R.id.menu_options_privacy_policy_value)).isChecked());

        musicBar.setProgress(50);
        effectsBar.setProgress(40);
        tap(R.id.menu_options_button_save);
        assertFalse(shown(R.id.menu_options_dialog));
        assertEquals(0.8f * 0.5f, shadowOf(music()).getLeftVolume(), 0.001f);
        assertTrue(music().isPlaying());
        assertEquals(40, GlobalOptions.getInstance().getVolumeEffects());

        // Back closes and saves as well; music below 10 pauses the music.
        tap(R.id.menu_button_options);
        // The options dialog keeps the same slider views, so the slider read here still shows the
        // saved 50.
        assertEquals(50, musicBar.getProgress());
        musicBar.setProgress(5);
        back();
        assertFalse(shown(R.id.menu_options_dialog));
        assertFalse(music().isPlaying());

        // After a restart both volumes come back from the options file, and music saved at 5 stays
        // paused.
        restartToMenu();
        tap(R.id.menu_button_options);
        assertEquals(5, ((SeekBar) view(R.id.menu_options_volume_music_value)).getProgress());
        assertEquals(40, ((SeekBar) view(R.id.menu_options_volume_effects_value)).getProgress());
        assertFalse(music().isPlaying());
    }

    /**
     * The about dialog closes both by its button and by back, and neither way leaves an alert
     * dialog behind.
     */
    @Test
    public void aboutClosesByItsButtonAndByBack() {
        savedGame(1, 0, 0);
        launchToMenu();
        tap(R.id.menu_button_about);
        assertTrue(shown(R.id.menu_about_dialog));
        tap(R.id.menu_about_button_close);
        assertFalse(shown(R.id.menu_about_dialog));
        tap(R.id.menu_button_about);
        back();
        assertFalse(shown(R.id.menu_about_dialog));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Each back closes one overlay, first the options and then the daily puzzle dialog. Only with
     * no overlay left does back ask to exit: the negative button keeps the menu, the positive one
     * finishes the activity.
     */
    @Test
    public void backClosesTheTopOverlayThenAsksToExit() {
        savedGame(1, 0, 0);
        launchToMenu();
        tap(R.id.menu_button_options);
        back();
        assertFalse(shown(R.id.menu_options_dialog));
        tap(R.id.menu_button_daily_puzzle);
        back();
        assertFalse(shown(R.id.menu_daily_puzzle_dialog));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        back();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(question.isShowing());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(question.isShowing());
        assertFalse(activity.isFinishing());
        assertNotNull(view(R.id.menu_button_start));

        back();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * The menu starts its calm music and clicks on a tap. Setting the effects volume to 9 silences
     * the click; forgetSounds clears what was played before, so the last check sees only the new
     * tap.
     */
    @Test
    public void menuPlaysItsMusicAndClicksAtTheSetVolume() {
        savedGame(1, 0, 0);
        launchToMenu();
        assertEquals(R.raw.music_calmbgm, musicId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music()).getState());
        tap(R.id.menu_button_about);
        assertTrue(soundPlayed(R.raw.click));

        tap(R.id.menu_about_button_close);
        tap(R.id.menu_button_options);
        ((SeekBar) view(R.id.menu_options_volume_effects_value)).setProgress(9);
        tap(R.id.menu_options_button_save);
        forgetSounds();
        tap(R.id.menu_button_about);
        assertFalse(soundPlayed(R.raw.click));
    }

    /**
     * The state is changed through the singleton's own methods. 7 + 2 gives 9 crystals, finishing
     * level 20 makes 21 active, the daily level goes from 1 to 2 and the story moves to 33. Each
     * value, and the music volume of 70, must be read back from the preferences after the restart.
     */
    @Test
    public void progressAndSettingsSurviveARestart() {
        savedGame(20, 7, 30);
        launchToMenu();
        GlobalGameState state = GlobalGameState.getInstance();
        state.addCrystals(2);
        state.levelFinished(20);
        state.increaseActiveDailyLevel();
        state.updateStoryProgress(33);
        tap(R.id.menu_button_options);
        ((SeekBar) view(R.id.menu_options_volume_music_value)).setProgress(70);
        tap(R.id.menu_options_button_save);

        restartToMenu();
        state = GlobalGameState.getInstance();
        assertEquals(21, state.getActiveLevel());
        assertEquals(9, state.getCrystals());
        assertEquals(2, state.getActiveDailyLevel());
        assertEquals(33, state.getStoryProgress());
        assertEquals(70, GlobalOptions.getInstance().getVolumeMusic());
        assertTrue(GlobalOptions.getInstance().isPrivacyPolicyConfirmed());
        // The daily puzzle dialog's head already reads level 2 when the menu opens, without
        // tapping its button.
        assertEquals(activity.getString(R.string.daily_puzzle_dialog_head, 2),
                ((TextView) view(R.id.menu_daily_puzzle_dialog_head)).getText().toString());
        assertTrue(view(R.id.menu_options_dialog) instanceof OptionsDialog);
    }
}
