/*
 * Builds a static table of story dialogs keyed by encoded integers, so world and level events can
 * look up the dialog to show. load fills the table once, and get returns the entry for a key made
 * by getKeyWorld or getKeyLevel. Entries with a child key form chains: when one finishes,
 * StoryDialog opens the dialog under the next key. Text ranges rise through the table from 0 to
 * 95, so the story progress stored on each finish also rises. That rising progress is what tells a
 * dialog whether it was already seen.
 */
package com.zentelin.kunocombo.game;

import com.zentelin.kunocombo.controls.dialogs.OverlayStoryDialog;

import java.util.HashMap;

public class StoryDialogLine {
	/**
	 * Filled only by load, so the table is empty and get returns null for every key until load has
	 * run.
	 */
	private final static HashMap<Integer, StoryDialog> DIALOGS = new HashMap<>();

	public static void load() {
		// A non-empty table means load already ran, so repeat calls return without rebuilding
		// entries.
		if (DIALOGS.size() > 0)
			return;
		// The world 1 dialog shows texts 0 to 3, then opens the world (1, 1) dialog through its
		// child key.
		DIALOGS.put(getKeyWorld(1), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 0, 3, getKeyWorld(1, 1)));
		DIALOGS.put(getKeyWorld(1, 1), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 4, 5));
		DIALOGS.put(getKeyLevel(1, false, false), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 6, 7));
		// Special, successful level key: 1 + 2000 + 10000 = 12001, which differs from the plain
		// level 1 key 2001 above.
		DIALOGS.put(getKeyLevel(1, true, true), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 8, 8));
		DIALOGS.put(getKeyWorld(2), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 9, 11));
		DIALOGS.put(getKeyWorld(3), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 12, 14));
		DIALOGS.put(getKeyLevel(4, false, false), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 15, 16));
		DIALOGS.put(getKeyLevel(5, false, false), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 17, 17));
		// Anonymous subclass that runs extra work before the usual finish steps of saving
		// progress, closing, and opening any child.
		DIALOGS.put(getKeyLevel(7, true, false), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 18, 21){
			@Override
			public void executeFinishOperation(OverlayStoryDialog overlayStoryDialog) {
				// compensate the crystals for a reward if they are not existing
				GlobalGameState globalGameState = GlobalGameState.getInstance();
				// Tops up only a balance under 3: 0 becomes 3 and 2 becomes 5, while 3 or more is
				// left alone. addCrystals also notifies the crystal listeners.
				if (globalGameState.getCrystals() < 3) {
					globalGameState.addCrystals(3);
				}
				super.executeFinishOperation(overlayStoryDialog);
			}
		});
		// Same crystal top-up as the level 7 dialog, attached here to the world 9 entry.
		DIALOGS.put(getKeyWorld(9), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 22, 24){
			@Override
			public void executeFinishOperation(OverlayStoryDialog overlayStoryDialog) {
				// compensate the crystals for a reward if they are not existing
				GlobalGameState globalGameState = GlobalGameState.getInstance();
				if (globalGameState.getCrystals() < 3) {
					globalGameState.addCrystals(3);
				}
				super.executeFinishOperation(overlayStoryDialog);
			}
		});
		DIALOGS.put(getKeyWorld(10), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 25, 26));
		DIALOGS.put(getKeyWorld(14), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 27, 29));
		// Chain of three one-text dialogs: world 15, then (15, 1), then (15, 2), which has no
		// child and ends the chain.
		DIALOGS.put(getKeyWorld(15), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 30, 30, getKeyWorld(15, 1)));
		DIALOGS.put(getKeyWorld(15, 1), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 31, 31, getKeyWorld(15, 2)));
		DIALOGS.put(getKeyWorld(15, 2), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 32, 32));
		DIALOGS.put(getKeyWorld(39), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 33, 33));
		DIALOGS.put(getKeyWorld(40), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 34, 34, getKeyWorld(40, 1)));
		DIALOGS.put(getKeyWorld(40, 1), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 35, 35, getKeyWorld(40, 2)));
		DIALOGS.put(getKeyWorld(40, 2), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 36, 36, getKeyWorld(40, 3)));
		DIALOGS.put(getKeyWorld(40, 3), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 37, 37));
		DIALOGS.put(getKeyWorld(58), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 38, 38, getKeyWorld(58, 1)));
		DIALOGS.put(getKeyWorld(58, 1), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 39, 39, getKeyWorld(58, 2)));
		DIALOGS.put(getKeyWorld(58, 2), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 40, 40));
		// The world and level keys for the same number 58 fall in different bands, 1058 and 2058,
		// so both entries coexist.
		DIALOGS.put(getKeyLevel(58, false, false), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 41, 42));
		DIALOGS.put(getKeyWorld(59), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 43, 44, getKeyWorld(59, 1)));
		DIALOGS.put(getKeyWorld(59, 1), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 45, 45, getKeyWorld(59, 2)));
		DIALOGS.put(getKeyWorld(59, 2), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 46, 46, getKeyWorld(59, 3)));
		DIALOGS.put(getKeyWorld(59, 3), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 47, 47, getKeyWorld(59, 4)));
		DIALOGS.put(getKeyWorld(59, 4), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 48, 49));
		DIALOGS.put(getKeyWorld(80), new StoryDialog(StoryDialog.Speaker.WIFE, 50, 55));
		DIALOGS.put(getKeyWorld(85), new StoryDialog(StoryDialog.Speaker.WIFE, 56, 56, getKeyWorld(85, 1)));
		DIALOGS.put(getKeyWorld(85, 1), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 57, 57, getKeyWorld(85, 2)));
		DIALOGS.put(getKeyWorld(85, 2), new StoryDialog(StoryDialog.Speaker.WIFE, 58, 58, getKeyWorld(85, 3)));
		DIALOGS.put(getKeyWorld(85, 3), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 59, 59, getKeyWorld(85, 4)));
		DIALOGS.put(getKeyWorld(85, 4), new StoryDialog(StoryDialog.Speaker.WIFE, 60, 61, getKeyWorld(85, 5)));
		DIALOGS.put(getKeyWorld(85, 5), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 62, 62, getKeyWorld(85, 6)));
		DIALOGS.put(getKeyWorld(85, 6), new StoryDialog(StoryDialog.Speaker.WIFE, 63, 63, getKeyWorld(85, 7)));
		DIALOGS.put(getKeyWorld(85, 7), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 64, 64, getKeyWorld(85, 8)));
		DIALOGS.put(getKeyWorld(85, 8), new StoryDialog(StoryDialog.Speaker.WIFE, 65, 66, getKeyWorld(85, 9)));
		DIALOGS.put(getKeyWorld(85, 9), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 67, 67, getKeyWorld(85, 10)));
		DIALOGS.put(getKeyWorld(85, 10), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 68, 68));
		// Ten follow-ons under world 85 use chain indices 1 to 10, up to 85 + 1000 + 1000000.
		DIALOGS.put(getKeyWorld(99), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 69, 70));
		DIALOGS.put(getKeyWorld(110), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 71, 71, getKeyWorld(110, 1)));
		DIALOGS.put(getKeyWorld(110, 1), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 72, 72, getKeyWorld(110, 2)));
		DIALOGS.put(getKeyWorld(110, 2), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 73, 76, getKeyWorld(110, 3)));
		DIALOGS.put(getKeyWorld(110, 3), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 77, 77));
		DIALOGS.put(getKeyWorld(125), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 78, 80, getKeyWorld(125, 1)));
		DIALOGS.put(getKeyWorld(125, 1), new StoryDialog(StoryDialog.Speaker.WIFE, 81, 81, getKeyWorld(125, 2)));
		DIALOGS.put(getKeyWorld(125, 2), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 82, 82, getKeyWorld(125, 3)));
		DIALOGS.put(getKeyWorld(125, 3), new StoryDialog(StoryDialog.Speaker.WIFE, 83, 83, getKeyWorld(125, 4)));
		DIALOGS.put(getKeyWorld(125, 4), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 84, 85));
		DIALOGS.put(getKeyWorld(141), new StoryDialog(StoryDialog.Speaker.PROFESSOR, 86, 86));
		DIALOGS.put(getKeyWorld(142), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 87, 88));
		DIALOGS.put(getKeyWorld(161), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 89, 90));
		DIALOGS.put(getKeyWorld(162), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 91, 92));
		DIALOGS.put(getKeyLevel(162, false, false), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 93, 94));
		// Special, unsuccessful band: 162 + 2000 + 20000 = 22162.
		DIALOGS.put(getKeyLevel(162, true, false), new StoryDialog(StoryDialog.Speaker.ASSISTANT, 95, 95));
	}

	/**
	 * Returns null for a key with no entry. The same StoryDialog object is returned on each call,
	 * so its step counter carries over between callers.
	 */
	public static StoryDialog get(Integer key) {
		return DIALOGS.get(key);
	}

	private enum Area {
		WORLD,
		LEVEL
	}

	/**
	 * Encodes a key as a sum: 1000 for a world or 2000 for a level, plus 10000 or 20000 for
	 * special levels, plus 100000 times the chain index. Example: getKeyWorld(85, 3) gives 85 +
	 * 1000 + 300000 = 301085. Ids must stay below 1000 for keys to stay distinct; world 1000 would
	 * equal level 0.
	 */
	private static Integer getKey(Area area, int id, boolean isSpecial, boolean isSuccessful, int index) {
		if (area == Area.WORLD) {
			id += 1000;
		} else if (area == Area.LEVEL) {
			id += 2000;
			// isSuccessful only matters when isSpecial is true; true selects the 10000 band
			// and false the 20000 band.
			if (isSpecial)
				id += isSuccessful ? 10000 : 20000;
		}
		return id + 100000 * index;
	}

	public static Integer getKeyWorld(int worldIndex) {
		return getKey(Area.WORLD, worldIndex, false, false, 0);
	}

	/**
	 * Key for a follow-on dialog in a chain; index 0 gives the same key as the one-argument form.
	 */
	public static Integer getKeyWorld(int worldIndex, int index) {
		return getKey(Area.WORLD, worldIndex, false, false, index);
	}

	/**
	 * Level keys always use chain index 0.
	 */
	public static Integer getKeyLevel(int levelIndex, boolean isSpecial, boolean isSuccessful) {
		return getKey(Area.LEVEL, levelIndex, isSpecial, isSuccessful, 0);
	}
}
