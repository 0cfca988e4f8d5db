/*
 * Checks DailyPuzzleUtil's rules against the progress held in GlobalGameState: how many daily
 * levels are open, which ones pay a crystal and which world part each is set in. atLevel stores an
 * active level in the saved-game preferences and reloads the state, so each check sees the state
 * as it would be loaded at that level.
 */
package com.zentelin.kunocombo.game;

import static com.zentelin.kunocombo.GameTest.key;
import static com.zentelin.kunocombo.GameTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyPuzzleUtilTest {

    private static void atLevel(int level) {
        GameTest.forgetSingletons();
        // commit writes synchronously, so the level is stored before loadData reads it.
        prefs(R.string.saved_game_file_id).edit().putInt(key(R.string.saved_game_key_active_level), level).commit();
        GlobalGameState.getInstance().loadData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void moreDailyLevelsUnlockWithTheWorldPart() {
        // Level 14 is the last of part 0 and gives 2 daily levels; 15 starts part 1 and gives 4;
        // from 40 on the count stays at 5, up to level 180.
        atLevel(14);
        assertEquals(2, DailyPuzzleUtil.getMaxDailyLevel());
        atLevel(15);
        assertEquals(4, DailyPuzzleUtil.getMaxDailyLevel());
        atLevel(40);
        assertEquals(5, DailyPuzzleUtil.getMaxDailyLevel());
        atLevel(180);
        assertEquals(5, DailyPuzzleUtil.getMaxDailyLevel());
    }

    @Test
    public void dailyLevelsTwoFourAndFivePayACrystal() {
        for (int level = 1; level <= 5; level++)
            assertEquals(level == 2 || level == 4 || level == 5, DailyPuzzleUtil.isRewardedLevel(level));
    }

    @Test
    public void aDailyLevelIsSetInAWorldPartAlreadyReached() {
        // The only parts a daily level may be set in; parts 4, 5 and 8 are not among them.
        List<Integer> dailyParts = Arrays.asList(0, 1, 2, 3, 6, 7);
        for (int level : new int[] {1, 15, 40, 59, 85, 125, 142, 180}) {
            atLevel(level);
            int part = GlobalGameState.getInstance().getActivePartOfWorld();
            for (int dailyLevel = 1; dailyLevel <= 5; dailyLevel++) {
                int dailyPart = DailyPuzzleUtil.getWorldPartForDailyLevel(dailyLevel);
                assertTrue(dailyParts.contains(dailyPart));
                // Whatever level is reached, no daily level is set in a part past the player's
                // active one.
                assertTrue(dailyPart <= part);
            }
        }
        // With only part 0 reached, daily level 3 is set in part 0, and it still pays no crystal.
        atLevel(1);
        assertEquals(0, DailyPuzzleUtil.getWorldPartForDailyLevel(3));
        assertFalse(DailyPuzzleUtil.isRewardedLevel(3));
    }
}
