/*
 * Holds shared ARGB color constants, lazily loaded fonts, a digit-width span and a minutes:seconds
 * formatter. Each font is created from assets on its first request and cached in a static field,
 * so later calls return that same Typeface.
 */
package com.zentelin.kunocombo.global;

import android.content.Context;
import android.graphics.Typeface;

import com.zentelin.kunocombo.controls.MonospaceSpan;

import java.util.Locale;

public class GlobalUIResources {

    public static final int COLOR_BLACK = 0xFF000000;
    public static final int COLOR_WHITE = 0xFFFFFFFF;
    public static final int COLOR_ORANGE = 0xFFFFB246;
    public static final int COLOR_GREEN_LIGHT = 0xFF77EE77;

    public static Typeface FONT_REGULAR = null;
    /**
     * Only the first call uses the Context, to reach the assets; later calls ignore it.
     */
    public static Typeface getFontRegular(Context context) {
        if(FONT_REGULAR == null)
            FONT_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/sniglet_regular.ttf");
        return FONT_REGULAR;
    }

    public static Typeface FONT_BOLD = null;
    public static Typeface getFontBold(Context context) {
        if(FONT_BOLD == null)
            FONT_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/sniglet_bold.ttf");
        return FONT_BOLD;
    }

    public static final MonospaceSpan MONOSPACE_NUMBER_SPAN = new MonospaceSpan("0123456789");

    /**
     * Minutes are not padded and seconds are padded to two digits, e.g. 125 gives min 2, secLeft 5
     * and the text "2:05".
     */
    public static String formatTime(int sec) {
        long min = sec / 60;
        long secLeft = sec - 60 * min;
        return String.format(Locale.getDefault(), "%d:%02d", min, secLeft);
    }
}
