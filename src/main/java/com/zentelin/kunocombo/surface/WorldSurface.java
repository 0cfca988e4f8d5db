/*
 * Shows the world map scaled to the surface width and scrolled vertically, with level buttons
 * placed at per-level logic positions and a transition animation drawn over it. A tap on an
 * unlocked button starts that level; any other ACTION_DOWN starts a drag that scrolls the map.
 * selectPartOfWorld loads per-part tables from WorldLogic and builds the buttons.
 * onGraphicsScaleChanged then computes the map rect, button positions, scroll limit and starting
 * scroll. Because draw uses BACKGROUND without a null check, selectPartOfWorld must run before the
 * first draw.
 */
package com.zentelin.kunocombo.surface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.world.WorldLogic;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GraphicsScale;
import com.zentelin.kunocombo.surface.controls.WorldLevelButton;

/**
 * Surface for world map.
 */
public class WorldSurface extends AbstractSurface implements GraphicsScale.ChangeListener {

    // Loaded resources
    private static final Rect BACKGROUND_DST_RECT = new Rect();
    /**
     * Static, so it is shared by all instances; it is recycled through releaseBackgroundImage.
     */
    private static Bitmap BACKGROUND; // The big map image for the current part of the world
    /**
     * -1 means nothing is loaded.
     */
    private static int LOADED_WORLD_PART;

    // Level buttons for the current part of the world
    private int mNumberOfLevels;
    /**
     * Index i stands for level FIRST_LEVEL_INDEX[part] + i.
     */
    private WorldLevelButton[] mWorldLevelButtons;
    private float[] mWorldLevelButtonsPosX;
    private float[] mWorldLevelButtonsPosY;
    /**
     * Logic positions taken from the WorldLogic tables; onGraphicsScaleChanged scales them into
     * the float arrays above.
     */
    private int[] mLogicLevelPosX;
    private int[] mLogicLevelPosY;

    // Camera scroll
    private int mScrollPosition; // 0 for top, scrollMax for bottom; pixels from top
    /**
     * ACTION_UP sets it to -10, so later MOVE events are ignored until the next ACTION_DOWN.
     */
    private float mScrollDragY; // not negative == we are scrolling by dragging
    /**
     * Scaled map height minus surface height; scroll is clamped to 0..mScrollMax.
     */
    private int mScrollMax;

    public WorldSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        GraphicsScale.addChangeListener(this);
        // Forces the next selectPartOfWorld to load.
        LOADED_WORLD_PART = -1;
    }

    public static void releaseBackgroundImage() {
        LOADED_WORLD_PART = -1;
        if(BACKGROUND != null) {
            BACKGROUND.recycle();
            BACKGROUND = null;
        }
    }

    /**
     * Loads resources of the active part of the world, when it differs from the last loaded one.
     */
    public void selectPartOfWorld(Resources resources) {
        int partOfWorld = GlobalGameState.getInstance().getActivePartOfWorld();
        if(LOADED_WORLD_PART == partOfWorld) return;
        releaseBackgroundImage();
        // No -1 check here, so every part needs a valid map resource.
        BACKGROUND = BitmapFactory.decodeResource(resources, WorldLogic.BITMAP_WORLD_RESOURCE_IDS[partOfWorld]);
        mNumberOfLevels = WorldLogic.NUMBER_OF_LEVELS[partOfWorld];
        mLogicLevelPosX = WorldLogic.LOGIC_LEVEL_POS_X[partOfWorld];
        mLogicLevelPosY = WorldLogic.LOGIC_LEVEL_POS_Y[partOfWorld];
        mWorldLevelButtonsPosX = new float[mNumberOfLevels];
        mWorldLevelButtonsPosY = new float[mNumberOfLevels];
        mWorldLevelButtons = new WorldLevelButton[mNumberOfLevels];
        for (int i = 0; i < mNumberOfLevels; i++) {
            // Level numbers are consecutive within a part.
            int level = WorldLogic.FIRST_LEVEL_INDEX[partOfWorld] + i;
            mWorldLevelButtons[i] = new WorldLevelButton(level);
        }
        LOADED_WORLD_PART = partOfWorld;
        // Positions can only be computed once the buttons exist, so this call comes last.
        onGraphicsScaleChanged();
    }

    /**
     * With first index 10 and active level 12, buttons 0 and 1 become SOLVED and button 2 becomes
     * ACTIVE.
     */
    public void updateWorldLevelButtons() {
        int partOfWorld = GlobalGameState.getInstance().getActivePartOfWorld();
        int activeLevel = GlobalGameState.getInstance().getActiveLevel();
        for (int i = 0; i < mNumberOfLevels; i++) {
            int buttonLevel = WorldLogic.FIRST_LEVEL_INDEX[partOfWorld] + i;
            if(buttonLevel < activeLevel) {
                mWorldLevelButtons[i].setState(WorldLevelButton.State.SOLVED);
            }
            else if(buttonLevel == activeLevel) {
                mWorldLevelButtons[i].setState(WorldLevelButton.State.ACTIVE);
            }
            // Nothing to do with all more advanced levels, those will stay in their current state.
        }
    }

    public void setupScrollPosition() {
        int activeLevel = GlobalGameState.getInstance().getActiveLevel();
        for(int i=0; i<mNumberOfLevels; i++) {
            if(mWorldLevelButtons[i].getLevel() == activeLevel) {
                // Places the active button two thirds down the screen: button Y 1500 on a
                // 1920-high surface gives 1500 - 1280 = 220. If the active level is outside this
                // part, the previous value is kept and only clamped.
                mScrollPosition = (int) mWorldLevelButtonsPosY[i] - GraphicsScale.surfaceHeight * 2/3;
                break;
            }
        }
        // The lower bound is checked first, so if mScrollMax is negative the position stays at 0.
        if(mScrollPosition < 0) mScrollPosition = 0;
        else if(mScrollPosition > mScrollMax) mScrollPosition = mScrollMax;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Draw map
        canvas.translate(0f, -mScrollPosition);
        // The map is drawn after the canvas has been shifted up by the scroll position.
        canvas.drawBitmap(BACKGROUND, null, BACKGROUND_DST_RECT, null);

        // Draw level buttons
        for (int i = 0; i < mNumberOfLevels; i++) {
            // Each button is drawn at the origin of its own translated canvas and is shifted back
            // afterwards.
            canvas.translate(mWorldLevelButtonsPosX[i], mWorldLevelButtonsPosY[i]);
            mWorldLevelButtons[i].draw(canvas);
            canvas.translate(-mWorldLevelButtonsPosX[i], -mWorldLevelButtonsPosY[i]);
        }
        // Undoing the scroll makes the transition draw in screen coordinates.
        canvas.translate(0f, +mScrollPosition);

        // Draw transition animation
        WorldLogic logic = (WorldLogic) mLogic;
        if(logic.isTransitionActive()) {
            logic.mTransitionAnimation.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // handle click
            for (int i = 0; i < mNumberOfLevels; i++) {
                // Converts the touch to button-local coordinates; adding the scroll turns screen Y
                // into map Y. Locked buttons fall through to scroll handling.
                if (mWorldLevelButtons[i].isPointInRect((int) (event.getX() - mWorldLevelButtonsPosX[i]), (int) (event.getY() - mWorldLevelButtonsPosY[i] + mScrollPosition))) {
                    if (mWorldLevelButtons[i].isNotLocked()) {
                        AudioMixer.getInstance().playButtonClick();
                        ((WorldLogic) mLogic).startLevel(mWorldLevelButtons[i].getLevel());
                        return true;
                    }
                }
            }
            // handle scroll map vertically - prepare to not perform click but scroll instead
            mScrollDragY = event.getY();
            // ACTION_DOWN is consumed so the following MOVE and UP events arrive here.
            return true;
        }

        else if(event.getAction() == MotionEvent.ACTION_MOVE && mScrollDragY >= 0f) {
            // handle scroll map vertically
            mScrollPosition -= event.getY() - mScrollDragY;
            // A drag from y 800 to 760 adds 40 to the scroll, so the map moves up with the finger.
            if(mScrollPosition < 0) mScrollPosition = 0;
            else if(mScrollPosition > mScrollMax) mScrollPosition = mScrollMax;
            // Storing the new Y makes each MOVE apply only its own change.
            mScrollDragY = event.getY();
            return true;
        }

        // scroll ended
        else if(event.getAction() == MotionEvent.ACTION_UP) {
            // A negative value marks that the drag has ended.
            mScrollDragY = -10f;
            return true;
        }

        else {
            // Any other action gets the default view handling.
            return super.onTouchEvent(event);
        }
    }

    @Override
    public void onGraphicsScaleChanged() {
        if(BACKGROUND == null) return;
        // Scales the map to the surface width; a 1000x4000 map on a 1080x1920 surface gives factor
        // 1.08 and a rect 4320 high.
        float factor = ((float) GraphicsScale.surfaceWidth) / BACKGROUND.getWidth();
        BACKGROUND_DST_RECT.set(0, 0, GraphicsScale.surfaceWidth, (int) (BACKGROUND.getHeight() * factor));
        for (int i = 0; i < mNumberOfLevels; i++) {
            mWorldLevelButtonsPosX[i] = mLogicLevelPosX[i] * GraphicsScale.scaleLevelButtonPos;
            mWorldLevelButtonsPosY[i] = mLogicLevelPosY[i] * GraphicsScale.scaleLevelButtonPos;
        }
        // In that example the scroll limit is 4320 - 1920 = 2400.
        mScrollMax = BACKGROUND_DST_RECT.bottom - GraphicsScale.surfaceHeight;
        // The scroll position is recomputed and re-clamped against the new limit.
        setupScrollPosition();
        // Buttons rescale their shared static data once per scale change.
        WorldLevelButton.onGraphicsScaleChanged();
    }
}
