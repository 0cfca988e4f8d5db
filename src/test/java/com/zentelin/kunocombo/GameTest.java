package com.zentelin.kunocombo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.StoryDialogLine;
import com.zentelin.kunocombo.game.level.ComboWinCondition;
import com.zentelin.kunocombo.game.level.LevelLogic;
import com.zentelin.kunocombo.game.level.LevelMatrix;
import com.zentelin.kunocombo.game.world.WorldLogic;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GlobalAdHandler;
import com.zentelin.kunocombo.global.GlobalOptions;
import com.zentelin.kunocombo.global.GlobalPurchaseHandler;
import com.zentelin.kunocombo.global.GraphicsScale;
import com.zentelin.kunocombo.surface.WorldSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the game the way Android does and drives it the way a player does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void newProcess() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        forgetSingletons();
    }

    /** What a new process of the game starts without: the singletons and the story's state. */
    public static void forgetSingletons() {
        for (Class<?> singleton : new Class<?>[] {GlobalGameState.class, GlobalOptions.class, AudioMixer.class,
                GlobalAdHandler.class, GlobalPurchaseHandler.class})
            setField(singleton, null, "INSTANCE", null);
        ((Map<?, ?>) getField(StoryDialogLine.class, null, "DIALOGS")).clear();
    }

    @After
    public void closeGame() {
        if (controller != null && !activity.isDestroyed())
            controller.pause().stop().destroy();
    }

    /** Creates, starts and resumes the activity and gives its window the focus. */
    void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
    }

    /** Launches and waits out the loading screen. */
    void launchToMenu() {
        launch();
        waitFor(() -> activity.findViewById(R.id.menu_button_start) != null);
    }

    /** The game closes and its process ends. */
    void quitGame() {
        controller.pause().stop().destroy();
        forgetSingletons();
    }

    /** A later start of the game, in a new process. */
    void restartToMenu() {
        quitGame();
        launchToMenu();
    }

    public static SharedPreferences prefs(int fileId) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getString(fileId), Context.MODE_PRIVATE);
    }

    public static String key(int keyId) {
        return RuntimeEnvironment.getApplication().getString(keyId);
    }

    /** A game saved at this level with these crystals and story progress, its privacy policy confirmed. */
    static void savedGame(int level, int crystals, int storyProgress) {
        prefs(R.string.saved_game_file_id).edit()
                .putInt(key(R.string.saved_game_key_active_level), level)
                .putInt(key(R.string.saved_game_key_crystals), crystals)
                .putInt(key(R.string.saved_game_key_story_progress), storyProgress)
                .commit();
        prefs(R.string.options_file_id).edit()
                .putBoolean(key(R.string.options_key_privacy_policy_confirmed), true).commit();
    }

    public static Object getField(Class<?> type, Object object, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Class<?> type, Object object, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(object, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static boolean soundPlayed(int rawId) {
        return shadowOf((SoundPool) getField(AudioMixer.class, AudioMixer.getInstance(), "mSoundPool")).wasResourcePlayed(rawId);
    }

    static void forgetSounds() {
        shadowOf((SoundPool) getField(AudioMixer.class, AudioMixer.getInstance(), "mSoundPool")).clearPlayed();
    }

    static MediaPlayer music() {
        return (MediaPlayer) getField(AudioMixer.class, AudioMixer.getInstance(), "mMusicPlayer");
    }

    static int musicId() {
        return (int) getField(AudioMixer.class, AudioMixer.getInstance(), "mLoadedMusicID");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what timers and threads post, in real time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the game never got there");
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    boolean shown(int id) {
        View view = view(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    void tap(int id) {
        view(id).performClick();
        idle();
    }

    void back() {
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Fires the callbacks that Android fires once a shown surface view has its surface. */
    void surfaceReady(int surfaceId) {
        SurfaceView surface = view(surfaceId);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    LevelLogic levelLogic() {
        return (LevelLogic) ((MainActivityLogicWithSurface) activity.getMainActivityLogicLevel()).mLogic;
    }

    /** Drags on the level's grid from one cell to another, as a finger does. */
    void drag(int fromColumn, int fromRow, int toColumn, int toRow) {
        int size = (byte) getField(LevelMatrix.class, levelLogic().getLevelMatrix(), "mMatrixSize");
        float step = GraphicsScale.scale * (size == 4 ? 45 : size == 5 ? 36 : 30);
        float left = GraphicsScale.letterBoxOffsetX + GraphicsScale.scale * 10 + step / 2;
        float top = GraphicsScale.letterBoxOffsetY + GraphicsScale.scale * 70 + step / 2;
        View surface = view(R.id.level_surface);
        touch(surface, MotionEvent.ACTION_DOWN, left + fromColumn * step, top + fromRow * step);
        touch(surface, MotionEvent.ACTION_MOVE, left + toColumn * step, top + toRow * step);
        touch(surface, MotionEvent.ACTION_UP, left + toColumn * step, top + toRow * step);
    }

    /** Counts every wanted combo as made, then makes a move: the level checks its end and is won. */
    void winLevel() {
        for (ComboWinCondition condition : levelLogic().getLevelMatrix().getWinConditions())
            while (!condition.isFulfilled())
                condition.increaseCounter();
        drag(0, 0, 1, 0);
        waitFor(() -> shown(R.id.level_won_dialog));
    }

    /** From the menu to the world map, its surface shown. */
    void enterWorld() {
        tap(R.id.menu_button_start);
        surfaceReady(R.id.world_surface);
    }

    /** Taps the button of a level of the shown world part, where the surface draws it. */
    void tapLevel(int level) {
        int part = GlobalGameState.getInstance().getActivePartOfWorld();
        int i = level - WorldLogic.FIRST_LEVEL_INDEX[part];
        int scroll = (int) getField(WorldSurface.class, view(R.id.world_surface), "mScrollPosition");
        float x = WorldLogic.LOGIC_LEVEL_POS_X[part][i] * GraphicsScale.scaleLevelButtonPos + 4;
        float y = WorldLogic.LOGIC_LEVEL_POS_Y[part][i] * GraphicsScale.scaleLevelButtonPos - scroll + 4;
        touch(view(R.id.world_surface), MotionEvent.ACTION_DOWN, x, y);
        touch(view(R.id.world_surface), MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** From the menu into a level of the world map, its surface shown. */
    void playLevel(int level) {
        enterWorld();
        tapLevel(level);
        tap(R.id.world_start_level_dialog_button_start);
        surfaceReady(R.id.level_surface);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Plays a level on moves until it is lost: this move is the last one. */
    void loseByMoves() {
        setField(LevelLogic.class, levelLogic(), "mMoves", 1);
        drag(0, 1, 0, 2);
        waitFor(() -> shown(R.id.level_lost_dialog));
    }
}
