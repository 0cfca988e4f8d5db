/*
 * Drives the world map from a saved game: enterWorld and tapLevel move from the menu into the map,
 * and the checks read the drawn surface, its scroll offset, the dialogs shown and
 * GlobalGameState's crystal count. The helpers scroll and pixelAtLevel turn a level's logical map
 * position into a surface pixel, so colour checks follow the current scroll. The second test runs
 * a booster purchase without enough crystals, one with enough, a cancel that gives the crystals
 * back and a start that spends them.
 */
package com.zentelin.kunocombo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.world.WorldLogic;
import com.zentelin.kunocombo.global.GraphicsScale;
import com.zentelin.kunocombo.surface.WorldSurface;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The world map and the start-level dialog with its boosters, played from the menu.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WorldJobsTest extends GameTest {

    private int scroll() {
        // The map's current scroll offset in surface pixels, read from WorldSurface's
        // mScrollPosition field.
        return (int) getField(WorldSurface.class, view(R.id.world_surface), "mScrollPosition");
    }

    private int pixelAtLevel(Bitmap frame, int level) {
        // Level positions are logical coordinates in part 0's table, indexed from 0, so level 2 is
        // entry 1; the scaled position is moved two pixels in before sampling.
        int x = (int) (WorldLogic.LOGIC_LEVEL_POS_X[0][level - 1] * GraphicsScale.scaleLevelButtonPos) + 2;
        // Subtracting the scroll turns a map y into a surface y, so the probe lands on the button
        // wherever the map has scrolled to.
        int y = (int) (WorldLogic.LOGIC_LEVEL_POS_Y[0][level - 1] * GraphicsScale.scaleLevelButtonPos) - scroll() + 2;
        return frame.getPixel(x, y);
    }

    @Test
    public void worldMapShowsTheProgressScrollsAndOpensUnlockedLevels() {
        // As the checks below bear out, level 3 is active and 4 crystals are saved, so levels 2, 3
        // and 4 are solved, active and locked.
        savedGame(3, 4, 95);
        launchToMenu();
        enterWorld();
        assertEquals(WorldLogic.MUSIC_RESOURCE_IDS[0], musicId());
        assertTrue(music().isPlaying());

        WorldSurface surface = view(R.id.world_surface);
        // A fresh frame is drawn here, so the colours come from WorldSurface.draw alone.
        Bitmap frame = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(frame));
        assertEquals(0xff1b5e20, pixelAtLevel(frame, 2));  // solved
        assertEquals(0xff0d47a1, pixelAtLevel(frame, 3));  // active
        assertEquals(0xff757575, pixelAtLevel(frame, 4));  // locked
        assertEquals(0xff37474f, frame.getPixel(2, 2));    // the first part's map

        int before = scroll();
        // A 50-pixel drag down lowers the scroll offset by exactly 50: the map follows the finger
        // one to one.
        touch(surface, MotionEvent.ACTION_DOWN, 300, 100);
        touch(surface, MotionEvent.ACTION_MOVE, 300, 150);
        touch(surface, MotionEvent.ACTION_UP, 300, 150);
        assertEquals(before - 50, scroll());

        // Level 4 is locked, so tapping it opens nothing; level 2 is solved and can still be
        // played again.
        tapLevel(4);
        assertFalse(shown(R.id.world_start_level_dialog));
        tapLevel(2);
        assertTrue(shown(R.id.world_start_level_dialog));
        // The head formats the level number, and the conditions text must include level 2's limit
        // of 30 moves.
        assertEquals(activity.getString(R.string.world_start_level_dialog_head, 2), text(R.id.world_start_level_dialog_head));
        assertTrue(text(R.id.world_start_level_dialog_level_conditions).contains(
                activity.getString(R.string.level_condition_moves, 30)));
        back();
        assertFalse(shown(R.id.world_start_level_dialog));

        // The counter shows the saved 4 crystals; each back press then closes one layer, the shop
        // first, then the map, ending on the menu.
        assertEquals("4", text(R.id.world_info_crystals_text));
        tap(R.id.world_info_crystals);
        assertTrue(shown(R.id.crystal_shop));
        back();
        assertFalse(shown(R.id.crystal_shop));
        back();
        assertTrue(shown(R.id.menu_button_start));
    }

    @Test
    public void boostersFitTheLevelCostThreeCrystalsAndAreRefundedOnCancel() {
        // Only 2 crystals this time, fewer than the 3 a booster costs.
        savedGame(3, 2, 95);
        launchToMenu();
        enterWorld();
        tapLevel(2);
        // Level 2 has a move limit and is offered only the moves booster; level 3 further down is
        // offered only the time booster.
        tap(R.id.world_start_level_dialog_image_selected_booster);
        assertTrue(shown(R.id.world_select_booster_dialog));
        assertTrue(shown(R.id.world_select_booster_dialog_button_moves));
        assertFalse(shown(R.id.world_select_booster_dialog_button_time));
        assertFalse(shown(R.id.world_select_booster_dialog_button_refill));
        assertFalse(shown(R.id.world_select_booster_dialog_button_blocks));

        // With too few crystals the purchase opens the shop instead and takes nothing, so the
        // count stays at 2.
        tap(R.id.world_select_booster_dialog_button_moves);
        assertTrue(shown(R.id.crystal_shop));
        assertEquals(2, GlobalGameState.getInstance().getCrystals());
        back();
        back();

        // Now 5 crystals: the purchase closes the select dialog, takes 3 (5 − 3 = 2) and shows the
        // moves booster's image in the start dialog.
        GlobalGameState.getInstance().addCrystals(3);
        tap(R.id.world_select_booster_dialog_button_moves);
        assertFalse(shown(R.id.world_select_booster_dialog));
        assertEquals(2, GlobalGameState.getInstance().getCrystals());
        assertEquals(R.drawable.booster_moves, shadowOf(((ImageView)
                view(R.id.world_start_level_dialog_image_selected_booster)).getDrawable()).getCreatedFromResId());
        // Cancelling the start gives the 3 crystals back: 2 + 3 = 5.
        tap(R.id.world_start_level_dialog_button_cancel);
        assertEquals(5, GlobalGameState.getInstance().getCrystals());

        tapLevel(3);
        assertTrue(shown(R.id.world_select_booster_dialog_button_time));
        assertFalse(shown(R.id.world_select_booster_dialog_button_moves));
        tap(R.id.world_start_level_dialog_image_selected_booster);
        tap(R.id.world_select_booster_dialog_button_time);
        // Starting keeps the purchase: 5 − 3 = 2 remain, and the time booster doubles level 3's
        // limit to 180 seconds.
        tap(R.id.world_start_level_dialog_button_start);
        assertEquals(2, GlobalGameState.getInstance().getCrystals());
        assertEquals(180, levelLogic().getSeconds());
        assertEquals(3, levelLogic().getLevelNumber());
    }
}
