/*
 * Wraps a byte grid whose size is its row count; the constructor rejects a null or empty grid with
 * IllegalArgumentException.
 */
package com.zentelin.kunocombo.game.level;

public class MatrixPattern
{
    public byte[][] mPattern;

    public MatrixPattern(byte[][] pattern)
    {
        if (pattern == null || pattern.length < 1)
        {
            throw new IllegalArgumentException("MatrixPattern must not be null or empty.");
        }
        else
        {
            mPattern = pattern;
        }
    }

    public int getMatrixSize()
    {
        return mPattern.length;
    }
}
