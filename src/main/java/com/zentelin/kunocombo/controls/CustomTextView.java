/*
 * Text view that applies the shared regular font, removes font padding and sets white text from
 * every constructor. customize is package-private and runs last in construction, so subclasses
 * override it, call super, then change colors or backgrounds.
 */
package com.zentelin.kunocombo.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zentelin.kunocombo.global.GlobalUIResources;

@SuppressLint("AppCompatCustomView")
public class CustomTextView extends TextView {
	public CustomTextView(Context context) {
		super(context);
		customize();
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		customize();
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		customize();
	}

	void customize() {
		setTypeface(GlobalUIResources.getFontRegular(getContext()));
		setIncludeFontPadding(false);
		setTextColor(GlobalUIResources.COLOR_WHITE);
	}
}
