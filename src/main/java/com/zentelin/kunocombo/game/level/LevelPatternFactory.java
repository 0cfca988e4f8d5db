package com.zentelin.kunocombo.game.level;

import com.zentelin.kunocombo.game.DailyPuzzleUtil;
import com.zentelin.kunocombo.game.world.WorldLogic;
import com.zentelin.kunocombo.global.GlobalRandom;

import java.util.ArrayList;

public class LevelPatternFactory
{
    // highest level within a world part for each matrix size, per world part
    private static final int[][] SIZE_THRESHOLD =
    {
            {5, 11, 18, 25, 32}, // size => 4, 5, 6, 7, 8
            {5, 11, 17, 23, 29},
            {5, 10, 15, 20, 25},
            {5, 10, 15, 20, 25},
            {5, 10, 15, 20, 25},
            {5, 10, 15, 20, 25},
            {4, 8, 12, 16, 20},
            {4, 8, 12, 16, 20},
            {4, 8, 12, 16, 20},
    };
    // listing of winConditions for number of wining combos: Combo number (1 to x) per world part, matrix size (4 to 8) and number of win conditions (1 to 3)
    private static final int[][][] COMBO_NUMBERS =
    {
            { // [size][gameFase][condition]        WORLDPART 0
                    {3         , 2    , 2    },    // size = 4
                    {4         , 3    , 2    },    // size = 5
                    {5         , 4    , 3    },    // size = 6
                    {6         , 5    , 3    },    // size = 7
                    {7         , 5    , 4    }     // size = 8
            }, { // [size][gameFase][condition]     // WORLDPART 1
                    {3         , 3    , 2    },    // SIZE = 4
                    {4         , 4    , 3    },    // SIZE = 5
                    {5         , 4    , 3    },    // SIZE = 6
                    {5         , 5    , 3    },    // SIZE = 7
                    {6         , 5    , 4    }     // SIZE = 8
            }, {// [size][gameFase][condition]      // WORLDPART 2
                    {4         , 3    , 2    },    // SIZE = 4
                    {5         , 4    , 3    },    // SIZE = 5
                    {5         , 5    , 3    },    // SIZE = 6
                    {6         , 5    , 4    },    // SIZE = 7
                    {7         , 5    , 4    }     // SIZE = 8
            }, {// [size][gameFase][condition]      // WORLDPART 3
                    {4         , 3    , 2    },    // SIZE = 4
                    {5         , 4    , 3    },    // SIZE = 5
                    {5         , 5    , 3    },    // SIZE = 6
                    {6         , 5    , 4    },    // SIZE = 7
                    {7         , 5    , 4    }     // SIZE = 8
            }, {// [size][gameFase][condition]      // WORLDPART 4
                    {4         , 3    , 2    },    // SIZE = 4
                    {5         , 4    , 3    },    // SIZE = 5
                    {5         , 5    , 3    },    // SIZE = 6
                    {6         , 5    , 4    },    // SIZE = 7
                    {7         , 5    , 4    }     // SIZE = 8
            }, {// [size][gameFase][condition]      // WORLDPART 5
                    {4         , 3    , 2    },    // SIZE = 4
                    {5         , 4    , 3    },    // SIZE = 5
                    {5         , 5    , 3    },    // SIZE = 6
                    {6         , 5    , 4    },    // SIZE = 7
                    {7         , 5    , 4    }     // SIZE = 8
            }, {// [size][gameFase][condition]      // WORLDPART 6
                    {4         , 3    , 2    },    // SIZE = 4
                    {5         , 4    , 3    },    // SIZE = 5
                    {5         , 5    , 3    },    // SIZE = 6
                    {6         , 5    , 4    },    // SIZE = 7
                    {7         , 5    , 4    }     // SIZE = 8
            }, {// [size][gameFase][condition]      // WORLDPART 7
                    {4         , 3    , 2    },    // SIZE = 4
                    {5         , 4    , 3    },    // SIZE = 5
                    {5         , 5    , 3    },    // SIZE = 6
                    {6         , 5    , 4    },    // SIZE = 7
                    {7         , 5    , 4    }     // SIZE = 8
            }, {// [size][gameFase][condition]      // WORLDPART 8
                    {4         , 3    , 2    },    // SIZE = 4
                    {5         , 4    , 3    },    // SIZE = 5
                    {5         , 5    , 3    },    // SIZE = 6
                    {6         , 5    , 4    },    // SIZE = 7
                    {7         , 5    , 4    }     // SIZE = 8
            }
    };

    private static final byte MIN_MATRIX_SIZE = 4;

    public static ComboWinCondition[] getDefaultWinConditions(int size)
    {
        // each block combo consists of four blocks
        int blocks = (size * size) / 4;
        return new ComboWinCondition[] { new ComboWinCondition(ComboPattern.BLOCK, blocks) };
    }

    public static LevelPattern getLevelPattern(int level)
    {
        // the first few levels have individual handcrafted patterns
        switch(level)
        {
            case 1: return new LevelPattern(1, (byte) 4, getDefaultWinConditions(4), LevelPattern.NO_RESTRICTION, LevelPattern.NO_RESTRICTION);
            case 2: return new LevelPattern(2, (byte) 4, getDefaultWinConditions(4), 30, LevelPattern.NO_RESTRICTION);
            case 3: return new LevelPattern(3, (byte) 4, getDefaultWinConditions(4), LevelPattern.NO_RESTRICTION, 90);
            case 4: return new LevelPattern(4, (byte) 4, new ComboWinCondition[]{new ComboWinCondition(ComboPattern.T_REGULAR, 4)}, 30, LevelPattern.NO_RESTRICTION);
            case 5: return new LevelPattern(5, (byte) 4, new ComboWinCondition[]{new ComboWinCondition(ComboPattern.BLOCK, 2), new ComboWinCondition(ComboPattern.T_REGULAR, 2)}, 30, LevelPattern.NO_RESTRICTION);
            case 6: return new LevelPattern(6, (byte) 5, new ComboWinCondition[]{new ComboWinCondition(ComboPattern.LINE, 6)}, LevelPattern.NO_RESTRICTION, 90);
            case 7: return new LevelPattern(7, (byte) 5, getDefaultWinConditions(5), 18, LevelPattern.NO_RESTRICTION);
            case 8: return new LevelPattern(8, (byte) 5, new ComboWinCondition[]{new ComboWinCondition(ComboPattern.BLOCK, 3), new ComboWinCondition(ComboPattern.LINE, 3)}, 30, LevelPattern.NO_RESTRICTION);
            case 9: return new LevelPattern(9, (byte) 5, new ComboWinCondition[]{new ComboWinCondition(ComboPattern.BLOCK, 3), new ComboWinCondition(ComboPattern.LINE, 3)}, LevelPattern.NO_RESTRICTION, 30);
            default: return generateLevelDependingLevelPattern(level);
        }
    }

    private static LevelPattern generateLevelDependingLevelPattern(int level)
    {
        int matrixSize = getMatrixSize(level);
        // check if in the matrix pattern data base is an entry for that level
        if(MatrixPatternFactory.containsPatternForLevel(level, false))
        {
            // In case there is a matrix pattern data base entry for that level, then we generate the level with the pattern
            matrixSize = MatrixPatternFactory.getPattern(level, false).getMatrixSize();
        }

        ComboWinCondition[] winConditions = getWinConditions(level, matrixSize);

        int seconds = LevelPattern.NO_RESTRICTION;
        int moves = LevelPattern.NO_RESTRICTION;
        int worldPart = WorldLogic.getWorldPartFromLevel(level);
        // every third level is time restricted, the others are move restricted
        if(level % 3 == 0)
        {
            seconds = matrixSize * 20 + 20 - (worldPart * 10);
        }
        else
        {
            moves = matrixSize * matrixSize + 10 - (worldPart * 2);
        }

        return new LevelPattern(level, (byte) matrixSize, winConditions, moves, seconds);
    }

    private static int getMatrixSize(int level)
    {
        int worldPart = WorldLogic.getWorldPartFromLevel(level);
        int levelInPart = level - WorldLogic.FIRST_LEVEL_INDEX[worldPart] + 1;

        for(int size = MIN_MATRIX_SIZE; size <= 8; ++size)
        {
            if(levelInPart <= SIZE_THRESHOLD[worldPart][size - MIN_MATRIX_SIZE])
            {
                return size;
            }
        }

        // fail safe
        return MIN_MATRIX_SIZE;
    }

    private static ComboWinCondition[] getWinConditions(int level, int matrixSize)
    {
        int worldPart = WorldLogic.getWorldPartFromLevel(level);
        int levelInPart = level - WorldLogic.FIRST_LEVEL_INDEX[worldPart];
        levelInPart++;

        // In case of multiple win conditions, each condition relates to the same weight to the the overall success needed.
        // So the more conditions there are, the less complicate they are to the need lesser combos of each condition.
        //
        // Level range per item size is divided into three parts, levels in the first part need only one condition,
        // in the second part two conditions and in last part three conditions.

        int previousSizeStartingPoint = matrixSize >= 5 ? SIZE_THRESHOLD[worldPart][matrixSize - 5] : 0;
        int step = (int) Math.ceil((SIZE_THRESHOLD[worldPart][matrixSize - MIN_MATRIX_SIZE] - previousSizeStartingPoint) / 3.0);

        int winConditions = 1;
        levelInPart-= previousSizeStartingPoint;

        if(levelInPart > step)
        {
            if(levelInPart <= step * 2)
            {
                winConditions = 2;
            }
            else
            {
                winConditions = 3;
            }
        }

        // if it is a world part > 4
        if(worldPart > 4)
        {
            // later world parts get one more win condition
            winConditions++;
        }

        return getRandomWinConditions(worldPart, matrixSize, winConditions);
    }

    private static ComboWinCondition[] getRandomWinConditions(int worldPart, int matrixSize, int winConditions)
    {
        ComboWinCondition[] condition = new ComboWinCondition[winConditions];

        ArrayList<ComboPattern> combos = new ArrayList<ComboPattern>();
        combos.add(ComboPattern.BLOCK);
        combos.add(ComboPattern.LINE);
        combos.add(ComboPattern.T_REGULAR);
        combos.add(ComboPattern.Z_REGULAR);
        combos.add(ComboPattern.Z_INVERTED);
        combos.add(ComboPattern.L_REGULAR);
        combos.add(ComboPattern.L_INVERTED);

        // get the number for each combo by world part, size and win conditions (a 4th condition counts as the 3rd)
        int comboNumber = COMBO_NUMBERS[worldPart][matrixSize - MIN_MATRIX_SIZE][Math.min(winConditions, 3) - 1];

        for(int i = 0; i < winConditions; ++i)
        {
            // get a random index that is valid in the modified combos arraylist
            int comboIndex = GlobalRandom.getIntExcl(combos.size());
            // assign combo for this index of condition list
            condition[i] = new ComboWinCondition(combos.get(comboIndex), comboNumber);
            // remove combo as it is now in use
            combos.remove(comboIndex);
        }

        return condition;
    }

    public static LevelPattern getDailyLevelPattern(int level)
    {
        // get matrix size depending on level
        byte size = (byte) (Math.min(3 + level, 8));

        ComboWinCondition[] winConditions = getRandomWinConditions(DailyPuzzleUtil.getWorldPartForDailyLevel(level), size, 4);
        int seconds = LevelPattern.NO_RESTRICTION;
        int moves = size * size;

        LevelPattern pattern = new LevelPattern(level, size, winConditions, moves, seconds);
        pattern.markDailyLevel();

        return pattern;
    }
}
