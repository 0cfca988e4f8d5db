/*
 * Base button that styles itself when built and plays a click sound whenever a click is performed.
 * Each constructor calls customize after the superclass constructor has finished. Subclasses
 * extend the styling by overriding customize and calling super first. That override runs before
 * the subclass's own field initializers.
 */
package com.zentelin.kunocombo.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GlobalUIResources;

@SuppressLint("AppCompatCustomView")
public class CustomButton extends Button {
	public CustomButton(Context context) {
		super(context);
		customize();
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		customize();
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		customize();
	}

	protected void customize() {
		setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/sniglet_regular.ttf"));
		setIncludeFontPadding(false);
		setGravity(Gravity.CENTER);
		setTextColor(GlobalUIResources.COLOR_WHITE);
	}

	@Override
	public boolean performClick() {
		// The sound plays before the click listener runs.
		AudioMixer.getInstance().playButtonClick();

		return super.performClick();
	}
}
