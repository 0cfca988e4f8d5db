/*
 * Button with the shared styling and a dialog background that follows its enabled state.
 */
package com.zentelin.kunocombo.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.zentelin.kunocombo.R;

@SuppressLint("AppCompatCustomView")
public class DialogButton extends CustomButton {
	public DialogButton(Context context) {
		super(context);
	}

	public DialogButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void customize() {
		super.customize();

		setBackgroundResource(R.drawable.button_bg);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The background is swapped before the enabled flag changes. A disabled button, such as a
		// crystal pack with no price, therefore shows the disabled drawable instead of the normal
		// one.
		setBackgroundResource(enabled ? R.drawable.button_bg : R.drawable.button_bg_disabled);
		super.setEnabled(enabled);
	}
}
