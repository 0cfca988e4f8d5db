/*
 * Tests LevelMatrix moves on hand-built boards. matrix builds a pattern, puts a private grid in
 * place and keeps mBlocks as the starting blocks, so checks can compare cell identity; a change
 * listener counts player moves in mMoves. drag simulates a finger in cell units, converting
 * through the block size and the graphics scale, then steps the matrix once. The scale is set
 * before every test because drag depends on it.
 */
package com.zentelin.kunocombo.game.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GraphicsScale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelMatrixTest {
    /**
     * Row y = 2 holds 9s at x = 0 and 1, row 3 at x = 1 and 2; shifting row 3 one cell left makes
     * a 2 x 2 square of 9s.
     */
    private static final int[][] BOARD = {
            { 1,  2,  3,  4},
            { 5,  6,  7,  8},
            { 9,  9, 10, 11},
            {12,  9,  9, 13},
    };
    private LevelMatrix mMatrix;
    private Block[][] mBlocks;
    private int mMoves;

    @Before
    public void atScaleOne() {
        GameTest.forgetSingletons();
        AudioMixer.getInstance().initialize(RuntimeEnvironment.getApplication());
        // drag reads GraphicsScale.scale, so it is fixed here for every test.
        GraphicsScale.updateScale(200, 320);
    }

    /** A matrix whose cells hold the given types, row by row; 0 is an empty cell. */
    private void matrix(ComboPattern wanted, int size, int[][] rows) {
        LevelPattern pattern = new LevelPattern(100, (byte) size,
                new ComboWinCondition[] {new ComboWinCondition(wanted, 2)}, 30, LevelPattern.NO_RESTRICTION);
        mMatrix = new LevelMatrix(pattern, null);
        mMatrix.addChangeListener(() -> mMoves++);
        mBlocks = new Block[size][size];
        // The grid is indexed [x][y] while rows are written [y][x]; cells past the rows given, or
        // holding 0, get EMPTY_BLOCK.
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++)
                mBlocks[x][y] = y < rows.length && x < rows[y].length && rows[y][x] > 0
                        ? new Block((byte) rows[y][x], (byte) 0) : Block.EMPTY_BLOCK;
        // The matrix gets its own column arrays, so its moves leave mBlocks as the starting
        // layout; the blocks themselves are shared, so assertSame can follow each one.
        Block[][] cells = new Block[size][];
        for (int x = 0; x < size; x++)
            cells[x] = mBlocks[x].clone();
        GameTest.setField(LevelMatrix.class, mMatrix, "mMatrix", cells);
        // Put in after construction, so the counter starts at 0.
        mMatrix.getWinConditions()[0] = new ComboWinCondition(wanted, 2);
    }

    private Block at(int x, int y) {
        return ((Block[][]) GameTest.getField(LevelMatrix.class, mMatrix, "mMatrix"))[x][y];
    }

    /** A finger's drag from a cell's centre to another point, in cells. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        byte blockSize = (byte) GameTest.getField(LevelMatrix.class, mMatrix, "mMatrixBlockSize");
        // The distance between cell centres: the LOGIC_SIZES entry for the grid's block size plus
        // 3, times the scale.
        float step = (Block.LOGIC_SIZES[blockSize] + 3) * GraphicsScale.scale;
        mMatrix.startDragging((fromX + .5f) * step, (fromY + .5f) * step);
        mMatrix.performDragging((fromX + .5f) * step, (fromY + .5f) * step);
        mMatrix.performDragging((toX + .5f) * step, (toY + .5f) * step);
        mMatrix.performDragging((toX + .5f) * step, (toY + .5f) * step);
        mMatrix.stopDragging();
        // One update after release, before the checks read the grid.
        mMatrix.update(1);
    }

    @Test
    public void aRowOrColumnRotatesByTheDragsDistanceAndWraps() {
        matrix(ComboPattern.BLOCK, 4, BOARD);
        // Dragging two cells right rotates row 0 by 2: cell x now holds the block from (x + 2) mod
        // 4, so the block from 0 wraps to 2.
        drag(0, 0, 2, 0);
        for (int x = 0; x < 4; x++)
            assertSame(mBlocks[(x + 2) % 4][0], at(x, 0));
        assertEquals(1, mMoves);

        Block[] column = {at(3, 0), at(3, 1), at(3, 2), at(3, 3)};
        // Dragging one cell up rotates column 3: cell y gets the block from y + 1 and the top
        // block wraps to the bottom.
        drag(3, 0, 3, -1);
        for (int y = 0; y < 4; y++)
            assertSame(column[(y + 1) % 4], at(3, y));
        assertEquals(2, mMoves);
    }

    @Test
    public void aTapOrATouchOutsideTheGridMovesNothing() {
        matrix(ComboPattern.BLOCK, 4, BOARD);
        // A drag that ends where it began, and one that starts left of the grid, leave every cell
        // and the move count untouched.
        drag(1, 1, 1, 1);
        drag(-1, 0, 2, 0);
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++)
                assertSame(mBlocks[x][y], at(x, y));
        assertEquals(0, mMoves);
    }

    @Test
    public void onlyAWantedPatternInsideTheVisibleGridIsDeleted() {
        matrix(ComboPattern.LINE, 4, BOARD);
        // The shift makes a square, not a line, so with LINE wanted nothing is deleted or counted.
        drag(1, 3, 0, 3);
        assertFalse(at(0, 2).isEmpty());
        assertEquals(0, mMatrix.getWinConditions()[0].getCounter());

        matrix(ComboPattern.BLOCK, 4, BOARD);
        // With BLOCK wanted the four 9s are removed and counted once; the 10 at (2, 2) stays.
        drag(1, 3, 0, 3);
        assertTrue(at(0, 2).isEmpty() && at(1, 2).isEmpty() && at(0, 3).isEmpty() && at(1, 3).isEmpty());
        assertFalse(at(2, 2).isEmpty());
        assertEquals(1, mMatrix.getWinConditions()[0].getCounter());

        // In a 7 x 7 grid only 6 x 6 cells are seen: the square of 9s reaches a hidden column.
        matrix(ComboPattern.BLOCK, 7, new int[][] {
                {0, 0, 0, 0, 0, 9, 9},
                {0, 0, 0, 0, 0, 9, 9},
                {0, 0, 3, 0, 0, 0, 0},
                {0, 0, 3, 3, 0, 0, 0},
                {0, 0, 0, 3, 0, 0, 0},
        });
        // Moving column 3 up one puts its 3s at y = 2 and 3 beside column 2's, a square that is
        // deleted; the square of 9s also uses column 6, outside the 6 x 6 in view, so it stays and
        // the counter reads 1.
        drag(3, 3, 3, 2);
        assertTrue(at(3, 2).isEmpty());
        assertFalse(at(5, 0).isEmpty());
        assertEquals(1, mMatrix.getWinConditions()[0].getCounter());
    }

    @Test
    public void aRefillWaitsForTheDeleteAnimations() {
        matrix(ComboPattern.BLOCK, 4, BOARD);
        drag(1, 3, 0, 3);
        // Asking for 8 blocks while the deleted cells still animate: after one 40 ms frame nothing
        // has been refilled and (2, 2) still holds its 10.
        mMatrix.setRefillRequest(8);
        mMatrix.update(40);
        assertSame(mBlocks[2][2], at(2, 2));

        // Twelve more 40 ms frames, 520 ms in all, let the deletes end; the board then holds
        // exactly the 8 blocks asked for.
        for (int frame = 0; frame < 12; frame++)
            mMatrix.update(40);
        int blocks = 0;
        for (int x = 0; x < 4; x++)
            for (int y = 0; y < 4; y++)
                if (!at(x, y).isEmpty())
                    blocks++;
        assertEquals(8, blocks);
    }
}
