/*
 * Tracks progress toward a win goal of completing a given combo pattern a required number of
 * times. increaseCounter counts each combo, isFulfilled compares the count against the target, and
 * getResetClone yields a fresh copy with the count back at zero that shares the same pattern.
 */
package com.zentelin.kunocombo.game.level;

public class ComboWinCondition {

    private final ComboPattern mComboPattern;
    private final int mNumberOfCombos;
    private int mCounter;

    public ComboWinCondition(ComboPattern comboPattern, int numberOfCombos) {
        mComboPattern = comboPattern;
        mNumberOfCombos = numberOfCombos;
        mCounter = 0;
    }

    public void increaseCounter() { mCounter++; }

    /**
     * A target of zero or less is fulfilled from the start.
     */
    public boolean isFulfilled() {
        return (mCounter >= mNumberOfCombos);
    }

    public ComboPattern getComboPattern() {
        return mComboPattern;
    }

    public int getNumberOfCombos() {
        return mNumberOfCombos;
    }

    public int getCounter() {
        return mCounter;
    }

    public ComboWinCondition getResetClone() {
        return new ComboWinCondition(mComboPattern, mNumberOfCombos);
    }
}
