/*
 * Drives one level's rules on top of a LevelMatrix: newLevel builds the matrix from a pattern and
 * booster and sets the move and second budgets, then update ticks the matrix and the clock while
 * player moves arrive through onMatrixChangedByPlayer. Both paths spend budget and call
 * checkLevelEndConditions, which records a finish state that the query methods read. A registered
 * ChangeListener is notified after each budget change, and resumeLevelWithBonus clears the finish
 * state so a lost level can continue. newLevel must run before update, resume or the matrix
 * getters are used.
 */
package com.zentelin.kunocombo.game.level;

import com.zentelin.kunocombo.game.AbstractLogic;
import com.zentelin.kunocombo.global.GraphicsScale;

public class LevelLogic extends AbstractLogic implements GraphicsScale.ChangeListener, LevelMatrix.ChangeListener
{
    /**
     * Only NOT_FINISHED lets the clock run; any other value stays set until newLevel or
     * resumeLevelWithBonus overwrites it.
     */
    private enum FinishedState
    {
        NOT_FINISHED, WON, OUT_OF_MOVES, OUT_OF_TIME, OUT_OF_BLOCKS
    }

    public static final int CRYSTAL_COSTS_FOR_RESUME_WITH_BONUS = 3;

    public interface ChangeListener
    {
        void onLevelLogicDataChanged();
    }

    /**
     * Optional; every notification is guarded by a null check.
     */
    private ChangeListener mChangeListener = null;

    private int mLevelNumber = 0;

    private LevelMatrix mLevelMatrix = null;
    private boolean mMovesRestricted = false;
    private int mMoves = 0;
    private boolean mSecondsRestricted = false;
    private int mSeconds = 0;
    /**
     * Milliseconds gathered toward the next whole second; update carries the remainder over
     * between frames.
     */
    private long mMillisOfCurrentSecond = 0;

    private boolean mRefillBooster;

    private boolean mPaused = false;
    private FinishedState mLevelFinished = FinishedState.NOT_FINISHED;

    public LevelLogic()
    {
        // Registered before any matrix exists, which is why onGraphicsScaleChanged checks the
        // matrix for null.
        GraphicsScale.addChangeListener(this);
    }

    public void setDataListener(ChangeListener l)
    {
        mChangeListener = l;
    }

    /**
     * Replaces the matrix and resets every budget and flag, then notifies the listener once.
     */
    public void newLevel(LevelPattern pattern, Booster booster)
    {
        mLevelNumber = pattern.mLevel;

        mLevelMatrix = new LevelMatrix(pattern, booster);
        mLevelMatrix.addChangeListener(this);

        // reset all data
        mMovesRestricted = pattern.isMovesRestricted();
        // Unrestricted budgets stay 0 and are never counted down, so booster doubling leaves them
        // at 0 while a restricted 30 becomes 60.
        mMoves = mMovesRestricted ? pattern.mMoves : 0;
        if(booster == Booster.MOVES)
        {
            mMoves = mMoves * 2;
        }

        mSecondsRestricted = pattern.isSecondsRestricted();
        mSeconds = mSecondsRestricted ? pattern.mSeconds : 0;
        if(booster == Booster.TIME)
        {
            mSeconds = mSeconds * 2;
        }
        mMillisOfCurrentSecond = 0;

        mRefillBooster = booster == Booster.REFILL;

        mPaused = false;
        mLevelFinished = FinishedState.NOT_FINISHED;

        // inform data listener
        if(mChangeListener != null)
        {
            mChangeListener.onLevelLogicDataChanged();
        }
    }

    public void resumeLevelWithBonus(int blocks, int moves, int seconds)
    {
        if(blocks > 0)
        {
            // Assumes newLevel has already created the matrix; amounts of zero or below leave that
            // part unchanged. The partial second in mMillisOfCurrentSecond is kept, so the
            // countdown resumes mid-second.
            mLevelMatrix.fillWithRandomBlocks(blocks);
        }
        if(moves > 0)
        {
            mMoves += moves;
        }
        if(seconds > 0)
        {
            mSeconds += seconds;
        }

        mPaused = false;
        mLevelFinished = FinishedState.NOT_FINISHED;

        if(mChangeListener != null)
        {
            mChangeListener.onLevelLogicDataChanged();
        }
    }

    public void setPaused(boolean paused)
    {
        mPaused = paused;
    }

    private void checkLevelEndConditions()
    {
        // check if won
        boolean won = true;
        // All conditions must be fulfilled, so an empty condition list counts as won.
        for(ComboWinCondition condition : mLevelMatrix.getWinConditions())
        {
            if(!condition.isFulfilled())
            {
                won = false;
                break;
            }
        }
        if(won)
        {
            mLevelFinished = FinishedState.WON;
        }
        // check if out of blocks
        else if(mRefillBooster && mLevelMatrix.isEmpty())
        {
            // the refill booster supplies new blocks
            mLevelMatrix.setRefillRequest(8);
        }
        // check if out of blocks
        else if(mLevelMatrix.isEmpty())
        {
            // Without the refill booster an empty matrix ends the level; with it, the branch above
            // only requests a refill and the level keeps running.
            mLevelFinished = FinishedState.OUT_OF_BLOCKS;
        }
        // check if out of moves
        else if(mMovesRestricted && mMoves < 1)
        {
            mLevelFinished = FinishedState.OUT_OF_MOVES;
        }
        // check if out of time
        else if(mSecondsRestricted && mSeconds < 1)
        {
            mLevelFinished = FinishedState.OUT_OF_TIME;
        }

        if(mLevelFinished != FinishedState.NOT_FINISHED)
        {
            // end of level is marked, cancel all dragging
            mLevelMatrix.cancelDragging();
        }
    }

    @Override
    public void update(long elapsedTimeInMillis)
    {
        // stop the clock if paused
        if(mPaused)
        {
            // Returning before the matrix update freezes the matrix as well as the countdown.
            return;
        }

        // update matrix
        mLevelMatrix.update(elapsedTimeInMillis);

        // count down the seconds
        if(mSecondsRestricted && mLevelFinished == FinishedState.NOT_FINISHED)
        {
            mMillisOfCurrentSecond+= elapsedTimeInMillis;
            // Loops so one long frame can use up several seconds: 2500 ms with nothing carried
            // decrements mSeconds twice and leaves 500, and each tick re-checks end conditions and
            // notifies the listener.
            while(mMillisOfCurrentSecond >= 1000)
            {
                mMillisOfCurrentSecond-= 1000;
                mSeconds--;
                checkLevelEndConditions();
                if(mChangeListener != null)
                {
                    mChangeListener.onLevelLogicDataChanged();
                }
            }
        }
    }

    @Override
    public void onMatrixChangedByPlayer()
    {
        // one more move is used
        if(mMovesRestricted)
        {
            mMoves--;
        }

        // The check runs after the move is spent, and winning is tested before the move budget, so
        // a move that completes the last condition wins even when it uses the final move.
        checkLevelEndConditions();
        if(mChangeListener != null)
        {
            mChangeListener.onLevelLogicDataChanged();
        }
    }

    public int getLevelNumber()
    {
        return mLevelNumber;
    }

    public LevelMatrix getLevelMatrix()
    {
        return mLevelMatrix;
    }

    public int getSeconds()
    {
        return mSeconds;
    }

    public int getMoves()
    {
        return mMoves;
    }

    public boolean isPaused()
    {
        return mPaused;
    }

    public boolean isFinished()
    {
        return mLevelFinished != FinishedState.NOT_FINISHED;
    }

    public boolean isLevelWon()
    {
        return mLevelFinished == FinishedState.WON;
    }

    public boolean isLevelLost()
    {
        // Any finish state other than WON counts as a loss.
        return mLevelFinished != FinishedState.NOT_FINISHED && mLevelFinished != FinishedState.WON;
    }

    public boolean isLevelOutOfBlocks()
    {
        return mLevelFinished == FinishedState.OUT_OF_BLOCKS;
    }

    public boolean isLevelOutOfMoves()
    {
        // Also reads the live counter, so this can be true while another finish state, including
        // WON, is recorded.
        return (mMovesRestricted && mMoves < 1) || mLevelFinished == FinishedState.OUT_OF_MOVES;
    }

    public boolean isLevelOutOfTime()
    {
        return (mSecondsRestricted && mSeconds < 1) || mLevelFinished == FinishedState.OUT_OF_TIME;
    }

    public int getLevelLostMissingBlocks()
    {
        int missingBlocks = 0;
        for(ComboWinCondition condition : mLevelMatrix.getWinConditions())
        {
            if(!condition.isFulfilled())
            {
                // Sums the combos still missing from unmet conditions: needing 5 with a counter of
                // 3 adds 2, which the return turns into 8 blocks.
                missingBlocks+= (condition.getNumberOfCombos() - condition.getCounter());
            }
        }
        // each combo consists of four blocks
        return missingBlocks * 4;
    }

    @Override
    public void onGraphicsScaleChanged()
    {
        if(mLevelMatrix != null)
        {
            mLevelMatrix.updateGraphicsScale();
        }
    }
}
