/*
 * Constraint layout used as the base of in-screen dialogs. It sets the dialog background when
 * built and opens or closes by toggling visibility, where GONE also removes the dialog from
 * layout.
 */
package com.zentelin.kunocombo.controls.dialogs;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import com.zentelin.kunocombo.R;

public class BaseDialog extends ConstraintLayout {
	public BaseDialog(Context context) {
		super(context);
		customize();
	}

	public BaseDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		customize();
	}

	public BaseDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		customize();
	}

	private void customize() {
		setBackgroundResource(R.drawable.dialog_bg);
	}

	public void openDialog() {
		// Subclasses override open and close to register listeners or reset sub-panels, then call
		// these methods.
		setVisibility(VISIBLE);
	}

	public void closeDialog() {
		setVisibility(GONE);
	}
}
