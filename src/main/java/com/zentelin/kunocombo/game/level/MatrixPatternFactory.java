/*
 * Holds a fixed, level-keyed table of byte grids built once in a static initializer. Callers ask
 * containsPatternForLevel before getPattern, both with the same ignorePatterns flag, which when
 * true makes every level look as if it had no grid.
 */
package com.zentelin.kunocombo.game.level;

import android.annotation.SuppressLint;

import java.util.HashMap;

class MatrixPatternFactory
{
    /**
     * Android lint suggests SparseArray for Integer keys; the suppression keeps a HashMap with
     * boxed keys.
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, MatrixPattern> mMatrixPatterns = new HashMap<Integer, MatrixPattern>();
    /**
     * Entries exist only for the levels put here; levels such as 5 and 8 have no grid, so lookups
     * for them miss.
     */
    static
    {
        mMatrixPatterns.put(1, new MatrixPattern(new byte[][] // O O O O
                {
                        { 0, 0, 0, 0 },
                        { 0, 0, 0, 0 },
                        { 0, 0, 0, 0 },
                        { 0, 0, 0, 0 }
                }));
        mMatrixPatterns.put(2, new MatrixPattern(new byte[][] // O O O -
                {
                        { 0, 0, 0, 1 },
                        { 0, 0, 0, 1 },
                        { 0, 0, 0, 1 },
                        { 1, 1, 1, 1 }
                }));
        mMatrixPatterns.put(3, new MatrixPattern(new byte[][] // X O O X
                {
                        { 1, 0, 0, 1 },
                        { 0, 0, 0, 0 },
                        { 0, 0, 0, 0 },
                        { 1, 0, 0, 1 }
                }));
        mMatrixPatterns.put(4, new MatrixPattern(new byte[][] // O X O X
                {
                        { 0, 1, 0, 1 },
                        { 0, 0, 0, 0 },
                        { 0, 0, 0, 0 },
                        { 0, 1, 0, 1 }
                }));
        mMatrixPatterns.put(6, new MatrixPattern(new byte[][] // O
                {
                        { 0, 0, 0, 0, 0 },
                        { 0, 0, 0, 0, 0 },
                        { 0, 0, 0, 0, 0 },
                        { 0, 0, 0, 0, 0 },
                        { 0, 0, 0, 0, 0 }
                }));
        mMatrixPatterns.put(7, new MatrixPattern(new byte[][] // X O O O X
                {
                        { 1, 0, 0, 0, 1 },
                        { 0, 0, 0, 0, 0 },
                        { 0, 0, 0, 0, 0 },
                        { 0, 0, 0, 0, 0 },
                        { 1, 0, 0, 0, 1 }
                }));
        mMatrixPatterns.put(9, new MatrixPattern(new byte[][] // O X O X O
                {
                        { 0, 1, 0, 1, 0 },
                        { 0, 0, 0, 0, 0 },
                        { 0, 0, 0, 0, 0 },
                        { 0, 0, 0, 0, 0 },
                        { 0, 1, 0, 1, 0 }
                }));
    }

    /**
     * With ignorePatterns set this answers false without consulting the map.
     */
    static boolean containsPatternForLevel(int level, boolean ignorePatterns)
    {
        if(ignorePatterns)
        {
            return false;
        }

        return mMatrixPatterns.containsKey(level);
    }

    /**
     * Null comes back both when patterns are ignored and when the level has no entry, so checking
     * containsPatternForLevel first avoids a null result.
     */
    static MatrixPattern getPattern(int level, boolean ignorePatterns)
    {
        if(ignorePatterns)
        {
            return null;
        }

        return mMatrixPatterns.get(level);
    }
}
