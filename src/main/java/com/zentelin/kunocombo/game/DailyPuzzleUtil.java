/*
 * Derives daily-puzzle limits and the world part used for each daily level from the shared game
 * state's active world part and puzzle day.
 */
package com.zentelin.kunocombo.game;

public class DailyPuzzleUtil {
	private static final int[] WORLD_PARTS = {0, 1, 2, 3, 6, 7};

	/**
	 * Active world part 0 allows 2 daily levels, part 1 allows 4, and part 2 or higher allows 5.
	 */
	public static int getMaxDailyLevel() {
		int currentWorldPart = GlobalGameState.getInstance().getActivePartOfWorld();
		if (currentWorldPart >= 2)
			return 5;
		if (currentWorldPart >= 1)
			return 4;
		return 2;
	}

	public static int getWorldPartForDailyLevel(int activeDailyLevel) {
		GlobalGameState state = GlobalGameState.getInstance();

		int currentWorldPart = state.getActivePartOfWorld();
		int maxWorldPartIndex = 0;
		for (int i = 1; i < WORLD_PARTS.length; i++) {
			if (currentWorldPart >= WORLD_PARTS[i])
				maxWorldPartIndex = i;
		}
		// Example: active world part 3 unlocks indices 0 to 3, so day 100 with daily level 2 gives
		// 102 % 4 = 2, which is world part 2.
		int index = (state.getDailyPuzzleDay() + activeDailyLevel) % (maxWorldPartIndex + 1);
		return WORLD_PARTS[index];
	}

	public static boolean isRewardedLevel(int activeDailyLevel) {
		return activeDailyLevel == 2 || activeDailyLevel == 4 || activeDailyLevel == 5;
	}
}
