package com.zentelin.kunocombo.game.level;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.global.GraphicsScale;

import java.util.ArrayList;

/**
 * This class represents information regarding each game block like type and other characteristics.
 * It also handles the block delete animation.
 */
public class Block {

    // Variables
    private byte mType;
    /**
     * Index into BLOCK_RECTS; the constructor keeps it in 0..2.
     */
    private final byte mMatrixType;
    private boolean mDeleteBlock;
    private final DeleteAnimation mDeleteAnimation;

    // Constants
    public static final byte IMAGE_RESOURCES_BLOCKS = 0;
    public static final byte IMAGE_RESOURCES_CHINA = 1;
    public static final byte IMAGE_RESOURCES_DESERT = 2;
    public static final byte IMAGE_RESOURCES_WOODS = 3;
    public static final byte IMAGE_RESOURCES_STARS = 4;

    /**
     * Matches no real resource set, so the first loadBitmaps() call always decodes.
     */
    private static final byte IMAGE_RESOURCES_NONE = -1;
    static final byte MATRIX_4_BY_4 = 0;
    static final byte MATRIX_5_BY_5 = 1;
    static final byte MATRIX_6_BY_6 = 2;
    /**
     * Shared by mType and mMatrixType. draw() skips EMPTY blocks, so BLOCKS is never indexed with
     * -1.
     */
    static final byte EMPTY = -1;
    /**
     * Indexed by the MATRIX_* constants. Holds the unscaled side length of one block.
     */
    static final int[] LOGIC_SIZES = new int[3];
    private static final byte MAX_DIFFERENT_BLOCKS = 16;
    /**
     * Shared placeholder with no delete animation. Created during class initialization, before the
     * static block below runs.
     */
    static final Block EMPTY_BLOCK = new Block();

    private static final int[][] IMAGE_RESOURCE_IDS = new int[][] {
            {       // BLOCK_COLOR
                    R.drawable.block_color_red_1,
                    R.drawable.block_color_red_2,
                    R.drawable.block_color_red_3,
                    R.drawable.block_color_red_4,
                    R.drawable.block_color_green_1,
                    R.drawable.block_color_green_2,
                    R.drawable.block_color_green_3,
                    R.drawable.block_color_green_4,
                    R.drawable.block_color_blue_1,
                    R.drawable.block_color_blue_2,
                    R.drawable.block_color_blue_3,
                    R.drawable.block_color_blue_4,
                    R.drawable.block_color_brown_1,
                    R.drawable.block_color_brown_2,
                    R.drawable.block_color_brown_3,
                    R.drawable.block_color_brown_4
            },
            {       // BLOCK_CHINA
                    R.drawable.block_china_01,
                    R.drawable.block_china_02,
                    R.drawable.block_china_03,
                    R.drawable.block_china_04,
                    R.drawable.block_china_05,
                    R.drawable.block_china_06,
                    R.drawable.block_china_07,
                    R.drawable.block_china_08,
                    R.drawable.block_china_09,
                    R.drawable.block_china_10,
                    R.drawable.block_china_11,
                    R.drawable.block_china_12,
                    R.drawable.block_china_13,
                    R.drawable.block_china_14,
                    R.drawable.block_china_15,
                    R.drawable.block_china_16
            },
            {       // BLOCK_DESERT
                    R.drawable.block_desert_rock_brown,
                    R.drawable.block_desert_rock_red,
                    R.drawable.block_desert_rock_green,
                    R.drawable.block_desert_rock_blue,
                    R.drawable.block_desert_bush_brown,
                    R.drawable.block_desert_bush_red,
                    R.drawable.block_desert_bush_green,
                    R.drawable.block_desert_bush_blue,
                    R.drawable.block_desert_skull_brown,
                    R.drawable.block_desert_skull_red,
                    R.drawable.block_desert_skull_green,
                    R.drawable.block_desert_skull_blue,
                    R.drawable.block_desert_mask_brown,
                    R.drawable.block_desert_mask_red,
                    R.drawable.block_desert_mask_green,
                    R.drawable.block_desert_mask_blue
            },
            {       // BLOCK_WOODS
                    R.drawable.block_woods_stone_grey,
                    R.drawable.block_woods_stone_brown,
                    R.drawable.block_woods_stone_red,
                    R.drawable.block_woods_stone_green,
                    R.drawable.block_woods_stone_blue,
                    R.drawable.block_woods_leaf_oak_brown,
                    R.drawable.block_woods_leaf_oak_red,
                    R.drawable.block_woods_leaf_oak_green,
                    R.drawable.block_woods_leaf_hazel,
                    R.drawable.block_woods_acorn_brown,
                    R.drawable.block_woods_acorn_green,
                    R.drawable.block_woods_mushroom_brown,
                    R.drawable.block_woods_mushroom_purple,
                    R.drawable.block_woods_mushroom_green,
                    R.drawable.block_woods_mushroom_blue,
                    R.drawable.block_woods_mushroom_red
            },
            {       // BLOCK_STARS
                    R.drawable.block_star_01,
                    R.drawable.block_star_02,
                    R.drawable.block_star_03,
                    R.drawable.block_star_04,
                    R.drawable.block_star_05,
                    R.drawable.block_star_06,
                    R.drawable.block_star_07,
                    R.drawable.block_star_08,
                    R.drawable.block_star_09,
                    R.drawable.block_star_10,
                    R.drawable.block_star_11,
                    R.drawable.block_star_12,
                    R.drawable.block_star_13,
                    R.drawable.block_star_14,
                    R.drawable.block_star_15,
                    R.drawable.block_star_16
            }

    };

    // Image variables
    private static final Bitmap[] BLOCKS = new Bitmap[MAX_DIFFERENT_BLOCKS];
    /**
     * One rectangle per matrix size, shared by every block of that size and resized in place.
     */
    private static final RectF[] BLOCK_RECTS;   // Created later

    // Loaded block resource
    private static int LOADED_BLOCKS_RESOURCE_ID = IMAGE_RESOURCES_NONE;

    static {
        // Smaller blocks for larger grids keep the board about the same width: 4*42 = 168, 5*33 =
        // 165, 6*27 = 162 logical pixels.
        LOGIC_SIZES[MATRIX_4_BY_4] = 42;
        LOGIC_SIZES[MATRIX_5_BY_5] = 33;
        LOGIC_SIZES[MATRIX_6_BY_6] = 27;
        // Every rect starts at the origin, so draw() paints at the canvas origin and the caller
        // must move the canvas to the block's cell first.
        BLOCK_RECTS = new RectF[3];
        BLOCK_RECTS[MATRIX_4_BY_4] = new RectF(0, 0, LOGIC_SIZES[MATRIX_4_BY_4], LOGIC_SIZES[MATRIX_4_BY_4]);
        BLOCK_RECTS[MATRIX_5_BY_5] = new RectF(0, 0, LOGIC_SIZES[MATRIX_5_BY_5], LOGIC_SIZES[MATRIX_5_BY_5]);
        BLOCK_RECTS[MATRIX_6_BY_6] = new RectF(0, 0, LOGIC_SIZES[MATRIX_6_BY_6], LOGIC_SIZES[MATRIX_6_BY_6]);

        // Loaded block resources
        LOADED_BLOCKS_RESOURCE_ID = IMAGE_RESOURCES_NONE;
    }

    /**
     * Release all block bitmaps loaded into memory.
     */
    public static void releaseBitmaps() {
        // Cleared first so the next loadBitmaps() reloads even if the same set is asked for again.
        LOADED_BLOCKS_RESOURCE_ID = IMAGE_RESOURCES_NONE;
        // Destroy all bitmaps
        for (int i = 0; i < MAX_DIFFERENT_BLOCKS; i++) {
            if (BLOCKS[i] != null) {
                // Recycling frees the pixel memory now. Nulling the slot stops a second release
                // from recycling the same bitmap twice.
                BLOCKS[i].recycle();
                BLOCKS[i] = null;
            }
        }
    }

    /**
     * Load the block image resources from disk in memory.
     * Does nothing if the given block resource type is already loaded.
     *
     * @param resources A Resources object to use to load the bitmaps.
     * @param block_resource_id Block resource type.
     */
    public static void loadBitmaps(Resources resources, byte block_resource_id) {
        // The id must be one of IMAGE_RESOURCES_BLOCKS to IMAGE_RESOURCES_STARS. Any other value
        // throws while indexing, after the previous set has already been released.
        if (LOADED_BLOCKS_RESOURCE_ID == block_resource_id) {
            return;
        }
        releaseBitmaps();
        // Load new bitmaps from resources
        for (int i = 0; i < MAX_DIFFERENT_BLOCKS; i++) {
            BLOCKS[i] = BitmapFactory.decodeResource(resources, IMAGE_RESOURCE_IDS[block_resource_id][i]);
        }
        // Recorded only after all sixteen decodes succeed, so a failed load is retried on the next
        // call.
        LOADED_BLOCKS_RESOURCE_ID = block_resource_id;
    }

    /**
     * Updates the block rect that the bitmaps use, each time the scale of the
     * graphics changes
     */
    public static void updateBlockRectWithActualScale() {
        // Block rectangles with the actual scale
        BLOCK_RECTS[MATRIX_4_BY_4].set(0, 0, LOGIC_SIZES[MATRIX_4_BY_4] * GraphicsScale.scale, LOGIC_SIZES[MATRIX_4_BY_4] * GraphicsScale.scale);
        // Called after GraphicsScale.scale changes. With a scale of 1.5, a 5x5 block spans 33 *
        // 1.5 = 49.5 pixels.
        BLOCK_RECTS[MATRIX_5_BY_5].set(0, 0, LOGIC_SIZES[MATRIX_5_BY_5] * GraphicsScale.scale, LOGIC_SIZES[MATRIX_5_BY_5] * GraphicsScale.scale);
        BLOCK_RECTS[MATRIX_6_BY_6].set(0, 0, LOGIC_SIZES[MATRIX_6_BY_6] * GraphicsScale.scale, LOGIC_SIZES[MATRIX_6_BY_6] * GraphicsScale.scale);
    }

    /**
     * Returns a list with all the different block types of the game,
     * from 0 to MAX_DIFFERENT_BLOCKS - 1.
     *
     * @return List with all the different types of blocks of the game.
     */
    public static ArrayList<Byte> getBlockTypeList() {
        ArrayList<Byte> blocks = new ArrayList<Byte>(MAX_DIFFERENT_BLOCKS + 1);
        // A byte counter is enough because 16 is well below Byte.MAX_VALUE.
        for (byte i = 0; i < MAX_DIFFERENT_BLOCKS; i++)
            blocks.add(i);
        return blocks;
    }

    /**
     * Private void constructor used to create an "empty" block
     */
    private Block() {
        // No animation is created here, so delete() must never be called on EMPTY_BLOCK. update()
        // and draw() never reach the animation because mDeleteBlock stays false.
        mType = EMPTY;
        mMatrixType = EMPTY;
        mDeleteBlock = false;
        mDeleteAnimation = null;
    }

    /**
     * Creates a new Block of the given type for the given matrix size
     */
    Block(byte type, byte matrix_type) {
        // The type indexes BLOCKS, so it must be 0..15 or EMPTY. It is not checked here.
        mType = type;
        // Out-of-range matrix types fall back to 4x4, so BLOCK_RECTS is always indexed safely.
        if (matrix_type < 0 || matrix_type > 2) {
            mMatrixType = MATRIX_4_BY_4;
        } else {
            mMatrixType = matrix_type;
        }
        mDeleteBlock = false;
        mDeleteAnimation = new DeleteAnimation();
    }

    /**
     * Starts deleting this block; it becomes empty once the delete animation finishes
     */
    void delete() {
        mDeleteBlock = true;
        // Restarts from the first frame, even if a previous deletion was still running.
        mDeleteAnimation.start();
    }

    /**
     * Will update this block depending on the elapsed time
     *
     * @param elapsedMillis Elapsed time to update this Block state
     */
    void update(long elapsedMillis) {
        if (mDeleteBlock) {
            // The finished check comes before advancing. The block turns EMPTY one update after
            // the animation reaches its last step.
            if (mDeleteAnimation.isAnimationFinished()) { // If the deletion animation has finished
                mDeleteBlock = false;
                mType = EMPTY;  // Make the block empty
            } else {
                mDeleteAnimation.update(elapsedMillis);
            }
        }
    }

    /**
     * Will draw this block in the canvas
     *
     * @param canvas Canvas to draw this block
     */
    void draw(Canvas canvas) {
        // Empty blocks draw nothing, and a block being deleted still draws its bitmap under the
        // overlay.
        if (mType != EMPTY) {
            // Draw block
            canvas.drawBitmap(BLOCKS[mType], null, BLOCK_RECTS[mMatrixType], null);

            // Draw animations
            if (mDeleteBlock) {
                // The overlay shares the block's rect, so it scales with the block.
                mDeleteAnimation.drawInRect(canvas, BLOCK_RECTS[mMatrixType]);
            }
        }
    }

    /**
     *
     * @return {@code true} if this block is now being deleted
     * {@code false} if this block isn't being deleted
     */
    boolean isDeleting() {
        return mDeleteBlock;
    }

    /**
     * A block counts as empty as soon as deletion starts, while its type is still set.
     */
    boolean isEmpty() {
        return mType == EMPTY || mDeleteBlock;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        // Only the type is compared. Matrix size and deletion state are ignored, so a block that
        // is being deleted still equals others of its type.
        return (mType == ((Block) obj).mType);
    }
}
