/*
 * Holds a static table of world parts and drives the teleport transition between parts. Each part
 * has map and level backgrounds, music, a block image set, a level count, a first level number and
 * per-level map positions. Level numbers run on across parts, and getWorldPartFromLevel and
 * isTransitionLevel search them linearly. A transition moves from NO_TRANSITION to IN_PROGRESS on
 * startWorldPartTransition, then to FINISHED once update sees the animation done and tells the
 * listener. It returns to NO_TRANSITION only when stopWorldPartTransition is called.
 */
package com.zentelin.kunocombo.game.world;

import com.zentelin.kunocombo.R;
import com.zentelin.kunocombo.game.AbstractLogic;
import com.zentelin.kunocombo.game.level.Block;

public class WorldLogic extends AbstractLogic
{
    /**
     * Returned by getWorldPartFromLevel for numbers outside every part, such as 0 or anything
     * above 180.
     */
    public static final int PART_EMPTY = -1;

    /**
     * Each value is the slot its part fills in the static block, where i must count up in this
     * same order.
     */
    public static final int  PART_RESEARCH_BASE = 0;
    public static final int  PART_CHINA = 1;
    public static final int  PART_DESERT = 2;
    public static final int  PART_WOODS = 3;
    public static final int  PART_RESEARCH_BASE_II = 4;
    public static final int  PART_WOODS_II = 5;
    public static final int  PART_STORAGE_BASE = 6;
    public static final int  PART_STARBASE = 7;
    public static final int  PART_DESERT_II = 8;

    public static final int NUMBER_OF_PARTS = 9;

    /**
     * All tables are indexed by part number and filled once by the static block.
     */
    public static final int[] BITMAP_WORLD_RESOURCE_IDS = new int[NUMBER_OF_PARTS];
    public static final int[] BITMAP_LEVEL_RESOURCE_IDS = new int[NUMBER_OF_PARTS];
    public static final int[] MUSIC_RESOURCE_IDS = new int[NUMBER_OF_PARTS];

    public static final byte[] BLOCK_RESOURCE_INDEXES = new byte[NUMBER_OF_PARTS];

    public static final int[] NUMBER_OF_LEVELS = new int[NUMBER_OF_PARTS];
    /**
     * Filled cumulatively. With parts of 14, 25 and 19 levels, the first numbers are 1, 15 and 40,
     * so part 2 covers 40 to 58. Numbering starts at 1, which leaves 0 before the first part.
     */
    public static final int[] FIRST_LEVEL_INDEX = new int[NUMBER_OF_PARTS];

    /**
     * One array per part, with one entry per level, so its length matches NUMBER_OF_LEVELS. The
     * repeated parts hold the same array objects as their originals, so changing one changes both.
     */
    public static final int[][] LOGIC_LEVEL_POS_X = new int[NUMBER_OF_PARTS][];
    public static final int[][] LOGIC_LEVEL_POS_Y = new int[NUMBER_OF_PARTS][];

    /**
     * Must be set before startLevel is called or a transition finishes, since both call it without
     * a null check.
     */
    private TransitionListener mTransitionListener;

    public interface TransitionListener
    {
        void onStartLevel(int levelIndex);
        /**
         * Called once per transition, on the first update after the animation reaches its last
         * frame.
         */
        void onTransitionAnimationFinished();
    }

    static {
        // Running part index. Each section fills slot i and then moves on, so a section's position
        // fixes both its part number and, through FIRST_LEVEL_INDEX[i - 1], its level numbers.
        int i = 0;

        // Part: RESEARCH BASE
        BITMAP_WORLD_RESOURCE_IDS[i] = R.drawable.worldmap_research_base;
        BITMAP_LEVEL_RESOURCE_IDS[i] = R.drawable.background_base_single;
        MUSIC_RESOURCE_IDS[i] = R.raw.music_life_wave_2k;
        BLOCK_RESOURCE_INDEXES[i] = Block.IMAGE_RESOURCES_BLOCKS;
        NUMBER_OF_LEVELS[i] = 14;
        // Level numbers start at 1, so this part covers 1 to 14.
        FIRST_LEVEL_INDEX[i] = 1;

        LOGIC_LEVEL_POS_X[i] = new int[] {
                47, 83, 114, 117, 118, 118, 115, 89, 54, 27, 27, 54, 91, 131
        };
        LOGIC_LEVEL_POS_Y[i] = new int[] {
                371, 350, 325, 293, 261, 230, 199, 175, 155, 130, 98, 72, 51, 28
        };

        i++;

        // Part: CHINA
        BITMAP_WORLD_RESOURCE_IDS[i] = R.drawable.worldmap_china;
        BITMAP_LEVEL_RESOURCE_IDS[i] = R.drawable.background_china_single;
        MUSIC_RESOURCE_IDS[i] = R.raw.music_liyan;
        BLOCK_RESOURCE_INDEXES[i] = Block.IMAGE_RESOURCES_CHINA;
        NUMBER_OF_LEVELS[i] = 25;
        FIRST_LEVEL_INDEX[i] = FIRST_LEVEL_INDEX[i - 1] + NUMBER_OF_LEVELS[i - 1];

        LOGIC_LEVEL_POS_X[i] = new int[] {
                87, 113, 137, 130, 101, 66, 28, 21, 45, 85, 127, 141, 114,
                74, 61, 89, 71, 37, 13, 26, 59, 96, 137, 134, 106
        };
        LOGIC_LEVEL_POS_Y[i] = new int[] {
                631, 608, 585, 556, 535, 518, 502, 469, 439, 420, 407, 374, 348,
                332, 303, 277, 245, 225, 198, 163, 137, 116, 92, 54, 27
        };

        i++;

        // Part: DESERT
        BITMAP_WORLD_RESOURCE_IDS[i] = R.drawable.worldmap_desert;
        BITMAP_LEVEL_RESOURCE_IDS[i] = R.drawable.background_desert_single;
        MUSIC_RESOURCE_IDS[i] = R.raw.music_komiku_un_desert;
        BLOCK_RESOURCE_INDEXES[i] = Block.IMAGE_RESOURCES_DESERT;
        NUMBER_OF_LEVELS[i] = 19;
        FIRST_LEVEL_INDEX[i] = FIRST_LEVEL_INDEX[i - 1] + NUMBER_OF_LEVELS[i - 1];

        LOGIC_LEVEL_POS_X[i] = new int[] {
                114, 95, 74, 52, 35, 44, 64, 97, 128, 136,
                124, 80, 44, 29, 33, 50, 73, 97, 97
        };
        LOGIC_LEVEL_POS_Y[i] = new int[]{
                504, 478, 451, 424, 393, 363, 334, 309, 284, 253,
                220, 208, 189, 160, 127, 95, 65, 36, 4
        };
        i++;

        // Part: WOODS
        BITMAP_WORLD_RESOURCE_IDS[i] = R.drawable.worldmap_woods_lighter;
        BITMAP_LEVEL_RESOURCE_IDS[i] = R.drawable.background_woods_single;
        MUSIC_RESOURCE_IDS[i] = R.raw.music_komiku_balance;
        BLOCK_RESOURCE_INDEXES[i] = Block.IMAGE_RESOURCES_WOODS;
        NUMBER_OF_LEVELS[i] = 26;
        FIRST_LEVEL_INDEX[i] = FIRST_LEVEL_INDEX[i - 1] + NUMBER_OF_LEVELS[i - 1];

        LOGIC_LEVEL_POS_X[i] = new int[] {
                146, 110, 73, 39, 18, 19, 36, 60, 89, 115,
                139, 162, 164, 137, 90, 45, 10, 7, 18, 40, 71, 101, 124, 126, 106, 79,
        };
        LOGIC_LEVEL_POS_Y[i] = new int[] {
                635, 614, 594, 571, 542, 509, 476, 447, 420, 392,
                364, 333, 302, 278, 287, 302, 280, 246, 212, 182, 155, 128, 96, 62, 35, 11
        };

        i++;

        // Part: RESEARCH BASE II
        // (reuses the data of RESEARCH BASE)
        BITMAP_WORLD_RESOURCE_IDS[i] = BITMAP_WORLD_RESOURCE_IDS[PART_RESEARCH_BASE];
        BITMAP_LEVEL_RESOURCE_IDS[i] = BITMAP_LEVEL_RESOURCE_IDS[PART_RESEARCH_BASE];
        MUSIC_RESOURCE_IDS[i] = MUSIC_RESOURCE_IDS[PART_RESEARCH_BASE];
        BLOCK_RESOURCE_INDEXES[i] = BLOCK_RESOURCE_INDEXES[PART_RESEARCH_BASE];
        NUMBER_OF_LEVELS[i] = NUMBER_OF_LEVELS[PART_RESEARCH_BASE];
        // This is the only value that differs from RESEARCH BASE: 85, because WOODS ends at 84, so
        // this part covers 85 to 98.
        FIRST_LEVEL_INDEX[i] = FIRST_LEVEL_INDEX[i - 1] + NUMBER_OF_LEVELS[i - 1];

        LOGIC_LEVEL_POS_X[i] = LOGIC_LEVEL_POS_X[PART_RESEARCH_BASE];
        LOGIC_LEVEL_POS_Y[i] = LOGIC_LEVEL_POS_Y[PART_RESEARCH_BASE];

        i++;

        // Part: WOODS II
        // (reuses the data of WOODS)
        BITMAP_WORLD_RESOURCE_IDS[i] = BITMAP_WORLD_RESOURCE_IDS[PART_WOODS];
        BITMAP_LEVEL_RESOURCE_IDS[i] = BITMAP_LEVEL_RESOURCE_IDS[PART_WOODS];
        MUSIC_RESOURCE_IDS[i] = MUSIC_RESOURCE_IDS[PART_WOODS];
        BLOCK_RESOURCE_INDEXES[i] = BLOCK_RESOURCE_INDEXES[PART_WOODS];
        NUMBER_OF_LEVELS[i] = NUMBER_OF_LEVELS[PART_WOODS];
        FIRST_LEVEL_INDEX[i] = FIRST_LEVEL_INDEX[i - 1] + NUMBER_OF_LEVELS[i - 1];

        LOGIC_LEVEL_POS_X[i] = LOGIC_LEVEL_POS_X[PART_WOODS];
        LOGIC_LEVEL_POS_Y[i] = LOGIC_LEVEL_POS_Y[PART_WOODS];

        i++;

        // Part: STORAGE BASE
        BITMAP_WORLD_RESOURCE_IDS[i] = R.drawable.worldmap_storage_base;
        BITMAP_LEVEL_RESOURCE_IDS[i] = R.drawable.background_storagebase_single;
        MUSIC_RESOURCE_IDS[i] = R.raw.music_life_wave_2k;
        BLOCK_RESOURCE_INDEXES[i] = Block.IMAGE_RESOURCES_BLOCKS;
        NUMBER_OF_LEVELS[i] = 17;
        FIRST_LEVEL_INDEX[i] = FIRST_LEVEL_INDEX[i - 1] + NUMBER_OF_LEVELS[i - 1];

        LOGIC_LEVEL_POS_X[i] = new int[] {
                134, 132, 105, 70, 35, 15, 15, 15, 17, 45, 83, 120, 152, 156, 129, 93, 54
        };
        LOGIC_LEVEL_POS_Y[i] = new int[] {
                432, 400, 377, 356, 336, 308, 275, 243, 211, 188, 167, 146, 122, 89, 62, 41, 19
        };

        i++;

        // Part: STARBASE
        BITMAP_WORLD_RESOURCE_IDS[i] = R.drawable.worldmap_starbase;
        BITMAP_LEVEL_RESOURCE_IDS[i] = R.drawable.background_starbase_single;
        MUSIC_RESOURCE_IDS[i] = R.raw.music_synthwave_15k;
        BLOCK_RESOURCE_INDEXES[i] = Block.IMAGE_RESOURCES_STARS;
        NUMBER_OF_LEVELS[i] = 20;
        FIRST_LEVEL_INDEX[i] = FIRST_LEVEL_INDEX[i - 1] + NUMBER_OF_LEVELS[i - 1];

        LOGIC_LEVEL_POS_X[i] = new int[] {
                105, 140, 63, 104, 142, 27, 86, 122, 156, 85, 121, 156, 109, 76, 41, 9, 57, 95, 144, 104
        };
        LOGIC_LEVEL_POS_Y[i] = new int[] {
                525, 508, 476, 457, 437, 362, 316, 298, 280, 243, 225, 207, 178, 162, 146, 130, 102, 83, 54, 35
        };

        i++;

        // Part: DESERT II
        // (reuses the data of DESERT)
        BITMAP_WORLD_RESOURCE_IDS[i] = BITMAP_WORLD_RESOURCE_IDS[PART_DESERT];
        BITMAP_LEVEL_RESOURCE_IDS[i] = BITMAP_LEVEL_RESOURCE_IDS[PART_DESERT];
        MUSIC_RESOURCE_IDS[i] = MUSIC_RESOURCE_IDS[PART_DESERT];
        BLOCK_RESOURCE_INDEXES[i] = BLOCK_RESOURCE_INDEXES[PART_DESERT];
        NUMBER_OF_LEVELS[i] = NUMBER_OF_LEVELS[PART_DESERT];
        FIRST_LEVEL_INDEX[i] = FIRST_LEVEL_INDEX[i - 1] + NUMBER_OF_LEVELS[i - 1];

        LOGIC_LEVEL_POS_X[i] = LOGIC_LEVEL_POS_X[PART_DESERT];
        LOGIC_LEVEL_POS_Y[i] = LOGIC_LEVEL_POS_Y[PART_DESERT];
    }

    private enum TransitionStatus
    {
        NO_TRANSITION,
        IN_PROGRESS,
        FINISHED
    }

    private TransitionStatus mTransitionStatus = TransitionStatus.NO_TRANSITION;
    /**
     * Created with the logic, so it registers with GraphicsScale at once and starts idle on its
     * last frame.
     */
    public final TeleportAnimation mTransitionAnimation = new TeleportAnimation();

    public WorldLogic()
    {
    }

    public void setTransitionListener(TransitionListener listener)
    {
        mTransitionListener = listener;
    }

    public void startLevel(int levelIndex)
    {
        mTransitionListener.onStartLevel(levelIndex);
    }

    public void startWorldPartTransition()
    {
        // Calling this while a transition is running rewinds the animation and plays the sound
        // again.
        mTransitionStatus = TransitionStatus.IN_PROGRESS;
        mTransitionAnimation.start();
    }

    public boolean isTransitionActive()
    {
        // Still true in FINISHED, so callers see a transition until stopWorldPartTransition clears
        // it.
        return mTransitionStatus != TransitionStatus.NO_TRANSITION;
    }

    public void stopWorldPartTransition()
    {
        mTransitionStatus = TransitionStatus.NO_TRANSITION;
    }

    @Override
    public void update(long elapsedMillis)
    {
        if (mTransitionStatus == TransitionStatus.IN_PROGRESS) {
            // Checking before advancing means the listener fires on the update after the animation
            // reaches its last frame. Leaving IN_PROGRESS makes it fire only once.
            if (mTransitionAnimation.isAnimationFinished()) {
                mTransitionStatus = TransitionStatus.FINISHED;
                mTransitionListener.onTransitionAnimationFinished();
            }

            // Still called on the finishing tick, where the animation returns at once.
            mTransitionAnimation.update(elapsedMillis);
        }
    }

    public static boolean isTransitionLevel(int levelIndex)
    {
        for (int i = 0; i < NUMBER_OF_PARTS; i++) {
            // True for the number just before each part's first: 0, 14, 39, 58, 84, 98, 124, 141
            // and 161. The last level, 180, is not one.
            if (FIRST_LEVEL_INDEX[i] - 1 == levelIndex) {
                return true;
            }
        }
        return false;
    }

    public static int getWorldPartFromLevel(int levelId)
    {
        for (int world = 0; world < NUMBER_OF_PARTS; world++) {
            // Half-open range per part. For example, 40 and 58 both fall in part 2 (40 to 58),
            // while 59 belongs to part 3.
            if (levelId >= FIRST_LEVEL_INDEX[world]
                    && levelId < FIRST_LEVEL_INDEX[world] + NUMBER_OF_LEVELS[world]) {
                return world;
            }
        }
        return PART_EMPTY;
    }
}
