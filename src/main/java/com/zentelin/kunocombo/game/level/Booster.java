package com.zentelin.kunocombo.game.level;

/**
 * Enumeration with all the disposable booster that the player can use
 */
public enum Booster {
    MOVES,
    TIME,
    REFILL,
    BLOCKS;

    /**
     * One crystal price shared by all four boosters.
     */
    public static final int CRYSTAL_COSTS = 3;

}
