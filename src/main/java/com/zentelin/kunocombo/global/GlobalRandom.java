package com.zentelin.kunocombo.global;

import java.util.Random;

/**
 * Wrapper class for method of generating global random numbers.
 * All RNG related methods in the game should use this class.
 */
public class GlobalRandom {

    private static final Random RANDOM = new Random();

    /**
     * Returns random integer number in range from 0 to max-1 (including both).
     */
    public static int getIntExcl(int max) {
        // nextInt throws IllegalArgumentException unless max is at least 1, so callers must never
        // pass zero or a negative count.
        return RANDOM.nextInt(max);
    }

    /**
     * Returns random float number in range from min (included) to max (excluded).
     */
    public static float getFloat(float min, float max) {
        // The result is never equal to max, because nextFloat stays below 1.
        return min + RANDOM.nextFloat() * (max - min);
    }
}
