/*
 * Button that keeps the parent's font, centering and white text, then replaces the background with
 * a crystal drawable. The parent's constructors call customize, so the constructors here only
 * delegate.
 */
package com.zentelin.kunocombo.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.zentelin.kunocombo.R;

@SuppressLint("AppCompatCustomView")
public class CrystalButton extends CustomButton {
	public CrystalButton(Context context) {
		super(context);
	}

	public CrystalButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrystalButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void customize() {
		super.customize();

		setBackgroundResource(R.drawable.button_bg_crystal);
	}
}
