/*
 * Checks GraphicsScale's static scale, letterbox offsets and change listener for a tall and a wide
 * screen.
 */
package com.zentelin.kunocombo.global;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GraphicsScaleTest {

    @Test
    public void theLogicScreenIsScaledWholeAndLetterboxedOnTheSpareAxis() {
        int[] told = {0};
        GraphicsScale.addChangeListener(() -> told[0]++);

        GraphicsScale.updateScale(400, 800);
        assertEquals(2f, GraphicsScale.scale, 0f);
        assertEquals(0, GraphicsScale.letterBoxOffsetX);
        // The offsets match a 200 by 320 logic screen centred at scale 2: (800 - 2·320)/2 = 80
        // here, (800 - 2·200)/2 = 200 below.
        assertEquals(80, GraphicsScale.letterBoxOffsetY);
        assertEquals(2f, GraphicsScale.scaleLevelButtonPos, 0f);

        GraphicsScale.updateScale(800, 640);
        assertEquals(2f, GraphicsScale.scale, 0f);
        assertEquals(200, GraphicsScale.letterBoxOffsetX);
        assertEquals(0, GraphicsScale.letterBoxOffsetY);
        assertEquals(4f, GraphicsScale.scaleLevelButtonPos, 0f);
        // Each updateScale call told the listener once.
        assertEquals(2, told[0]);
    }
}
