/*
 * Holds the player's progress in one shared instance: the active level and world part, crystals,
 * story progress and the daily puzzle state. loadData fills it from SharedPreferences and saveData
 * writes it back. Game code changes it through methods such as levelFinished, consumeCrystals and
 * updateStoryProgress. Crystal changes are pushed to registered listeners. A world-part transition
 * flag is set when a transition level is finished and is read once through
 * consumeWorldPartTransition.
 */
package com.zentelin.kunocombo.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.game.world.WorldLogic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GlobalGameState {
	public interface DataChangedListener {
		void onCrystalsChanged();
	}

	private static final int MAX_LEVEL = 180;

	private static GlobalGameState INSTANCE = null;

	/**
	 * The instance is created on the first call, and every later caller gets that same object.
	 */
	public static GlobalGameState getInstance() {
		if (INSTANCE == null)
			INSTANCE = new GlobalGameState();

		return INSTANCE;
	}

	private int mActiveLevel;
	private int mActivePartOfWorld;
	private int mCrystals;
	private int mStoryProgress;
	private boolean mWorldPartTransition;

	private int mActiveDailyLevel;
	/**
	 * Stays 0 from the constructor until loadData stamps it with a day of the year.
	 */
	private int mDailyPuzzleDay;
	/**
	 * Called in order of registration on every successful crystal change; nothing ever removes a
	 * listener.
	 */
	private final ArrayList<DataChangedListener> mDataChangedListeners = new ArrayList<>(3);

	private GlobalGameState() {
		mActiveLevel = 1;
		mActivePartOfWorld = WorldLogic.getWorldPartFromLevel(mActiveLevel);
		mCrystals = 0;
		mStoryProgress = 0;
		mWorldPartTransition = false;
		mActiveDailyLevel = 1;
	}

	public void addDataChangedListener(DataChangedListener listener) {
		mDataChangedListeners.add(listener);
	}

	/**
	 * Advances only when the finished level is the current active level and is below 180.
	 * Replaying an earlier level changes nothing. The transition check uses the level just
	 * finished, before the increment.
	 */
	public void levelFinished(int levelIndex) {
		if (levelIndex == mActiveLevel && levelIndex < MAX_LEVEL) {
			if (WorldLogic.isTransitionLevel(mActiveLevel))
				mWorldPartTransition = true;
			mActiveLevel++;
		}
	}

	/**
	 * If the balance is too small, nothing changes and no listener is called. Otherwise the amount
	 * is taken and the listeners are notified.
	 */
	public boolean consumeCrystals(int amount) {
		if (mCrystals < amount)
			return false;
		else {
			mCrystals -= amount;
			for (DataChangedListener listener : mDataChangedListeners)
				listener.onCrystalsChanged();
			return true;
		}
	}

	/**
	 * The amount is added as given, without a check, and the listeners are always notified.
	 */
	public void addCrystals(int amount) {
		mCrystals += amount;
		for (DataChangedListener listener : mDataChangedListeners)
			listener.onCrystalsChanged();
	}

	public int getCrystals() {
		return mCrystals;
	}

	/**
	 * Moves on independently of the active level; loadData later recomputes the world part from
	 * the level and discards this count.
	 */
	public void worldPartFinished() {
		mActivePartOfWorld++;
	}

	/**
	 * One-shot read: true is returned once per time the flag was set, and the flag is cleared.
	 */
	public boolean consumeWorldPartTransition() {
		if (mWorldPartTransition) {
			mWorldPartTransition = false;
			return true;
		} else
			return false;
	}

	public int getActivePartOfWorld() {
		return mActivePartOfWorld;
	}

	public int getActiveLevel() {
		return mActiveLevel;
	}

	public void updateStoryProgress(int newStoryProgress) {
		mStoryProgress = newStoryProgress;
	}

	public int getStoryProgress() {
		return mStoryProgress;
	}

	public void increaseActiveDailyLevel() {
		mActiveDailyLevel++;
	}

	public int getActiveDailyLevel() {
		return mActiveDailyLevel;
	}

	public int getDailyPuzzleDay() {
		return mDailyPuzzleDay;
	}

	/**
	 * Missing keys fall back to level 1, 0 crystals and 0 story progress. The world part is not
	 * stored; it is derived from the loaded level, and any pending transition is dropped.
	 */
	public void loadData(Context c) {
		SharedPreferences savedSettings = c.getSharedPreferences(c.getString(R.string.saved_game_file_id), Context.MODE_PRIVATE);
		mActiveLevel = savedSettings.getInt(c.getString(R.string.saved_game_key_active_level), 1);
		mActivePartOfWorld = WorldLogic.getWorldPartFromLevel(mActiveLevel);
		mWorldPartTransition = false;
		mCrystals = savedSettings.getInt(c.getString(R.string.saved_game_key_crystals), 0);
		mStoryProgress = savedSettings.getInt(c.getString(R.string.saved_game_key_story_progress), 0);
		mDailyPuzzleDay = savedSettings.getInt(c.getString(R.string.saved_game_key_daily_level_timestamp), 0);
		// The stored day is a day of the year. If it matches today, the saved daily level is
		// restored. Otherwise the daily run restarts at level 1 and is stamped with today.
		if (mDailyPuzzleDay == Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_YEAR)) {
			mActiveDailyLevel = savedSettings.getInt(c.getString(R.string.saved_game_key_active_daily_level), 1);
		} else {
			mActiveDailyLevel = 1;
			mDailyPuzzleDay = Calendar.getInstance(Locale.getDefault()).get(Calendar.DAY_OF_YEAR);
		}
	}

	/**
	 * Only levels, crystals, story progress and the daily state are written, because the world
	 * part and the transition flag are rebuilt by loadData. apply writes in the background without
	 * reporting failure.
	 */
	public void saveData(Context c) {
		SharedPreferences savedSettings = c.getSharedPreferences(c.getString(R.string.saved_game_file_id), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = savedSettings.edit();

		editor.putInt(c.getString(R.string.saved_game_key_active_level), mActiveLevel);
		editor.putInt(c.getString(R.string.saved_game_key_crystals), mCrystals);
		editor.putInt(c.getString(R.string.saved_game_key_story_progress), mStoryProgress);
		editor.putInt(c.getString(R.string.saved_game_key_active_daily_level), mActiveDailyLevel);
		editor.putInt(c.getString(R.string.saved_game_key_daily_level_timestamp), mDailyPuzzleDay);

		editor.apply();
	}
}
