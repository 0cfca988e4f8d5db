/*
 * Dismissable message overlay. initialize binds the text view and makes the whole dialog a click
 * target. showMessage sets a string resource and shows the dialog, and any click on the dialog
 * hides it again.
 */
package com.zentelin.kunocombo.controls.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.game.MessageUtil;

public class MessageDialog extends BaseDialog implements View.OnClickListener {
	private TextView mMessage;

	public MessageDialog(Context context) {
		super(context);
	}

	public MessageDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessageDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void initialize() {
		mMessage = findViewById(R.id.dialog_message_text);

		setOnClickListener(this);
	}

	/**
	 * MessageUtil.EMPTY means no message; the dialog keeps its current text and visibility.
	 */
	public void showMessage(int textID) {
		if (textID == MessageUtil.EMPTY)
			return;
		mMessage.setText(textID);
		setVisibility(VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Hides the view directly, which has the same effect as BaseDialog.closeDialog.
		setVisibility(GONE);
	}
}
