/*
 * Checks WorldLogic's static level tables, the timing of its world part transition, and how
 * TeleportAnimation fits its frame to the surface. The first test maps levels to parts, with
 * PART_EMPTY outside 1 to 180. The second drives a WorldLogic with update calls and counts
 * listener callbacks; the third overrides Canvas to capture the source rectangle passed to
 * drawBitmap.
 */
package com.zentelin.kunocombo.game.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GraphicsScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WorldLogicTest {

    @Test
    public void levelsBelongToTheirPartAndEachPartsLastLevelLeadsOn() {
        assertEquals(0, WorldLogic.getWorldPartFromLevel(1));
        assertEquals(0, WorldLogic.getWorldPartFromLevel(14));
        assertEquals(1, WorldLogic.getWorldPartFromLevel(15));
        assertEquals(8, WorldLogic.getWorldPartFromLevel(180));
        assertEquals(WorldLogic.PART_EMPTY, WorldLogic.getWorldPartFromLevel(181));
        assertEquals(WorldLogic.PART_EMPTY, WorldLogic.getWorldPartFromLevel(0));

        for (int part = 1; part < WorldLogic.NUMBER_OF_PARTS; part++) {
            // The level before each part's first level is a transition level and the first level
            // is not, level 14 before 15 being one such pair.
            assertTrue(WorldLogic.isTransitionLevel(WorldLogic.FIRST_LEVEL_INDEX[part] - 1));
            assertFalse(WorldLogic.isTransitionLevel(WorldLogic.FIRST_LEVEL_INDEX[part]));
            // Each part's position table holds one entry per level of that part.
            assertEquals(WorldLogic.NUMBER_OF_LEVELS[part], WorldLogic.LOGIC_LEVEL_POS_Y[part].length);
        }
        // The last level, 180, leads to no further part.
        assertFalse(WorldLogic.isTransitionLevel(180));
    }

    @Test
    public void theListenerHearsTheTransitionsEndOnce() {
        GameTest.forgetSingletons();
        AudioMixer.getInstance().initialize(RuntimeEnvironment.getApplication());
        int[] ends = {0};
        WorldLogic logic = new WorldLogic();
        logic.setTransitionListener(new WorldLogic.TransitionListener() {
            @Override
            public void onStartLevel(int levelIndex) {
            }

            @Override
            public void onTransitionAnimationFinished() {
                ends[0]++;
            }
        });
        // Updates before any transition starts leave it inactive.
        logic.update(1000);
        assertFalse(logic.isTransitionActive());

        logic.startWorldPartTransition();
        // 40 frames of 600 ms, 24 seconds in all, run past the animation's end; the listener hears
        // it once, and the transition stays active until stopWorldPartTransition.
        for (int frame = 0; frame < 40; frame++)
            logic.update(600);
        assertEquals(1, ends[0]);
        assertTrue(logic.isTransitionActive());
        logic.stopWorldPartTransition();
        assertFalse(logic.isTransitionActive());
    }

    @Test
    public void theTeleportFrameIsCutToTheSurfaceWithoutStretching() {
        TeleportAnimation.loadBitmaps(RuntimeEnvironment.getApplication().getResources());
        TeleportAnimation animation = new TeleportAnimation();
        // The 100x160 frame is scaled by 4 to 640 rows, so 160 surface rows are cut at each end.
        GraphicsScale.updateScale(400, 320);
        Rect[] drawn = new Rect[1];
        // Records the source rectangle instead of drawing.
        animation.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                drawn[0] = new Rect(src);
            }
        });
        // 160 surface rows at a scale of 4 are 40 frame rows, so rows 40 to 120 of the 160 are
        // kept across the full width of 100.
        assertEquals(new Rect(0, 40, 100, 120), drawn[0]);
    }
}
