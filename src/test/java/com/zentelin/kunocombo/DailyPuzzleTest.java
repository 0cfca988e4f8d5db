/*
 * Tests the daily puzzle as a player meets it from the menu: its dialog, the levels it starts, the
 * crystal it pays and how the day's progress is kept. Each test writes a saved game into the
 * shared preferences and then launches to the menu, so the game reads that state when it starts.
 * quitGame clears the singletons between launches, so the next launch reads the preferences
 * afresh. savedDailyLevel adds the day's progress to the same preferences file, and icon tells
 * which drawable an image view shows.
 */
package com.zentelin.kunocombo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.zentelin.kunocombo.game.GlobalGameState;

import org.junit.Test;

import java.util.Calendar;

/**
 * The daily puzzle, played from the menu.
 */
public class DailyPuzzleTest extends GameTest {

    /**
     * The stamp is today's day of the year minus daysAgo. With 0 the saved level still counts for
     * today; with 1 the game treats today as a new day and starts again at level 1, as the second
     * test checks. commit writes at once, so the launch that follows reads these values.
     */
    private static void savedDailyLevel(int dailyLevel, int daysAgo) {
        prefs(R.string.saved_game_file_id).edit()
                .putInt(key(R.string.saved_game_key_active_daily_level), dailyLevel)
                .putInt(key(R.string.saved_game_key_daily_level_timestamp),
                        Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - daysAgo)
                .commit();
    }

    /**
     * Returns the drawable resource id the image view's picture was created from, read through its
     * Robolectric shadow, so it can be compared with R.drawable ids.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * With zero crystals saved, the count read after the second win is the reward alone, 0 + 1.
     */
    @Test
    public void dailyLevelsArePlayedInTurnAndPayACrystalAfterTheSecond() {
        savedGame(1, 0, 95);
        launchToMenu();
        tap(R.id.menu_button_daily_puzzle);
        assertEquals(activity.getString(R.string.daily_puzzle_dialog_head, 1), text(R.id.menu_daily_puzzle_dialog_head));
        // Slot 1 shows the number of the level that is due and slot 4 the lock, so the dialog
        // marks progress slot by slot.
        assertEquals(R.drawable.daily_puzzle_1, icon(R.id.menu_daily_puzzle_dialog_progress_1));
        assertEquals(R.drawable.daily_puzzle_lock, icon(R.id.menu_daily_puzzle_dialog_progress_4));
        assertTrue(text(R.id.menu_daily_puzzle_dialog_level_conditions).contains(
                activity.getString(R.string.level_condition_moves, 16)));

        // Robolectric gives the level no real surface, so surfaceReady fires its callbacks before
        // the test plays.
        tap(R.id.menu_daily_puzzle_dialog_button_start);
        surfaceReady(R.id.level_surface);
        assertEquals(activity.getString(R.string.level_info_daily_level, 1), text(R.id.level_text_level));
        assertEquals(4, levelLogic().getLevelMatrix().getWinConditions().length);
        assertTrue(shown(R.id.level_win_combo_fourth));
        assertEquals(activity.getString(R.string.level_info_moves, 16), text(R.id.level_text_moves));
        winLevel();
        // Winning the first daily level shows no message, while the second win shows the crystal
        // message.
        assertFalse(shown(R.id.dialog_message));
        tap(R.id.level_won_dialog_button_continue);
        assertTrue(shown(R.id.menu_button_start));

        tap(R.id.menu_button_daily_puzzle);
        assertEquals(activity.getString(R.string.daily_puzzle_dialog_head, 2), text(R.id.menu_daily_puzzle_dialog_head));
        // The daily level just won now shows as checked.
        assertEquals(R.drawable.daily_puzzle_checked, icon(R.id.menu_daily_puzzle_dialog_progress_1));
        tap(R.id.menu_daily_puzzle_dialog_button_start);
        surfaceReady(R.id.level_surface);
        winLevel();
        assertEquals(1, GlobalGameState.getInstance().getCrystals());
        assertTrue(shown(R.id.dialog_message));
        assertEquals(activity.getString(R.string.crystal_reward), text(R.id.dialog_message_text));
        tap(R.id.level_won_dialog_button_continue);

        // Two daily levels are unlocked in the first world part: today's are done.
        tap(R.id.menu_button_daily_puzzle);
        assertEquals(activity.getString(R.string.daily_puzzle_dialog_head_done), text(R.id.menu_daily_puzzle_dialog_head));
        assertFalse(view(R.id.menu_daily_puzzle_dialog_button_start).isEnabled());
    }

    /**
     * Level 40 with daily level 5 saved today shows level 5 in slot 7, and the start button is
     * enabled. The same daily level 5 at level 15 counts as done, so level 15 unlocks fewer daily
     * levels than level 40. Once the stamp is a day old, a new day starts again at 1.
     */
    @Test
    public void laterWorldPartsUnlockMoreDailyLevelsAndANewDayStartsAtOne() {
        savedGame(40, 0, 95);
        savedDailyLevel(5, 0);
        launchToMenu();
        assertEquals(activity.getString(R.string.daily_puzzle_dialog_head, 5), text(R.id.menu_daily_puzzle_dialog_head));
        assertEquals(R.drawable.daily_puzzle_5, icon(R.id.menu_daily_puzzle_dialog_progress_7));
        assertTrue(view(R.id.menu_daily_puzzle_dialog_button_start).isEnabled());

        quitGame();
        // The preferences outlive quitGame, so the daily level 5 written before is still saved and
        // only the level changes.
        savedGame(15, 0, 95);
        launchToMenu();
        assertEquals(activity.getString(R.string.daily_puzzle_dialog_head_done), text(R.id.menu_daily_puzzle_dialog_head));

        quitGame();
        savedDailyLevel(5, 1);
        launchToMenu();
        assertEquals(activity.getString(R.string.daily_puzzle_dialog_head, 1), text(R.id.menu_daily_puzzle_dialog_head));
    }
}
