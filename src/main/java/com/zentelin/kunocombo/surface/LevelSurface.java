/*
 * Renders a level screen in three layers: a background bitmap tiled over the whole surface (or a
 * flat color), white and black frame boxes in letterboxed logic coordinates, and the level matrix
 * at its margin. Touch events go to the matrix in matrix-local coordinates under the shared lock.
 * The background bitmap and its tiling are static and shared by all instances. selectPartOfWorld
 * loads them, and onGraphicsScaleChanged recomputes the tiling and the matrix offset.
 */
package com.zentelin.kunocombo.surface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zentelin.kunocombo.game.level.Block;
import com.zentelin.kunocombo.game.level.LevelLogic;
import com.zentelin.kunocombo.game.level.LevelMatrix;
import com.zentelin.kunocombo.game.world.WorldLogic;
import com.zentelin.kunocombo.global.GraphicsScale;

/**
 * Surface for level content screen.
 */
public class LevelSurface extends AbstractSurface implements GraphicsScale.ChangeListener {

    // Logic screen is 200 x 320 pixels
    private static final int LOGIC_MATRIX_MARGIN_X = 10;
    /**
     * The white box starts at 5 and the black box at 8, which leaves a 3-unit white border; the
     * matrix sits 2 units inside the black box.
     */
    private static final int LOGIC_MATRIX_MARGIN_Y = 70;
    private static final int LOGIC_WHITE_BOX_MARGIN_X = 5;
    private static final int LOGIC_WHITE_BOX_MARGIN_Y = 65;
    private static final int LOGIC_BLACK_BOX_MARGIN_X = 8;
    private static final int LOGIC_BLACK_BOX_MARGIN_Y = 68;

    // Loaded background image bitmap
    private static Bitmap BACKGROUND;
    /**
     * -1 means no part is loaded, so the next selectPartOfWorld always loads.
     */
    private static int LOADED_WORLD_PART;

    // Background rectangle
    private static int BACKGROUND_START_OFFSET_X;
    /**
     * Pixel position of the first tile; it is negative so the tiled area is centered on the
     * surface.
     */
    private static int BACKGROUND_START_OFFSET_Y;
    private static int BACKGROUND_REPEAT_X; // Times to repeat the image on X axis
    private static int BACKGROUND_REPEAT_Y; // Times to repeat the image on Y axis

    // Other UI paints
    private static final Paint COLOR_BLACK = new Paint();
    private static final Paint COLOR_WHITE = new Paint();
    /**
     * Fill color used when the part has no background bitmap.
     */
    private static final Paint COLOR_MEDIUM_VIOLET_RED = new Paint();

    static {
        COLOR_BLACK.setARGB(255, 0, 0, 0);
        COLOR_WHITE.setARGB(255, 255, 255, 255);
        COLOR_MEDIUM_VIOLET_RED.setARGB(255, 199, 21, 133);
    }

    // Physical translation
    private float mMatrixTranslateX;
    /**
     * Pixel origin of the matrix: letterbox offset plus the scaled margin. Touch coordinates
     * subtract it so they match the translation used in draw.
     */
    private float mMatrixTranslateY;

    public LevelSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        GraphicsScale.addChangeListener(this);
        // Clears the static state so the next selectPartOfWorld reloads resources.
        LOADED_WORLD_PART = -1;
        BACKGROUND = null;
    }

    /**
     * After recycle the bitmap must not be drawn; setting it to null makes draw fall back to the
     * flat color.
     */
    public static void releaseBackgroundImage() {
        LOADED_WORLD_PART = -1;
        if(BACKGROUND != null) {
            BACKGROUND.recycle();
            BACKGROUND = null;
        }
    }

    /**
     * Loads resources of given part of the world, when it differs from the last loaded one.
     */
    public void selectPartOfWorld(Resources resources, int partOfWorld) {
        // Switching to a different part releases the old bitmap before decoding the new one.
        if (LOADED_WORLD_PART == partOfWorld) return;
        releaseBackgroundImage();
        // A -1 entry in the table means the part has no background bitmap, leaving the flat color.
        if (WorldLogic.BITMAP_LEVEL_RESOURCE_IDS[partOfWorld] != -1) {
            BACKGROUND = BitmapFactory.decodeResource(resources, WorldLogic.BITMAP_LEVEL_RESOURCE_IDS[partOfWorld]);
        }
        // Block bitmaps are reloaded whenever the part changes, whether or not it has a
        // background.
        Block.loadBitmaps(resources, WorldLogic.BLOCK_RESOURCE_INDEXES[partOfWorld]);
        LOADED_WORLD_PART = partOfWorld;
        // Tiling depends on the new bitmap's size, so it is recomputed right away.
        onGraphicsScaleChanged();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if(BACKGROUND == null) {
            // simple background on surface
            canvas.drawRect(0f, 0f, GraphicsScale.surfaceWidth, GraphicsScale.surfaceHeight, LevelSurface.COLOR_MEDIUM_VIOLET_RED);
        }
        else {
            // Repeat BACKGROUND bitmap over the whole surface
            Rect dst = new Rect(BACKGROUND_START_OFFSET_X, BACKGROUND_START_OFFSET_Y, BACKGROUND_START_OFFSET_X + BACKGROUND.getWidth(), BACKGROUND_START_OFFSET_Y + BACKGROUND.getHeight());
            // Fills column by column: the inner loop moves dst down one tile height, then dst
            // moves one tile right and back up to the starting Y.
            for(int x = 0; x < BACKGROUND_REPEAT_X; x++) {
                for(int y = 0; y < BACKGROUND_REPEAT_Y; y++) {
                    canvas.drawBitmap(BACKGROUND, null, dst, null);
                    dst.offset(0, BACKGROUND.getHeight());
                }
                dst.offset(BACKGROUND.getWidth(), -BACKGROUND_REPEAT_Y * BACKGROUND.getHeight());
            }
        }

        // Draw matrix box
        canvas.translate(GraphicsScale.letterBoxOffsetX, GraphicsScale.letterBoxOffsetY);
        // The +1 extends the right and bottom edges by one logic unit; at scale 5.4 the white box
        // spans 27..1058.4 horizontally.
        canvas.drawRect(GraphicsScale.scale * LOGIC_WHITE_BOX_MARGIN_X, GraphicsScale.scale * LOGIC_WHITE_BOX_MARGIN_Y, GraphicsScale.scale * (GraphicsScale.LOGIC_WIDTH - LOGIC_WHITE_BOX_MARGIN_X + 1),     GraphicsScale.scale * (GraphicsScale.LOGIC_HEIGHT - LOGIC_WHITE_BOX_MARGIN_Y + 1), COLOR_WHITE);
        canvas.drawRect(GraphicsScale.scale * LOGIC_BLACK_BOX_MARGIN_X, GraphicsScale.scale * LOGIC_BLACK_BOX_MARGIN_Y, GraphicsScale.scale * (GraphicsScale.LOGIC_WIDTH - LOGIC_BLACK_BOX_MARGIN_X + 1), GraphicsScale.scale * (GraphicsScale.LOGIC_HEIGHT - LOGIC_BLACK_BOX_MARGIN_Y + 1), LevelSurface.COLOR_BLACK);
        canvas.translate(-GraphicsScale.letterBoxOffsetX, -GraphicsScale.letterBoxOffsetY);

        // Draw level matrix
        canvas.translate(mMatrixTranslateX, mMatrixTranslateY);
        // The cast requires the logic set on this surface to be a LevelLogic.
        LevelMatrix matrix = ((LevelLogic) mLogic).getLevelMatrix();
        matrix.draw(canvas);
        canvas.translate(-mMatrixTranslateX, -mMatrixTranslateY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LevelLogic logic = (LevelLogic) mLogic;

        // Returning false leaves the gesture unconsumed, so the rest of it is not delivered to
        // this view.
        if(logic.isFinished() || logic.isPaused()) return false;

        else {
            LevelMatrix matrix = logic.getLevelMatrix();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    synchronized (mLock) {
                        matrix.startDragging(event.getX() - mMatrixTranslateX, event.getY() - mMatrixTranslateY);
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    synchronized (mLock) {
                        matrix.stopDragging();
                    }
                    return true;

                case MotionEvent.ACTION_CANCEL:
                    synchronized (mLock) {
                        matrix.cancelDragging();
                    }
                    return true;

                case MotionEvent.ACTION_MOVE:
                    synchronized (mLock) {
                        matrix.performDragging(event.getX() - mMatrixTranslateX, event.getY() - mMatrixTranslateY);
                    }
                    return true;

                default:
                    // Actions not handled above get the default view handling.
                    return super.onTouchEvent(event);
            }
        }
    }

    @Override
    public void onGraphicsScaleChanged() {
        mMatrixTranslateX = GraphicsScale.letterBoxOffsetX + GraphicsScale.scale * LOGIC_MATRIX_MARGIN_X;
        mMatrixTranslateY = GraphicsScale.letterBoxOffsetY + GraphicsScale.scale * LOGIC_MATRIX_MARGIN_Y;
        // Block rects depend on the scale, so they are refreshed together with the matrix offset.
        Block.updateBlockRectWithActualScale();
        if(BACKGROUND != null) {
            float xFactor = (float) GraphicsScale.surfaceWidth / BACKGROUND.getWidth();
            // Worked example for X with a 1080-wide surface and a 400-wide bitmap: xFactor 2.7,
            // repeat 3, scaleXLeft 0.7, offset -140. Then 3*400 - 140 = 1060 < 1080, so repeat
            // becomes 4 and the tiles cover -140..1460.
            float yFactor = (float) GraphicsScale.surfaceHeight / BACKGROUND.getHeight();
            // Try to fit X axis
            BACKGROUND_REPEAT_X = (int) Math.ceil(xFactor); // How many times image should be repeated to fit X axis
            float scaleXLeft = xFactor - (BACKGROUND_REPEAT_X - 1); // Scaling factor for the last image to fit X axis
            BACKGROUND_START_OFFSET_X = (int) (-BACKGROUND.getWidth() * (scaleXLeft / 2)); // Center the first image on X axis
            while(BACKGROUND_REPEAT_X * BACKGROUND.getWidth() + BACKGROUND_START_OFFSET_X < GraphicsScale.surfaceWidth) BACKGROUND_REPEAT_X++; // Make sure, it actually fits
            // Try to fit Y axis
            BACKGROUND_REPEAT_Y = (int) Math.ceil(yFactor); // How many times image should be repeated to fit Y axis
            float scaleYLeft = yFactor - (BACKGROUND_REPEAT_Y - 1); // Scaling factor for the last image to fit Y axis
            BACKGROUND_START_OFFSET_Y = (int) (-BACKGROUND.getHeight() * (scaleYLeft / 2)); // Center the first image on Y axis
            while(BACKGROUND_REPEAT_Y * BACKGROUND.getHeight() + BACKGROUND_START_OFFSET_Y < GraphicsScale.surfaceHeight) BACKGROUND_REPEAT_Y++; // Make sure, it actually fits
        }
    }
}
