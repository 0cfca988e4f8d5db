/*
 * Steps one speaker through a run of consecutive text numbers. When the run ends, it records the
 * last number as story progress, closes the overlay, and opens a chained follow-on dialog if one
 * is set.
 */
package com.zentelin.kunocombo.game;

import com.zentelin.kunocombo.controls.dialogs.OverlayStoryDialog;

public class StoryDialog {
	public enum Speaker {
		PROFESSOR,
		ASSISTANT,
		WIFE,
	}

	private final int mLastStep;
	public final Speaker mSpeaker;
	private final Integer mChildDialogKey;

	/**
	 * Starts at the first text number and counts upward; it is never reset, so a finished dialog
	 * stays finished.
	 */
	private int mStep;

	public StoryDialog(Speaker speaker, int firstDialogText, int lastDialogText){
		this(speaker, firstDialogText, lastDialogText, null);
	}

	public StoryDialog(Speaker speaker, int firstDialogText, int lastDialogText, Integer childDialogKey) {
		mSpeaker = speaker;
		mLastStep = lastDialogText;
		mChildDialogKey = childDialogKey;
		mStep = firstDialogText;
	}

	public void nextStep() {
		mStep++;
	}

	public int getStringResourceIndex() {
		return mStep;
	}

	public boolean isFinished() {
		// Becomes true only after nextStep moves past the last text, so the last text itself is
		// still shown.
		return mStep > mLastStep;
	}

	public boolean isBeforeCurrentStoryProgressState() {
		// A dialog counts as already seen once the stored progress has reached its last text
		// number.
		return mLastStep <= GlobalGameState.getInstance().getStoryProgress();
	}

	/**
	 * The close comes before the child opens, so the child replaces this dialog in the overlay.
	 */
	public void executeFinishOperation(OverlayStoryDialog overlayStoryDialog) {
		GlobalGameState.getInstance().updateStoryProgress(mLastStep);
		overlayStoryDialog.closeDialog();
		if (mChildDialogKey != null)
			overlayStoryDialog.openDialog(mChildDialogKey);
	}
}
