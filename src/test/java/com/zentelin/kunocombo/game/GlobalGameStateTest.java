/*
 * Exercises GlobalGameState directly, each test on an instance taken after forgetSingletons. load
 * writes the active level, daily level and daily day into the saved-game preferences and calls
 * loadData, as a later start would. The tests cover level progress with the world part transition
 * flag, crystal spending with its change listener, and the day check on the daily level.
 */
package com.zentelin.kunocombo.game;

import static com.zentelin.kunocombo.GameTest.key;
import static com.zentelin.kunocombo.GameTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class GlobalGameStateTest {
    private GlobalGameState mState;

    @Before
    public void newProcess() {
        GameTest.forgetSingletons();
        mState = GlobalGameState.getInstance();
    }

    private void load(int level, int dailyLevel, int dailyDay) {
        prefs(R.string.saved_game_file_id).edit()
                .putInt(key(R.string.saved_game_key_active_level), level)
                .putInt(key(R.string.saved_game_key_active_daily_level), dailyLevel)
                .putInt(key(R.string.saved_game_key_daily_level_timestamp), dailyDay)
                .commit();
        // commit has already written synchronously, so loadData reads the new values.
        mState.loadData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void onlyTheFrontierLevelAdvancesAndAPartsLastLevelRaisesTheTransition() {
        // Finishing a level ahead of the active one changes nothing; only finishing the active
        // level moves it on.
        mState.levelFinished(2);
        assertEquals(1, mState.getActiveLevel());
        // Levels 1 to 13 each move the active level on by one; none ends a part, so no transition
        // is raised.
        for (int level = 1; level < 14; level++) {
            mState.levelFinished(level);
            assertFalse(mState.consumeWorldPartTransition());
        }
        // Replaying 13 once 14 is active leaves the active level at 14.
        mState.levelFinished(13);
        assertEquals(14, mState.getActiveLevel());

        // Level 14 ends part 0: the active level moves to 15 and the transition flag is set.
        mState.levelFinished(14);
        assertEquals(15, mState.getActiveLevel());
        // Consuming reads and clears the flag, so it is true only once.
        assertTrue(mState.consumeWorldPartTransition());
        assertFalse(mState.consumeWorldPartTransition());
        // The active part stays 0 after the transition is consumed and moves on only when
        // worldPartFinished is called.
        assertEquals(0, mState.getActivePartOfWorld());
        mState.worldPartFinished();
        assertEquals(1, mState.getActivePartOfWorld());

        load(180, 1, 0);
        // 180 is the last level; finishing it leaves the active level at 180 rather than 181.
        mState.levelFinished(180);
        assertEquals(180, mState.getActiveLevel());
    }

    @Test
    public void crystalsAreNotConsumedWhenTooFew() {
        // An array, so the lambda can change the count.
        int[] told = {0};
        mState.addDataChangedListener(() -> told[0]++);
        mState.addCrystals(2);
        assertEquals(1, told[0]);

        // A failed consume leaves the 2 crystals and tells no listener; only a change notifies.
        assertFalse(mState.consumeCrystals(3));
        assertEquals(2, mState.getCrystals());
        assertEquals(1, told[0]);

        assertTrue(mState.consumeCrystals(2));
        assertEquals(0, mState.getCrystals());
        assertEquals(2, told[0]);
    }

    @Test
    public void theDailyLevelIsKeptForTheDayAndStartsAgainOnANewOne() {
        // Day of the year, the same unit the stored daily timestamp is given in below.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        load(1, 3, today);
        assertEquals(3, mState.getActiveDailyLevel());

        // A stored day other than today sets the daily level back to 1 and stores today as the
        // puzzle day.
        load(1, 3, today - 1);
        assertEquals(1, mState.getActiveDailyLevel());
        assertEquals(today, mState.getDailyPuzzleDay());
    }
}
