/*
 * Span that lays text out in equal-width cells. getSize reserves one cell per character, and draw
 * centers each character in its cell. Both use the widest character of the reference set, or of
 * the spanned text when no reference set is given.
 */
package com.zentelin.kunocombo.controls;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

public class MonospaceSpan extends ReplacementSpan {
	private final CharSequence mReferenceChars;

	public MonospaceSpan(CharSequence referenceChars) {
		mReferenceChars = referenceChars;
	}

	private float getMonoWidth(Paint paint, CharSequence text) {
		float maxWidth = 0;
		CharSequence refChars = mReferenceChars != null ? mReferenceChars : text;
		for (int i = 0; i < refChars.length(); i++) {
			float w = paint.measureText(refChars, i, i + 1);
			if (w > maxWidth)
				maxWidth = w;
		}
		return maxWidth;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetrics) {
		// Filling the metrics from the paint leaves the line height unchanged by the replacement.
		if (fontMetrics != null)
			paint.getFontMetricsInt(fontMetrics);

		CharSequence sub = text.subSequence(start, end);
		// Example: glyph widths of 10 and 6 for "12" give a cell of 10 and a size of ceil(2 * 10)
		// = 20.
		return (int)Math.ceil((end - start) * getMonoWidth(paint, sub));
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		CharSequence sub = text.subSequence(start, end);
		float monoWidth = getMonoWidth(paint, sub);

		// center each character within its fixed-width cell
		for (int i = 0; i < sub.length(); i++) {
			float ch = paint.measureText(sub, i, i + 1) / 2;
			// For a 6 px glyph in a 10 px cell, widthDiff is 3 - 5 = -2, so the glyph starts 2 px
			// into its cell.
			float widthDiff = ch - monoWidth / 2;
			canvas.drawText(sub, i, i + 1, x + i * monoWidth - widthDiff, y, paint);
		}
	}
}
