/*
 * Drives LevelLogic through whole levels without a board view: level sets up a 4 x 4 pattern
 * wanting two lines, win counters are raised by hand, and onMatrixChangedByPlayer or update then
 * decide whether the level is won or lost and why. emptyBoard swaps in a grid of empty blocks for
 * the out-of-blocks case. The last test checks what each booster changes when a level starts.
 */
package com.zentelin.kunocombo.game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.global.AudioMixer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelLogicTest {
    /**
     * Shared by the steps within each test; each newLevel call starts the next case on it.
     */
    private final LevelLogic mLogic = new LevelLogic();

    @Before
    public void soundForDeletedGroups() {
        GameTest.forgetSingletons();
        AudioMixer.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    /** A 4 x 4 level wanting two lines, with these limits; no combo is made yet. */
    private void level(int moves, int seconds, Booster booster) {
        mLogic.newLevel(new LevelPattern(100, (byte) 4,
                new ComboWinCondition[] {new ComboWinCondition(ComboPattern.LINE, 2)}, moves, seconds), booster);
        // Put in after newLevel, so the test works on a condition whose counter starts at 0.
        mLogic.getLevelMatrix().getWinConditions()[0] = new ComboWinCondition(ComboPattern.LINE, 2);
    }

    private void emptyBoard() {
        Block[][] cells = new Block[4][4];
        for (Block[] column : cells)
            java.util.Arrays.fill(column, Block.EMPTY_BLOCK);
        // Placed in the matrix's private grid; every cell holds the shared EMPTY_BLOCK.
        GameTest.setField(LevelMatrix.class, mLogic.getLevelMatrix(), "mMatrix", cells);
    }

    @Test
    public void aLastMoveThatWinsIsAWin() {
        level(1, LevelPattern.NO_RESTRICTION, null);
        // Two raises meet the target of two lines, so the one move allowed ends the level as a
        // win, not as out of moves.
        mLogic.getLevelMatrix().getWinConditions()[0].increaseCounter();
        mLogic.getLevelMatrix().getWinConditions()[0].increaseCounter();
        mLogic.onMatrixChangedByPlayer();
        assertTrue(mLogic.isLevelWon());
        assertFalse(mLogic.isLevelLost());
    }

    @Test
    public void aLevelIsLostOutOfMovesTimeOrBlocksWithTheMissingBlocksCounted() {
        level(1, LevelPattern.NO_RESTRICTION, null);
        mLogic.getLevelMatrix().getWinConditions()[0].increaseCounter();
        // One line of two and no moves left: lost, out of moves, with 4 blocks missing, one line
        // on a 4 x 4 grid.
        mLogic.onMatrixChangedByPlayer();
        assertTrue(mLogic.isLevelLost() && mLogic.isLevelOutOfMoves());
        assertEquals(4, mLogic.getLevelLostMissingBlocks());
        // Resuming with 20 moves reopens the level with exactly 20.
        mLogic.resumeLevelWithBonus(0, 20, 0);
        assertFalse(mLogic.isFinished());
        assertEquals(20, mLogic.getMoves());

        level(LevelPattern.NO_RESTRICTION, 2, null);
        // Paused time does not count: 5000 ms leave the 2 seconds untouched.
        mLogic.setPaused(true);
        mLogic.update(5000);
        assertEquals(2, mLogic.getSeconds());
        mLogic.setPaused(false);
        // Each 1000 ms takes a second; the level ends only when the second one runs out.
        mLogic.update(1000);
        assertFalse(mLogic.isFinished());
        mLogic.update(1000);
        assertTrue(mLogic.isLevelLost() && mLogic.isLevelOutOfTime());

        level(LevelPattern.NO_RESTRICTION, LevelPattern.NO_RESTRICTION, null);
        // No blocks left and no line scored: both lines are missing, 2 × 4 = 8 blocks.
        emptyBoard();
        mLogic.onMatrixChangedByPlayer();
        assertTrue(mLogic.isLevelLost() && mLogic.isLevelOutOfBlocks());
        assertEquals(8, mLogic.getLevelLostMissingBlocks());
    }

    @Test
    public void boostersDoubleMovesAndTimeRefillAnEmptyBoardAndAskForPlainBlocks() {
        // The moves booster doubles 30 to 60, the time booster 90 seconds to 180.
        level(30, LevelPattern.NO_RESTRICTION, Booster.MOVES);
        assertEquals(60, mLogic.getMoves());
        level(LevelPattern.NO_RESTRICTION, 90, Booster.TIME);
        assertEquals(180, mLogic.getSeconds());

        // newLevel is called directly, since level would overwrite the condition the BLOCKS
        // booster sets: one BLOCK condition of 4 in place of two lines.
        mLogic.newLevel(new LevelPattern(100, (byte) 4,
                new ComboWinCondition[] {new ComboWinCondition(ComboPattern.LINE, 2)}, 30, LevelPattern.NO_RESTRICTION), Booster.BLOCKS);
        ComboWinCondition[] conditions = mLogic.getLevelMatrix().getWinConditions();
        assertEquals(1, conditions.length);
        assertSame(ComboPattern.BLOCK, conditions[0].getComboPattern());
        assertEquals(4, conditions[0].getNumberOfCombos());

        // With REFILL an empty board does not end the level, and the next update puts blocks back.
        level(30, LevelPattern.NO_RESTRICTION, Booster.REFILL);
        emptyBoard();
        mLogic.onMatrixChangedByPlayer();
        assertFalse(mLogic.isFinished());
        mLogic.update(1);
        assertFalse(mLogic.getLevelMatrix().isEmpty());
    }
}
