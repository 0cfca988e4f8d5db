/*
 * Dialog that shows progress through the daily puzzle levels and starts the next one. initialize
 * binds the views and stores the start callback. updateDialog reads the active and maximum daily
 * level, then sets the heading, the eight progress icons, the start button's state and the
 * condition text. It also caches the level pattern that the start button passes to the callback.
 * Because that pattern is null until then, updateDialog must run before start is clicked.
 */
package com.zentelin.kunocombo.controls.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.controls.DialogButton;
import com.zentelin.kunocombo.game.DailyPuzzleUtil;
import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.level.LevelPattern;
import com.zentelin.kunocombo.game.level.LevelPatternFactory;
import com.zentelin.kunocombo.global.GlobalUIResources;

public class DailyPuzzleDialog extends BaseDialog implements View.OnClickListener {
	private StartCallback mStartCallback;
	private TextView mHead;
	private TextView mConditions;
	private ImageView[] mProgress;
	private DialogButton mStartButton;
	private LevelPattern mCurrentLevelPattern;

	/**
	 * Receives the pattern cached by the last updateDialog call when start is clicked.
	 */
	public interface StartCallback {
		void onStartDailyLevel(LevelPattern levelPattern);
	}

	public DailyPuzzleDialog(Context context) {
		super(context);
	}

	public DailyPuzzleDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DailyPuzzleDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void initialize(StartCallback startCallback) {
		mStartCallback = startCallback;

		mHead = findViewById(R.id.menu_daily_puzzle_dialog_head);
		mConditions = findViewById(R.id.menu_daily_puzzle_dialog_level_conditions);

		// Eight slots in layout order: icons for levels 1 to 5, with crystal icons after levels 2,
		// 4 and 5.
		mProgress = new ImageView[8];
		mProgress[0] = findViewById(R.id.menu_daily_puzzle_dialog_progress_1);
		mProgress[1] = findViewById(R.id.menu_daily_puzzle_dialog_progress_2);
		mProgress[2] = findViewById(R.id.menu_daily_puzzle_dialog_progress_3);
		mProgress[3] = findViewById(R.id.menu_daily_puzzle_dialog_progress_4);
		mProgress[4] = findViewById(R.id.menu_daily_puzzle_dialog_progress_5);
		mProgress[5] = findViewById(R.id.menu_daily_puzzle_dialog_progress_6);
		mProgress[6] = findViewById(R.id.menu_daily_puzzle_dialog_progress_7);
		mProgress[7] = findViewById(R.id.menu_daily_puzzle_dialog_progress_8);

		mStartButton = findViewById(R.id.menu_daily_puzzle_dialog_button_start);
		mStartButton.setOnClickListener(this);
		findViewById(R.id.menu_daily_puzzle_dialog_button_cancel).setOnClickListener(this);

		mCurrentLevelPattern = null;
	}

	public void updateDialog() {
		Context context = getContext();
		int maxDailyLevel = DailyPuzzleUtil.getMaxDailyLevel();
		int currentDailyLevel = GlobalGameState.getInstance().getActiveDailyLevel();

		// An active level above the maximum means every available level is done.
		if (currentDailyLevel <= maxDailyLevel)
			mHead.setText(context.getString(R.string.daily_puzzle_dialog_head, currentDailyLevel));
		else
			mHead.setText(context.getString(R.string.daily_puzzle_dialog_head_done));

		// A slot shows the check once the active level has passed the level it belongs to, and
		// slots from level 3 on show a lock unless the maximum reaches them. With active 3 and
		// maximum 4, slots 0 to 2 are checked, slots 3 to 5 show the level 3, level 4 and crystal
		// icons, and slots 6 and 7 are locked.
		mProgress[0].setImageResource(currentDailyLevel > 1 ? R.drawable.daily_puzzle_checked : R.drawable.daily_puzzle_1);
		mProgress[1].setImageResource(currentDailyLevel > 2 ? R.drawable.daily_puzzle_checked : R.drawable.daily_puzzle_2);
		mProgress[2].setImageResource(currentDailyLevel > 2 ? R.drawable.daily_puzzle_checked : R.drawable.daily_puzzle_crystal);
		mProgress[3].setImageResource(currentDailyLevel > 3 ? R.drawable.daily_puzzle_checked : maxDailyLevel > 2 ? R.drawable.daily_puzzle_3 : R.drawable.daily_puzzle_lock);
		mProgress[4].setImageResource(currentDailyLevel > 4 ? R.drawable.daily_puzzle_checked : maxDailyLevel > 2 ? R.drawable.daily_puzzle_4 : R.drawable.daily_puzzle_lock);
		mProgress[5].setImageResource(currentDailyLevel > 4 ? R.drawable.daily_puzzle_checked : maxDailyLevel > 2 ? R.drawable.daily_puzzle_crystal : R.drawable.daily_puzzle_lock);
		mProgress[6].setImageResource(currentDailyLevel > 5 ? R.drawable.daily_puzzle_checked : maxDailyLevel > 4 ? R.drawable.daily_puzzle_5 : R.drawable.daily_puzzle_lock);
		mProgress[7].setImageResource(currentDailyLevel > 5 ? R.drawable.daily_puzzle_checked : maxDailyLevel > 4 ? R.drawable.daily_puzzle_crystal : R.drawable.daily_puzzle_lock);

		// Disabling start when done keeps the callback from receiving a pattern for a level above
		// the maximum.
		mStartButton.setEnabled(currentDailyLevel <= maxDailyLevel);

		// The pattern is fetched even when all levels are done, but conditions are listed only for
		// a playable level; otherwise the text is empty.
		mCurrentLevelPattern = LevelPatternFactory.getDailyLevelPattern(currentDailyLevel);
		StringBuilder sbConditions = new StringBuilder();
		if (currentDailyLevel <= maxDailyLevel) {
			// The matrix size is passed twice to describe a square N by N board.
			sbConditions.append(context.getString(R.string.level_condition_matrix, mCurrentLevelPattern.mLevelMatrixSize, mCurrentLevelPattern.mLevelMatrixSize));
			sbConditions.append("\n");
			sbConditions.append(context.getString(R.string.level_condition_combos, mCurrentLevelPattern.getNumberOfCombos()));
			if (mCurrentLevelPattern.isMovesRestricted()) {
				sbConditions.append("\n");
				sbConditions.append(context.getString(R.string.level_condition_moves, mCurrentLevelPattern.mMoves));
			}
			// Lines for moves and time appear only for the limits the pattern sets.
			if (mCurrentLevelPattern.isSecondsRestricted()) {
				sbConditions.append("\n");
				sbConditions.append(context.getString(R.string.level_condition_time, GlobalUIResources.formatTime(mCurrentLevelPattern.mSeconds)));
			}
		}
		mConditions.setText(sbConditions.toString());
	}

	@Override
	public void onClick(View v) {
		// Start leaves the dialog open.
		if (v.getId() == R.id.menu_daily_puzzle_dialog_button_cancel) {
			closeDialog();
		} else if (v.getId() == R.id.menu_daily_puzzle_dialog_button_start) {
			mStartCallback.onStartDailyLevel(mCurrentLevelPattern);
		}
	}
}
