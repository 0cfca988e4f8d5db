/*
 * Text view that keeps the shared font but shows black text on a speech bubble background. Its
 * customize runs after the parent's, so the black color overrides the parent's white.
 */
package com.zentelin.kunocombo.controls;

import android.content.Context;
import android.util.AttributeSet;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.global.GlobalUIResources;

public class SpeechBubbleTextView extends CustomTextView {
	public SpeechBubbleTextView(Context context) {
		super(context);
	}

	public SpeechBubbleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpeechBubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void customize() {
		super.customize();

		setTextColor(GlobalUIResources.COLOR_BLACK);
		setBackgroundResource(R.drawable.speech_bubble_bg);
	}
}
