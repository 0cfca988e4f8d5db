/*
 * Builds every campaign level and every daily level from LevelPatternFactory and checks their win
 * conditions against its private COMBO_NUMBERS table, read once into a static field. Building a
 * LevelMatrix from each pattern shows that the grid can be made; assertConditionsFromTable works
 * out the wanted combo count from world part, grid size and number of conditions.
 */
package com.zentelin.kunocombo.game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.game.DailyPuzzleUtil;
import com.zentelin.kunocombo.game.world.WorldLogic;
import com.zentelin.kunocombo.global.AudioMixer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelPatternFactoryTest {
    private static final int[][][] COMBO_NUMBERS =
            (int[][][]) GameTest.getField(LevelPatternFactory.class, null, "COMBO_NUMBERS");

    @Before
    public void soundForDeletedGroups() {
        GameTest.forgetSingletons();
        AudioMixer.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    private static void assertConditionsFromTable(LevelPattern pattern, int worldPart) {
        ComboWinCondition[] conditions = pattern.getCopyOfWinConditions();
        assertTrue(conditions.length >= 1 && conditions.length <= 4);
        // Indexed by part, grid size minus 4 and the condition count capped at 3, less one: a 6 x
        // 6 grid in part 2 with four conditions uses COMBO_NUMBERS[2][2][2], and every condition
        // must ask for that count.
        int wanted = COMBO_NUMBERS[worldPart][pattern.mLevelMatrixSize - 4][Math.min(conditions.length, 3) - 1];
        for (ComboWinCondition condition : conditions)
            assertEquals(wanted, condition.getNumberOfCombos());
    }

    @Test
    public void everyLevelBuildsItsGridWithTheTablesCombos() {
        for (int level = 1; level <= 180; level++) {
            LevelPattern pattern = LevelPatternFactory.getLevelPattern(level);
            assertEquals(level, pattern.mLevel);
            // Building the matrix is a check of its own: if it throws, the test fails.
            new LevelMatrix(pattern, null);
            // Only levels from 10 on are held to the table.
            if (level >= 10)
                assertConditionsFromTable(pattern, WorldLogic.getWorldPartFromLevel(level));
        }
        // Level 124 has four conditions, the case where the cap at 3 comes into play.
        assertEquals(4, LevelPatternFactory.getLevelPattern(124).getCopyOfWinConditions().length);
    }

    @Test
    public void everyDailyLevelBuildsFourConditionsWithMovesForTheWholeGrid() {
        for (int level = 1; level <= 5; level++) {
            LevelPattern pattern = LevelPatternFactory.getDailyLevelPattern(level);
            new LevelMatrix(pattern, null);
            // Daily level n has a grid of 3 + n cells a side, capped at 8: level 1 is 4 x 4, level
            // 5 is 8 x 8, with moves equal to the cell count, 16 up to 64.
            assertEquals(Math.min(3 + level, 8), pattern.mLevelMatrixSize);
            assertEquals(4, pattern.getCopyOfWinConditions().length);
            assertEquals(pattern.mLevelMatrixSize * pattern.mLevelMatrixSize, pattern.mMoves);
            assertTrue(pattern.isDailyLevel());
            assertConditionsFromTable(pattern, DailyPuzzleUtil.getWorldPartForDailyLevel(level));
        }
    }
}
