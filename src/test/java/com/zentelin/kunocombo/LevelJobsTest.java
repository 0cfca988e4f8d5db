/*
 * Plays levels from the world map and checks what the player sees and hears: moves, pause, win and
 * loss, bonus rounds, story lines and the move to the next world part. Each test saves a game,
 * launches to the menu and plays through GameTest's helpers, which tap views, drag on the level
 * grid and wait until the main looper reaches a state. The level's private grid, moves and seconds
 * are read or set by reflection: to check a move, or to end a level quickly.
 */
package com.zentelin.kunocombo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.level.ComboWinCondition;
import com.zentelin.kunocombo.game.level.LevelLogic;
import com.zentelin.kunocombo.game.level.LevelMatrix;
import com.zentelin.kunocombo.game.world.WorldLogic;

import org.junit.Test;

/**
 * A level played from the world map: moves, pause, win, loss and bonus rounds, story and the
 * passage to the next world part.
 */
public class LevelJobsTest extends GameTest {

    /**
     * The clone is shallow, so its inner arrays are still the matrix's own, and a caller who wants
     * a column as it was before a move must clone that column as well. The first index is the
     * column.
     */
    private Object[][] grid() {
        return ((Object[][]) getField(LevelMatrix.class, levelLogic().getLevelMatrix(), "mMatrix")).clone();
    }

    /**
     * Level 2 runs on 30 moves with no time shown and one combo condition.
     */
    @Test
    public void aLevelIsPlayedPausedAndWon() {
        savedGame(2, 0, 95);
        launchToMenu();
        playLevel(2);
        assertEquals(activity.getString(R.string.level_info_level, 2), text(R.id.level_text_level));
        assertEquals(activity.getString(R.string.level_info_moves, 30), text(R.id.level_text_moves));
        assertFalse(shown(R.id.level_text_time));
        assertTrue(shown(R.id.level_win_combo_first));
        assertFalse(shown(R.id.level_win_combo_second));
        ComboWinCondition blocks = levelLogic().getLevelMatrix().getWinConditions()[0];
        // Before any move the first condition already stands at 1 of 4 and the delete_blocks sound
        // has played.
        assertEquals(1, blocks.getCounter());
        assertEquals("1/4", text(R.id.level_win_combo_first_text));
        assertTrue(soundPlayed(R.raw.delete_blocks));

        // The column is cloned before the drag, since the grid's inner arrays change as the blocks
        // move.
        Object[] column = grid()[2].clone();
        drag(2, 0, 2, 1);
        waitFor(() -> text(R.id.level_text_moves).equals(activity.getString(R.string.level_info_moves, 29)));
        Object[] moved = grid()[2];
        // Dragging column 2 down by one row moves each block one row down and wraps the last one
        // round: the block from row 3 ends in row 0, because (3 + 1) % 4 = 0.
        for (int row = 0; row < 4; row++)
            assertSame(column[row], moved[(row + 1) % 4]);
        assertTrue(soundPlayed(R.raw.pick));
        assertTrue(soundPlayed(R.raw.drop));

        // Back opens the pause dialog. A drag made while it is open costs no move, so the count
        // stays at 29.
        back();
        assertTrue(shown(R.id.level_pause_dialog));
        assertTrue(shown(R.id.level_info_crystals));
        drag(0, 0, 1, 0);
        tap(R.id.level_pause_dialog_button_continue);
        assertFalse(shown(R.id.level_pause_dialog));
        assertEquals(29, levelLogic().getMoves());

        winLevel();
        assertTrue(soundPlayed(R.raw.level_won));
        // Winning level 2 makes 3 the active level and writes it to the preferences straight away.
        assertEquals(3, GlobalGameState.getInstance().getActiveLevel());
        assertEquals(3, prefs(R.string.saved_game_file_id).getInt(key(R.string.saved_game_key_active_level), 0));
        tap(R.id.level_won_dialog_button_continue);
        assertTrue(shown(R.id.world_surface));
        tapLevel(3);
        assertTrue(shown(R.id.world_start_level_dialog));
    }

    /**
     * With 4 crystals saved, the crystal bonus costs 3 and leaves 1, and it sets the moves to 20.
     * The second time 1 crystal is too few, so the shop opens and the count stays at 1. The video
     * gives the same 20 moves, repeat restarts the level at 30 moves, and back returns to the
     * world map.
     */
    @Test
    public void aLostLevelOffersBonusRoundsForCrystalsOrAVideoAndCanBeRepeated() {
        savedGame(4, 4, 95);
        launchToMenu();
        playLevel(2);
        loseByMoves();
        assertTrue(soundPlayed(R.raw.level_lost));
        assertTrue(text(R.id.level_lost_dialog_bonus_text).contains(
                activity.getString(R.string.level_lost_dialog_bonus_text_moves, 20)));

        tap(R.id.level_lost_dialog_bonus_button_crystals);
        assertFalse(shown(R.id.level_lost_dialog));
        assertEquals(1, GlobalGameState.getInstance().getCrystals());
        assertEquals(20, levelLogic().getMoves());

        loseByMoves();
        tap(R.id.level_lost_dialog_bonus_button_crystals);
        assertTrue(shown(R.id.crystal_shop));
        assertEquals(1, GlobalGameState.getInstance().getCrystals());
        back();

        assertTrue(view(R.id.level_lost_dialog_bonus_button_commercial).isEnabled());
        tap(R.id.level_lost_dialog_bonus_button_commercial);
        assertFalse(shown(R.id.level_lost_dialog));
        assertEquals(20, levelLogic().getMoves());

        loseByMoves();
        tap(R.id.level_lost_dialog_button_repeat);
        assertFalse(shown(R.id.level_lost_dialog));
        assertEquals(30, levelLogic().getMoves());

        loseByMoves();
        tap(R.id.level_lost_dialog_button_back);
        assertTrue(shown(R.id.world_surface));

        // Level 3 runs on time: its last two seconds run out.
        tapLevel(3);
        tap(R.id.world_start_level_dialog_button_start);
        // Level 3 runs on time; setting its seconds to 2 lets the timer run out within the wait,
        // and the bonus then offers 60 seconds.
        setField(LevelLogic.class, levelLogic(), "mSeconds", 2);
        waitFor(() -> shown(R.id.level_lost_dialog));
        assertTrue(text(R.id.level_lost_dialog_bonus_text).contains(
                activity.getString(R.string.level_lost_dialog_bonus_text_time, 60)));
    }

    @Test
    public void storyShowsOnceWithItsSpeakerAndTopsUpCrystals() {
        savedGame(1, 0, 0);
        launchToMenu();
        enterWorld();
        assertTrue(shown(R.id.overlay_story));
        assertEquals("Professor: line 0", text(R.id.overlay_story_text));
        for (int line = 1; line <= 3; line++) {
            tap(R.id.overlay_story);
            assertEquals("Professor: line " + line, text(R.id.overlay_story_text));
        }
        tap(R.id.overlay_story);
        assertEquals("Assistant: line 4", text(R.id.overlay_story_text));
        tap(R.id.overlay_story);
        tap(R.id.overlay_story);
        assertFalse(shown(R.id.overlay_story));
        assertEquals(5, GlobalGameState.getInstance().getStoryProgress());

        back();
        // Progress 5 was saved, so after a restart the same story does not show again.
        restartToMenu();
        enterWorld();
        assertFalse(shown(R.id.overlay_story));

        quitGame();
        savedGame(9, 1, 21);
        launchToMenu();
        enterWorld();
        assertEquals("Assistant: line 22", text(R.id.overlay_story_text));
        for (int line = 22; line <= 24; line++)
            tap(R.id.overlay_story);
        assertEquals(4, GlobalGameState.getInstance().getCrystals());
    }

    @Test
    public void winningAPartsLastLevelTeleportsToTheNextPart() {
        savedGame(14, 0, 29);
        launchToMenu();
        playLevel(14);
        winLevel();
        tap(R.id.level_won_dialog_button_continue);
        assertFalse(shown(R.id.world_info_crystals));
        assertTrue(soundPlayed(R.raw.teleport));

        waitFor(() -> shown(R.id.world_info_crystals));
        assertEquals(1, GlobalGameState.getInstance().getActivePartOfWorld());
        assertEquals(WorldLogic.MUSIC_RESOURCE_IDS[1], musicId());
        assertTrue(shown(R.id.overlay_story));
        assertEquals("Professor: line 30", text(R.id.overlay_story_text));
        tap(R.id.overlay_story);
        tap(R.id.overlay_story);
        tap(R.id.overlay_story);
        tapLevel(15);
        assertTrue(shown(R.id.world_start_level_dialog));
    }
}
