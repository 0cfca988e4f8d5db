/*
 * Runs loadingScreenLeadsToTheMenu through GameTest's launch and wait helpers, and picture renders
 * the activity's decor view into a bitmap and writes it as a PNG under target/screens. The clock
 * is read before launch, so the three-second bound covers the whole loading screen and not only
 * the wait for the menu.
 */
package com.zentelin.kunocombo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: runs the game as a phone would, waits out the loading screen and keeps pictures of
 * the loading screen and of the menu in target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGameTest extends GameTest {

    @Test
    public void loadingScreenLeadsToTheMenu() throws IOException {
        // Taken before launch, so the elapsed time later includes the launch itself and the idle
        // pass.
        long started = System.currentTimeMillis();
        launch();
        idle();
        // After launch and one idle pass the menu's start button cannot be found yet, which shows
        // the loading screen is still up.
        assertNull(view(R.id.menu_button_start));
        picture("loading");

        launchToMenuAgain();
        assertTrue(System.currentTimeMillis() - started >= 3000);
        assertTrue(shown(R.id.menu_button_start));
        picture("menu");
    }

    private void launchToMenuAgain() {
        // Waits, through waitFor, until the start button can be found in the view tree.
        waitFor(() -> view(R.id.menu_button_start) != null);
    }

    private void picture(String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        assertNotNull(root);
        // The bitmap takes the decor view's laid-out size; with native graphics mode the drawn
        // pixels are real, so the PNG shows the screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // mkdirs returns false when the folder already exists; the result is not checked, so the
        // write goes ahead either way.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
