/*
 * Maps a level or daily-level result to a string resource id for a follow-up message, or to EMPTY
 * when there is none.
 */
package com.zentelin.kunocombo.game;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.game.world.WorldLogic;

public class MessageUtil {
	public static final int EMPTY = -1;

	public static int getMessageOnDailyLevelEnd(int dailyLevel, boolean successful) {
		return successful && DailyPuzzleUtil.isRewardedLevel(dailyLevel) ? R.string.crystal_reward : EMPTY;
	}

	public static int getMessageOnLevelEnd(int level, boolean successful) {
		if (successful) {
			// Only a successful finish of the level just before WorldLogic.FIRST_LEVEL_INDEX[1] or
			// FIRST_LEVEL_INDEX[2] yields an unlock message.
			if (level == WorldLogic.FIRST_LEVEL_INDEX[1] - 1)
				return R.string.daily_puzzle_unlocked_level_3_4;
			if (level == WorldLogic.FIRST_LEVEL_INDEX[2] - 1)
				return R.string.daily_puzzle_unlocked_level_5;
		}
		return EMPTY;
	}
}
