/*
 * Text view with the shared styling plus a framed background and horizontal padding taken from a
 * dimension resource.
 */
package com.zentelin.kunocombo.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.zentelin.kunocombo.R;

@SuppressLint("AppCompatCustomView")
public class CustomTextViewDecorated extends CustomTextView {
	public CustomTextViewDecorated(Context context) {
		super(context);
	}

	public CustomTextViewDecorated(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextViewDecorated(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	void customize() {
		super.customize();

		setBackgroundResource(R.drawable.level_info_bg);

		int padding = (int)getResources().getDimension(R.dimen.space_dialog_border);
		// The padding is replaced only when the resource value exceeds both side paddings. For
		// example, 24 px against existing sides of 8 and 8 gives 24,0,24,0, while a 30 px side
		// keeps the existing padding. Vertical padding becomes zero.
		if (padding > getPaddingLeft() && padding > getPaddingRight())
			setPadding(padding, 0, padding, 0);
	}
}
