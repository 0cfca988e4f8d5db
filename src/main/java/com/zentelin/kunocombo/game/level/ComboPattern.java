/*
 * Defines the fixed four-block shapes a combo can take, each as a list of rotations where every
 * rotation gives the x and y offsets of its four blocks. The constructor splits each flat array of
 * eight ints into separate x and y tables, and callers walk a shape by looping rot from 0 to
 * getRotations() - 1 and i from 0 to 3, reading x(rot, i) and y(rot, i). The constants are the
 * only instances, so code can compare patterns by reference.
 */
package com.zentelin.kunocombo.game.level;

public class ComboPattern {

    /**
     * A single array is passed straight to the varargs constructor, so the square shape has one
     * rotation, since it looks the same when turned.
     */
    public static final ComboPattern BLOCK = new ComboPattern(
            new int[][]{{
                    0, 0,
                    0, 1,
                    1, 0,
                    1, 1
            }}
    );

    /**
     * Two rotations: rotation 0 keeps x at 0 and runs y from 0 to 3, and rotation 1 runs x from 0
     * to 3 with y at 0.
     */
    public static final ComboPattern LINE = new ComboPattern(
            new int[]{
                    0, 0,
                    0, 1,
                    0, 2,
                    0, 3
            },
            new int[]{
                    0, 0,
                    1, 0,
                    2, 0,
                    3, 0
            }
    );

    /**
     * T and L shapes list four rotations, while the line and Z shapes list two, since a half turn
     * maps those onto themselves.
     */
    public static final ComboPattern T_REGULAR = new ComboPattern(
            new int[]{
                    1, 0,
                    0, 1,
                    1, 1,
                    2, 1
            },
            new int[]{
                    0, 0,
                    0, 1,
                    1, 1,
                    0, 2
            },
            new int[]{
                    0, 0,
                    1, 0,
                    2, 0,
                    1, 1
            },
            new int[]{
                    1, 0,
                    0, 1,
                    1, 1,
                    1, 2
            }
    );

    public static final ComboPattern Z_REGULAR = new ComboPattern(
            new int[]{
                    0, 0,
                    1, 0,
                    1, 1,
                    2, 1
            },
            new int[]{
                    1, 0,
                    0, 1,
                    1, 1,
                    0, 2
            }
    );

    public static final ComboPattern Z_INVERTED = new ComboPattern(
            new int[]{
                    1, 0,
                    2, 0,
                    0, 1,
                    1, 1
            },
            new int[]{
                    0, 0,
                    0, 1,
                    1, 1,
                    1, 2
            }
    );

    public static final ComboPattern L_REGULAR = new ComboPattern(
            new int[]{
                    0, 0,
                    0, 1,
                    0, 2,
                    1, 2
            },
            new int[]{
                    0, 0,
                    1, 0,
                    2, 0,
                    0, 1
            },
            new int[]{
                    0, 0,
                    1, 0,
                    1, 1,
                    1, 2
            },
            new int[]{
                    2, 0,
                    0, 1,
                    1, 1,
                    2, 1
            }
    );

    public static final ComboPattern L_INVERTED = new ComboPattern(
            new int[]{
                    1, 0,
                    1, 1,
                    0, 2,
                    1, 2
            },
            new int[]{
                    0, 0,
                    0, 1,
                    1, 1,
                    2, 1
            },
            new int[]{
                    0, 0,
                    1, 0,
                    0, 1,
                    0, 2
            },
            new int[]{
                    0, 0,
                    1, 0,
                    2, 0,
                    2, 1
            }
    );

    /**
     * Number of rotations, taken from how many arrays were passed to the constructor.
     */
    private final int mRotations;
    private final int[][] mBlockPosX;
    private final int[][] mBlockPosY;

    // Each rotation holds 4 block positions as consecutive (x, y) pairs
    private ComboPattern(int[]... pattern) {
        mRotations = pattern.length;
        mBlockPosX = new int[mRotations][4];
        mBlockPosY = new int[mRotations][4];

        // Only the first eight ints of each array are read, and an array with fewer than eight
        // throws ArrayIndexOutOfBoundsException. Example: LINE rotation 1, {0,0, 1,0, 2,0, 3,0},
        // gives mBlockPosX[1] = {0,1,2,3} and mBlockPosY[1] = {0,0,0,0}.
        for (int r = 0; r < mRotations; r++) {
            for (int i = 0; i < 4; i++) {
                mBlockPosX[r][i] = pattern[r][i * 2];
                mBlockPosY[r][i] = pattern[r][(i * 2) + 1];
            }
        }
    }

    public int getRotations() {
        return mRotations;
    }

    /**
     * rot must be below getRotations() and i must be in 0 to 3, or the array access throws.
     */
    public int x(int rot, int i) {
        return mBlockPosX[rot][i];
    }

    public int y(int rot, int i) {
        return mBlockPosY[rot][i];
    }

}
