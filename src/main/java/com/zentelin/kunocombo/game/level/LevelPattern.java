/*
 * Describes a level's matrix size, win conditions and move and second budgets, fixed at
 * construction apart from a daily-level flag set through markDailyLevel. LevelLogic reads the
 * budgets through the isRestricted checks and takes fresh condition copies for each play.
 */
package com.zentelin.kunocombo.game.level;

public class LevelPattern
{
    /**
     * Sentinel for mMoves or mSeconds meaning no limit; the isRestricted methods compare against
     * it.
     */
    public static final int NO_RESTRICTION = -1;

    public final int mLevel;
    private boolean mDailyLevel;
    public final byte mLevelMatrixSize;
    private final ComboWinCondition[] mWinConditions;
    public final int mMoves;
    public final int mSeconds;

    public LevelPattern(int level, byte levelMatrixSize, ComboWinCondition[] winConditions, int moves, int seconds)
    {
        mLevel = level;
        mDailyLevel = false;
        mLevelMatrixSize = levelMatrixSize;
        // The array is stored as passed, not copied.
        mWinConditions = winConditions;
        mMoves = moves;
        mSeconds = seconds;
    }

    public void markDailyLevel()
    {
        mDailyLevel = true;
    }

    public boolean isDailyLevel()
    {
        return mDailyLevel;
    }

    public boolean isMovesRestricted()
    {
        return mMoves != NO_RESTRICTION;
    }

    public boolean isSecondsRestricted()
    {
        return mSeconds != NO_RESTRICTION;
    }

    public boolean isSingleWinCondition()
    {
        return mWinConditions.length == 1;
    }

    public boolean isWinConditionBlocksOnly()
    {
        return mWinConditions.length == 1 && mWinConditions[0].getComboPattern() == ComboPattern.BLOCK;
    }

    public int getNumberOfCombos()
    {
        int counter = 0;
        for(ComboWinCondition condition : mWinConditions)
        {
            counter+= condition.getNumberOfCombos();
        }
        return counter;
    }

    ComboWinCondition[] getCopyOfWinConditions()
    {
        ComboWinCondition[] copy = new ComboWinCondition[mWinConditions.length];
        for(int i = 0; i < mWinConditions.length; ++i)
        {
            // Each entry is replaced by its reset clone, so a new play gets its own condition
            // objects instead of sharing these.
            copy[i] = mWinConditions[i].getResetClone();
        }
        return copy;
    }
}
