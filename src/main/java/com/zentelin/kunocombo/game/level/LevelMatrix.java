/*
 * Keeps a square grid of blocks, lets the player drag one row or column so that it rotates with
 * wrap-around, and removes four-block groups that match the level's combo patterns. The
 * constructor fills the grid from a stored pattern or at random, deletes groups already present
 * and computes screen distances from GraphicsScale.scale. Touch input runs startDragging, then any
 * number of performDragging calls, then stopDragging or cancelDragging. The drag fields these
 * share also steer draw. update advances block animations, performs a pending refill once no block
 * is deleting, and notifies listeners of moves that stopDragging flagged.
 */
package com.zentelin.kunocombo.game.level;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GlobalRandom;
import com.zentelin.kunocombo.global.GraphicsScale;

import java.util.ArrayList;

/**
 * The block play field for one level. Only the upper left
 * {@code MAX_DRAWABLE_SIZE x MAX_DRAWABLE_SIZE} area is drawn; cells outside of both
 * visible ranges stay empty.
 *
 * @see LevelPattern
 * @see LevelPatternFactory
 */

public class LevelMatrix {

    /**
     * Called from update, not from the touch handlers, after a drag has rotated a line. It fires
     * once per update even if several moves happened in between.
     */
    public interface ChangeListener {
        void onMatrixChangedByPlayer();
    }

    // configuration information from LevelPattern
    private final byte mMatrixSize; // 4 = 4x4, 5 = 5x5, 6 = 6x6, 7 = 6+ x 6+ and so on...
    private final ComboWinCondition[] mWinConditions;
    /**
     * Count of cells that can hold blocks: every cell except the hidden corner, where both indices
     * are at least mVisibleMatrixSize.
     */
    private final byte mNumberOfBlocksInMatrix;
    private final byte mMatrixBlockSize; // 0-2, index into Block.LOGIC_SIZES

    // matrix drawing area dimensions
    private final static byte MAX_DRAWABLE_SIZE = 6;    // larger matrices have hidden blocks
    private final byte mVisibleMatrixSize;              // min(mMatrixSize, MAX_DRAWABLE_SIZE)

    // logical grid dimensions, scaled by GraphicsScale
    private final static int LOGIC_GRID_SPACE = 2;
    /**
     * Added to the block logic size, this gives the cell pitch used for layout, hit testing and
     * the clip inset.
     */
    private final static int LOGIC_SPACE_BETWEEN_BLOCKS = 3;
    /**
     * Thickness of the grid lines and of the hidden-block hint bars, before scaling.
     */
    private final static int LOGIC_SIZE_GRID = 1;

    // calculated by every change of translation
    private float mTranslateInitialGrid;    // first block moves by this value on screen coord.
    private float mTranslateStep;           // every block moves by this value on screen coord.
    private float mTranslateSumVisible;     // sum of all block translation on screen coord.
    private float mTranslateSumMax;         // max matrix size sum of translation on screen coord.
    private float mScreenGridSize;          // the size of the grid lines in screen coordinates

    // number of blocks to refill once the delete animations have finished
    private byte mRefillRequest = 0;

    // current quantity of blocks in the field
    private Block[][] mMatrix; // first index: column, second index: row

    // background colors
    private final static Paint GRID_COLOR = new Paint();
    private final static Paint HIGHLIGHT_COLOR;
    private final static Paint TARGET_HIGHLIGHT_COLOR;
    private final static Paint HIDDEN_BLOCK_HINT_COLOR;
    static {
        GRID_COLOR.setARGB(255, 64, 64, 64);
        HIGHLIGHT_COLOR = new Paint();
        HIGHLIGHT_COLOR.setARGB(255, 80, 80, 80);
        TARGET_HIGHLIGHT_COLOR = new Paint();
        TARGET_HIGHLIGHT_COLOR.setARGB(255, 170, 255, 170);
        HIDDEN_BLOCK_HINT_COLOR = new Paint();
        HIDDEN_BLOCK_HINT_COLOR.setARGB(255, 255, 220, 28);
    }

    // state of dragging the block
    private final static byte INACTIVE = Byte.MIN_VALUE;
    /**
     * INACTIVE is Byte.MIN_VALUE, far below any cell index, so it marks that no drag is in
     * progress.
     */
    private byte mActiveColumn = INACTIVE;  // the first selected column by mouse down
    private byte mActiveRow = INACTIVE;     // the first selected row by mouse down
    private byte mTargetColumn = INACTIVE;  // the hover column during dragging
    private byte mTargetRow = INACTIVE;     // the hover row during dragging
    private float mDraggingStartX = 0f;     // x value of mouse click on screen
    private float mDraggingStartY = 0f;     // y value of mouse click on screen
    private float mDraggingDeltaX = 0f;     // distance of hover x to click
    private float mDraggingDeltaY = 0f;     // distance of hover y to click


    // listener
    private final ArrayList<ChangeListener> mChangeListeners = new ArrayList<>(3);
    /**
     * Set by stopDragging when a line really moved. update clears it after calling the listeners.
     */
    private boolean mMatrixChangedByPlayer = false;


    public LevelMatrix(LevelPattern pattern, Booster booster) {
        mMatrixSize = pattern.mLevelMatrixSize;
        mVisibleMatrixSize = (byte)Math.min(mMatrixSize, MAX_DRAWABLE_SIZE);

        // Example: size 7 with visible size 6 gives 49 - 1 = 48 blocks, with the single corner
        // cell staying empty. Size 8 gives 64 - 4 = 60.
        if(mMatrixSize <= mVisibleMatrixSize) {
            mNumberOfBlocksInMatrix = (byte) (mMatrixSize * mMatrixSize);
        } else {
            mNumberOfBlocksInMatrix = (byte) (mMatrixSize * mMatrixSize -
                    (mMatrixSize - mVisibleMatrixSize) * (mMatrixSize - mVisibleMatrixSize));
        }

        // Sizes 4 and 5 get their own block size. Every other size, including sizes above 6, uses
        // the 6x6 block size.
        switch (mMatrixSize) {
            case 4:
                mMatrixBlockSize = Block.MATRIX_4_BY_4;
                break;
            case 5:
                mMatrixBlockSize = Block.MATRIX_5_BY_5;
                break;
            default:
                mMatrixBlockSize = Block.MATRIX_6_BY_6;   // or larger
        }

        // The array spans the full size, hidden cells included, so rotating a line can bring
        // hidden blocks into view.
        mMatrix = new Block[mMatrixSize][mMatrixSize];

        // With the BLOCKS booster, the default win conditions for this size replace the pattern's
        // own.
        if(booster == Booster.BLOCKS) {
            mWinConditions = LevelPatternFactory.getDefaultWinConditions(mMatrixSize);
        } else {
            mWinConditions = pattern.getCopyOfWinConditions();
        }

        // A stored matrix pattern for this level, daily or regular, takes precedence over random
        // filling.
        if(MatrixPatternFactory.containsPatternForLevel(pattern.mLevel, pattern.isDailyLevel())) {
            fillFromPattern(MatrixPatternFactory.getPattern(pattern.mLevel, pattern.isDailyLevel()).mPattern);
        } else {
            fillWithRandomBlocks(mNumberOfBlocksInMatrix);
        }
        // Groups that the initial fill already forms are deleted at once, which also raises the
        // matching win condition counters.
        findAndDeleteGroups();
        updateGraphicsScale();
    }

    // the pattern is stored row first
    private void fillFromPattern(byte[][] pattern) {
        // Transposes the row-first pattern into the column-first mMatrix and covers every cell,
        // the hidden corner included.
        for (byte y = 0; y < mMatrixSize; y++) {
            for (byte x = 0; x < mMatrixSize; x++) {
                mMatrix[x][y] = new Block(pattern[y][x], mMatrixBlockSize);
            }
        }
    }

    /**
     * Replaces every cell. It picks numberOfBlocks / 4 distinct types with four blocks each, pads
     * with empty blocks up to mNumberOfBlocksInMatrix and scatters the list at random. Example on
     * 4x4: 16 gives four types and no padding. 10 gives two types, so 8 blocks plus 8 empty
     * blocks, and the remainder of 2 is dropped.
     */
    public void fillWithRandomBlocks(int numberOfBlocks) {
        int typeCnt = numberOfBlocks / 4;
        ArrayList<Byte> allTypes = Block.getBlockTypeList();
        int typeNr;
        byte typeID;
        ArrayList<Block> refillBlocks = new ArrayList<>(numberOfBlocks + 1);

        for (int i = 0; i < typeCnt; i++) {
            // Removing the drawn type from allTypes keeps the chosen types distinct.
            typeNr = GlobalRandom.getIntExcl(allTypes.size()); // 0 - (size - 1)
            typeID = allTypes.get(typeNr);
            allTypes.remove(typeNr);

            refillBlocks.add(new Block(typeID, mMatrixBlockSize));
            refillBlocks.add(new Block(typeID, mMatrixBlockSize));
            refillBlocks.add(new Block(typeID, mMatrixBlockSize));
            refillBlocks.add(new Block(typeID, mMatrixBlockSize));
        }

        // in case that numberOfBlocks is not 16, 36, ... add empty spots!
        while(refillBlocks.size() < mNumberOfBlocksInMatrix) {
            refillBlocks.add(Block.EMPTY_BLOCK);
        }

        for (byte x = 0; x < mMatrixSize; x++) {
            for (byte y = 0; y < mMatrixSize; y++) {
                // Cells inside at least one visible range take a random entry from the list, which
                // is then removed, so no entry is used twice. The corner beyond both ranges stays
                // empty.
                if(y < mVisibleMatrixSize || x < mVisibleMatrixSize) {
                    typeNr = GlobalRandom.getIntExcl(refillBlocks.size()); // 0 - (size - 1)
                    mMatrix[x][y] = refillBlocks.get(typeNr);
                    refillBlocks.remove(typeNr);
                } else {
                    mMatrix[x][y] = Block.EMPTY_BLOCK;
                }
            }
        }
    }

    /**
     * Example with scale 2 and a block logic size of 20: step = (20 + 3) * 2 = 46, a 6x6 visible
     * grid spans 276, the lines are 2 thick and the grid is inset by 4.
     */
    void updateGraphicsScale() {
        mTranslateInitialGrid = LOGIC_GRID_SPACE * GraphicsScale.scale;
        mTranslateStep = (Block.LOGIC_SIZES[mMatrixBlockSize] + LOGIC_SPACE_BETWEEN_BLOCKS) * GraphicsScale.scale;
        mTranslateSumVisible = mVisibleMatrixSize * mTranslateStep;
        mTranslateSumMax = mMatrixSize * mTranslateStep;
        mScreenGridSize = LOGIC_SIZE_GRID * GraphicsScale.scale;
    }

    void addChangeListener(ChangeListener changeListener) {
        mChangeListeners.add(changeListener);
    }

    /**
     * Scans the whole array, hidden cells included. Returns true only when no cell reports
     * non-empty.
     */
    boolean isEmpty() {
        for (byte y = 0; y < mMatrixSize; y++) {
            for (byte x = 0; x < mMatrixSize; x++) {
                if(!mMatrix[x][y].isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Requests add up until update performs the refill. The grid does not change here.
     */
    void setRefillRequest(int numberOfBlocks) {
        mRefillRequest += numberOfBlocks;
    }

    // the x/y has to be set depending to the MotionEvent.ACTION_DOWN value
    public void startDragging(float dragStartX, float dragStartY) {
        // Both coordinates are mapped to cells. A press outside the visible grid on either axis
        // leaves the whole drag inactive, so later perform and stop calls return early.
        mActiveColumn = getClickedColumnOrRow(dragStartX);
        mActiveRow = getClickedColumnOrRow(dragStartY);
        if(mActiveColumn == INACTIVE || mActiveRow == INACTIVE) {
            mActiveColumn = INACTIVE;
            mActiveRow = INACTIVE;
        } else {
            AudioMixer.getInstance().playPick();
            // set the target also to the selected block, otherwise movement of one step in
            // the same direction won't be recognized!
            mTargetColumn = mActiveColumn;
            mTargetRow = mActiveRow;

            mDraggingStartX = dragStartX;
            mDraggingStartY = dragStartY;
        }
    }

    // the x/y has to be set depending to the MotionEvent.ACTION_MOVE value
    public void performDragging(float dragX, float dragY) {
        if(mActiveColumn == INACTIVE || mActiveRow == INACTIVE) {
            return;
        }
        // if direction is already determined or not		 	 
		if(mTargetColumn != mActiveColumn) {
            // Reached while the target column differs from the active one, so the drag stays
            // horizontal and only x is followed. When the target returns to the active column, the
            // last branch chooses the axis again.
            mDraggingDeltaX = dragX - mDraggingStartX;

            // Example with a pitch of 50 on 6x6: dragX -30 gives floor(-0.6) = -1, which wraps to
            // 5. dragX 310 gives 6, which wraps to 0.
            mTargetColumn = getTargetColumnOrRow(dragX);

            // edge case: target < 0 or >= matrixSize
            while(mTargetColumn < 0) {
                mTargetColumn += mMatrixSize;
            }
            while(mTargetColumn >= mMatrixSize) {
                mTargetColumn -= mMatrixSize;
            }
		} else if(mTargetRow != mActiveRow){
            // Vertical counterpart: while the target row differs from the active one, only y is
            // followed, with the same wrap into 0..size-1.
            mDraggingDeltaY = dragY - mDraggingStartY;

            mTargetRow = getTargetColumnOrRow(dragY);

            // edge case: target < 0 or >= matrixSize
            while(mTargetRow < 0) {
                mTargetRow += mMatrixSize;
            }
            while(mTargetRow >= mMatrixSize) {
                mTargetRow -= mMatrixSize;
            }
        } else {
			// Determine either column or row
			float deltaHorizontal = dragX - mDraggingStartX;
			float deltaVertical = dragY - mDraggingStartY;

			// The larger absolute offset wins, and a tie goes horizontal. The target on the other
			// axis is pinned to the active index, and the other delta is zeroed, so at most one
			// line is shown moving.
			if (Math.abs(deltaHorizontal) >= Math.abs(deltaVertical)) {
                mDraggingDeltaX = deltaHorizontal;
				mDraggingDeltaY = 0.0f;
                mTargetColumn = getTargetColumnOrRow(dragX);
                mTargetRow = mActiveRow;
			} else {
                mDraggingDeltaX = 0.0f;
				mDraggingDeltaY = deltaVertical;
                mTargetColumn = mActiveColumn;
                mTargetRow = getTargetColumnOrRow(dragY);
			}
        }
    }

    // do move and delete groups if existing
    public void stopDragging() {
        if(mActiveColumn == INACTIVE || mActiveRow == INACTIVE) {
			return;
		}

        // The drop sound plays even when the target equals the pressed cell. In that case no line
        // moves and mMatrixChangedByPlayer stays false.
        AudioMixer.getInstance().playDrop();

        Block[] blocks;
        int i, from;
        // Rotates the active row over the full size, hidden cells included: new[i] = old[(i -
        // diff) mod size]. Example on 6x6 with active column 1 and target 3: diff is 2, so new[2]
        // = old[0] and new[0] = old[4], and every block moves two cells right with wrap-around.
        if(mTargetColumn != mActiveColumn) { // moving a row
            blocks = new Block[mMatrixSize];
            for (i = 0; i < mMatrixSize; i++) {
                blocks[i] = mMatrix[i][mActiveRow];
            }

            int diff = mTargetColumn - mActiveColumn;

            for (i = 0; i < mMatrixSize; i++) {
                from = i-diff;
                // Reduces i - diff into 0..size-1 for either sign of diff.
                while(from < 0) {
                    from += mMatrixSize;
                }
                while(from >= mMatrixSize) {
                    from -= mMatrixSize;
                }

                mMatrix[i][mActiveRow] = blocks[from];
            }

            // The group search runs only after the whole row is written, so matches see the final
            // layout.
            findAndDeleteGroups();
            mMatrixChangedByPlayer = true;
        } else if(mTargetRow != mActiveRow) { // moving a column
            blocks = new Block[mMatrixSize];
            for (i = 0; i < mMatrixSize; i++) {
                blocks[i] = mMatrix[mActiveColumn][i];
            }

            int diff = mTargetRow - mActiveRow;

            for (i = 0; i < mMatrixSize; i++) {
                from = i-diff;
                while(from < 0) {
                    from += mMatrixSize;
                }
                while(from >= mMatrixSize) {
                    from -= mMatrixSize;
                }

                mMatrix[mActiveColumn][i] = blocks[from];
            }

            findAndDeleteGroups();
            mMatrixChangedByPlayer = true;
        }

        // Reset in every case, so the highlight and the dragged-line drawing stop from the next
        // draw on.
        mActiveColumn = INACTIVE;
        mActiveRow = INACTIVE;
        mTargetColumn = INACTIVE;
        mTargetRow = INACTIVE;

        mDraggingDeltaX = 0f;
        mDraggingDeltaY = 0f;
    }

    /**
     * Drops the drag with no rotation, no sound and no group search.
     */
    public void cancelDragging() {
        mActiveColumn = INACTIVE;
        mActiveRow = INACTIVE;
        mTargetColumn = INACTIVE;
        mTargetRow = INACTIVE;

        mDraggingDeltaX = 0f;
        mDraggingDeltaY = 0f;
    }

    private byte getTargetColumnOrRow(float crd) {
        // Cell index is the floor of the coordinate over the cell pitch, the same pitch as
        // mTranslateStep. The coordinate is used as given, without subtracting the grid inset.
        // Example with a pitch of 50: 120 gives 2, and -10 gives -1 because floor rounds down, not
        // toward zero.
        float maxVal = GraphicsScale.scale * (Block.LOGIC_SIZES[mMatrixBlockSize] + LOGIC_SPACE_BETWEEN_BLOCKS);
        float quotient = crd / maxVal;
        return (byte)Math.floor(quotient);
    }

    // returns INACTIVE if not between row and column 0 and mVisibleMatrixSize - 1
    private byte getClickedColumnOrRow(float crd) {
        byte column = getTargetColumnOrRow(crd);
        if(column < 0 || column >= mVisibleMatrixSize) {
            column = INACTIVE;
        }
        return column;
    }

    private void findAndDeleteGroups() {
        // For every visible start cell, every win condition and every rotation of its pattern,
        // this offsets the four pattern cells from the start cell. It deletes them when all four
        // lie in the visible area, the first is not empty and the other three equal it. Hidden
        // cells never form groups, and the win condition counter rises once per match found.
        int[] x = new int[4];
        int[] y = new int[4];
        for (byte startX = 0; startX < mVisibleMatrixSize; startX++) {
            for (byte startY = 0; startY < mVisibleMatrixSize; startY++) {
                for(ComboWinCondition cwc : mWinConditions) {
                    final ComboPattern pattern = cwc.getComboPattern();
                    for(int p=0; p < pattern.getRotations(); p++) {
                        x[0] = startX + pattern.x(p, 0);
                        x[1] = startX + pattern.x(p, 1);
                        x[2] = startX + pattern.x(p, 2);
                        x[3] = startX + pattern.x(p, 3);
                        y[0] = startY + pattern.y(p, 0);
                        y[1] = startY + pattern.y(p, 1);
                        y[2] = startY + pattern.y(p, 2);
                        y[3] = startY + pattern.y(p, 3);

                        // Visibility is checked before indexing, and && stops at the first false,
                        // so offsets outside the visible area never reach the array.
                        if(isInVisibleMatrix(x[0], y[0]) && isInVisibleMatrix(x[1], y[1]) &&
                           isInVisibleMatrix(x[2], y[2]) && isInVisibleMatrix(x[3], y[3]) &&
                            !mMatrix[x[0]][y[0]].isEmpty() &&
                            mMatrix[x[0]][y[0]].equals(mMatrix[x[1]][y[1]]) &&
                            mMatrix[x[0]][y[0]].equals(mMatrix[x[2]][y[2]]) &&
                            mMatrix[x[0]][y[0]].equals(mMatrix[x[3]][y[3]])       ) {
                            AudioMixer.getInstance().playDelete();
                            mMatrix[x[0]][y[0]].delete();
                            mMatrix[x[1]][y[1]].delete();
                            mMatrix[x[2]][y[2]].delete();
                            mMatrix[x[3]][y[3]].delete();
                            cwc.increaseCounter();
                        }
                    }
                }
            }
        }
    }

    private boolean isInVisibleMatrix(int x, int y) {
        return x >= 0 && x < mVisibleMatrixSize && y >= 0 && y < mVisibleMatrixSize;
    }

    // updates all blocks, refills the matrix when requested and notifies the listeners
    void update(long elapsedTime) {
        // Advances every block, hidden ones included.
        for (byte row = 0; row < mMatrixSize; row++) {
            for(byte column = 0; column < mMatrixSize; column++) {
                mMatrix[column][row].update(elapsedTime);
            }
        }
        // check if ready for refill after delete animations are ready
        if(mRefillRequest > 0) {
            boolean canRefill = true;
            for (byte row = 0; row < mMatrixSize; row++) {
                for(byte column = 0; column < mMatrixSize; column++) {
                    if(mMatrix[column][row].isDeleting()) {
                        canRefill = false;
                    }
                }
            }

            if(canRefill) {
                // fillWithRandomBlocks replaces the whole grid, not only the emptied cells.
                fillWithRandomBlocks(mRefillRequest);
                mRefillRequest = 0;
            }
        }

        // Listeners run here, outside the touch handlers, once per flagged update.
        if(mMatrixChangedByPlayer) {
            mMatrixChangedByPlayer = false;
            for(ChangeListener changeListener : mChangeListeners) {
                changeListener.onMatrixChangedByPlayer();
            }
        }
    }

    public void draw(Canvas canvas) {
        // The grid and highlights are drawn before the translate, at the matrix origin, so they
        // fall outside the inset and the clip.
        drawGridWithHighlight(canvas, mTranslateStep, mTranslateSumVisible);
                
        canvas.save();
        canvas.translate(mTranslateInitialGrid, mTranslateInitialGrid);
        // The clip ends at the far edge of the last visible block, visible * step minus the
        // gap. Wrapped copies and hidden blocks of a dragged line are painted but cut off.
        canvas.clipRect(0, 0, mTranslateSumVisible - LOGIC_SPACE_BETWEEN_BLOCKS * GraphicsScale.scale, mTranslateSumVisible - LOGIC_SPACE_BETWEEN_BLOCKS * GraphicsScale.scale);
        // Regular cells are drawn first and the dragged line on top of them. Only one delta is
        // non-zero, because performDragging zeroes the other.
        drawRegularMatrix(canvas);
        if(mDraggingDeltaX != 0f) { // dragging horizontal
            drawDraggedRow(canvas);
        } else if(mDraggingDeltaY != 0f) { // dragging vertical
            drawDraggedColumn(canvas);
        }
        // restore undoes the translate and the clip for any later drawing on this canvas.
        canvas.restore();
    }

    private void drawGridWithHighlight(Canvas canvas, float roomPerUnit, float fullDimension) {
        // Fills the whole active column strip and active row strip, then the target cell in the
        // lighter color when it lies in the visible area.
        if(mActiveColumn != INACTIVE || mActiveRow != INACTIVE) { // if not inactive, both values are >= 0
            canvas.drawRect(roomPerUnit * mActiveColumn, 0f, roomPerUnit * (mActiveColumn + 1),
                    fullDimension, HIGHLIGHT_COLOR);

            canvas.drawRect(0f, roomPerUnit * mActiveRow, fullDimension,
                    roomPerUnit * (mActiveRow + 1), HIGHLIGHT_COLOR);

            if(mTargetColumn >= 0 && mTargetColumn < mVisibleMatrixSize
                    && mTargetRow >= 0 && mTargetRow < mVisibleMatrixSize) { // drawing highlighted target column and row
                canvas.drawRect(roomPerUnit * mTargetColumn, roomPerUnit * mTargetRow,
                        roomPerUnit * (mTargetColumn + 1), roomPerUnit * (mTargetRow + 1),
                        TARGET_HIGHLIGHT_COLOR);
            }
        }

        // Hint bars sit just outside the grid. A non-empty hidden cell whose column is visible
        // puts bars above and below that column. One whose row is visible puts bars left and right
        // of that row. Positions follow mMatrix's column-first indexing.
        if(mMatrixSize > mVisibleMatrixSize) { // draw yellow rectangle for hidden blocks
            byte row;
            byte column;
            // top and bottom
            for(row = 0; row < mVisibleMatrixSize; row++) {
                for(column = mVisibleMatrixSize; column < mMatrixSize; column++) {
                    if(!mMatrix[row][column].isEmpty()) {
                        canvas.drawRect(roomPerUnit * row + mScreenGridSize, -mScreenGridSize,
                                roomPerUnit * (row + 1), 0f, HIDDEN_BLOCK_HINT_COLOR);
                        canvas.drawRect(roomPerUnit * row + mScreenGridSize, fullDimension + mScreenGridSize,
                                roomPerUnit * (row + 1), fullDimension + mScreenGridSize + mScreenGridSize,
                                HIDDEN_BLOCK_HINT_COLOR);
                    }
                }
            }
            // left and right
            for(column = 0; column < mVisibleMatrixSize; column++) {
                for(row = mVisibleMatrixSize; row < mMatrixSize; row++) {
                    if(!mMatrix[row][column].isEmpty()) {
                        canvas.drawRect(-mScreenGridSize, roomPerUnit * column + mScreenGridSize,
                                0f, roomPerUnit * (column + 1), HIDDEN_BLOCK_HINT_COLOR);
                        canvas.drawRect(fullDimension + mScreenGridSize, roomPerUnit * column + mScreenGridSize,
                                fullDimension + mScreenGridSize + mScreenGridSize, roomPerUnit * (column + 1),
                                HIDDEN_BLOCK_HINT_COLOR);
                    }
                }
            }
        }

        // vertical lines
        byte i;
        // mVisibleMatrixSize + 1 lines in each direction, each mScreenGridSize thick, fence the
        // visible cells.
        for (i = 0; i <= mVisibleMatrixSize; i++) {
            canvas.drawRect(roomPerUnit * i, 0f, roomPerUnit * i + mScreenGridSize,
                    fullDimension + mScreenGridSize, GRID_COLOR);
            // horizontal lines
            for (byte k = 0; k <= mVisibleMatrixSize; k++) {
                canvas.drawRect(0f, k * roomPerUnit, fullDimension,
                        k * roomPerUnit + mScreenGridSize, GRID_COLOR);
            }
        }
    }

    private void drawRegularMatrix(Canvas canvas) {
        // Moves the canvas by mTranslateStep per cell and undoes each column's steps and then the
        // row of steps, so the canvas ends where it started. Each block is drawn with the canvas
        // moved to its cell.
        for (byte i = 0; i < mVisibleMatrixSize; i++) { // i as x index in matrix
            // In a vertical drag, the active column is skipped along with its inner translates,
            // because drawDraggedColumn paints it. The outer step still advances.
            if(i != mActiveColumn || mDraggingDeltaY == 0f) {
                for (byte k = 0; k < mVisibleMatrixSize; k++) { // k as y index in matrix
                    // In a horizontal drag, the active row's cell is left out, but the step is
                    // still taken so the cells below keep their places.
                    if(k != mActiveRow || mDraggingDeltaX == 0f) {
                        mMatrix[i][k].draw(canvas);
                    }
                    
                    canvas.translate(0, mTranslateStep);
                }

                canvas.translate(0, -mTranslateSumVisible);
            }
            
            canvas.translate(mTranslateStep, 0);
        }
        
        canvas.translate(-mTranslateSumVisible, 0);
    }

    private void drawDraggedRow(Canvas canvas) {
        // Normalizes the drag into (-step, sumMax) by whole line lengths, then places each block
        // at a running delta that grows by one step per block and wraps at sumMax. Example with
        // step 50 on 6x6 (sumMax 300) and a drag of -120: delta becomes 180, block 0 is drawn at
        // 180, block 2 at 280, and block 3 wraps to 30.
        canvas.translate(0, mTranslateStep * mActiveRow);

        float delta = mDraggingDeltaX;

        while(delta <= -mTranslateStep) {
            delta += mTranslateSumMax;
        }

        while(delta >= mTranslateSumMax) {
            delta -= mTranslateSumMax;
        }

        for (byte i = 0; i < mMatrixSize; i++) {
            // usual item
            canvas.translate(delta, 0);
            mMatrix[i][mActiveRow].draw(canvas);

            // end-to-end
            if(delta < 0f) { //moving to left
                canvas.translate(mTranslateSumMax, 0);
                mMatrix[i][mActiveRow].draw(canvas);
                canvas.translate(-mTranslateSumMax, 0);
            }
            if(delta > mTranslateSumMax - mTranslateStep) { // moving to right
                canvas.translate(-mTranslateSumMax, 0);
                mMatrix[i][mActiveRow].draw(canvas);
                canvas.translate(mTranslateSumMax, 0);
            }

            // reset position
            canvas.translate(-delta, 0);
            // Only block 0 can have a negative delta, because each later block is one step further
            // on and the wrap keeps it below sumMax.
            delta += mTranslateStep;
            if(delta >= mTranslateSumMax) {
                delta -= mTranslateSumMax;
            }
        }

        canvas.translate(0, -(mTranslateStep * mActiveRow));
    }

    private void drawDraggedColumn(Canvas canvas) {
        // Vertical counterpart of drawDraggedRow, applied to the active column along y. Example
        // with sumMax 300: a drag of +320 becomes 20.
        canvas.translate(mTranslateStep * mActiveColumn, 0);

        float delta = mDraggingDeltaY;

        while(delta <= -mTranslateStep) {
            delta += mTranslateSumMax;
        }

        while(delta >= mTranslateSumMax) {
            delta -= mTranslateSumMax;
        }

        for (byte i = 0; i < mMatrixSize; i++) {
            // usual item
            canvas.translate(0, delta);
            mMatrix[mActiveColumn][i].draw(canvas);

            // end-to-end
            if(delta < 0f) { //moving up
                canvas.translate(0, mTranslateSumMax);
                mMatrix[mActiveColumn][i].draw(canvas);
                canvas.translate(0, -mTranslateSumMax);
            }
            if(delta > mTranslateSumMax - mTranslateStep) { // moving down
                canvas.translate(0, -mTranslateSumMax);
                mMatrix[mActiveColumn][i].draw(canvas);
                canvas.translate(0, mTranslateSumMax);
            }

            // reset position
            canvas.translate(0, -delta);
            delta += mTranslateStep;
            if(delta >= mTranslateSumMax) {
                delta -= mTranslateSumMax;
            }
        }

        canvas.translate(-(mTranslateStep * mActiveColumn), 0);
    }

    /**
     * Returns the field's own array, so counters raised by findAndDeleteGroups show through it.
     */
    public ComboWinCondition[] getWinConditions() {
        return mWinConditions;
    }
}
