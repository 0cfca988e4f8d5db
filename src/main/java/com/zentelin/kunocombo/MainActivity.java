/*
 * Runs the game's four screens in one activity. Each state index maps to a logic object that owns
 * an inflated layout, and changeState deactivates the current one, swaps in the next one's layout
 * and then works out whether it should be active. A screen counts as active only while the
 * activity is both resumed and window-focused: the lifecycle and focus callbacks each update one
 * flag and pass the combined value to the current logic. Back-key presses go to that logic, and
 * the shared ad, audio, purchase and bitmap holders are resumed, paused or released along with the
 * lifecycle.
 */
package com.zentelin.kunocombo;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zentelin.kunocombo.game.GlobalGameState;
import com.zentelin.kunocombo.game.level.Block;
import com.zentelin.kunocombo.global.AudioMixer;
import com.zentelin.kunocombo.global.GlobalAdHandler;
import com.zentelin.kunocombo.global.GlobalPurchaseHandler;
import com.zentelin.kunocombo.surface.LevelSurface;
import com.zentelin.kunocombo.surface.WorldSurface;

public class MainActivity extends Activity {

	/**
	 * Sizes the logic array, which the state constants below index, so any new state needs a
	 * constant below this count.
	 */
	private static final byte NUMBER_OF_STATES = 4;
	static final byte STATE_LOAD = 0;
	static final byte STATE_MENU = 1;
	static final byte STATE_WORLD = 2;
	static final byte STATE_LEVEL = 3;

	public static final String BASE_64_ENCODED_PUBLIC_LICENSE_KEY_PART_A = "MIIBIjANNvemzobH2o1JZEAWJVKNWU3RDMBVJcXNDVFLc9ffqgt3xjxwqa0W5/NpD7mEFOISRYYPq63UfcT8xEvlH/A+s5j7VwNtdqmh1RiVQ4mxAorNrifO0FS+qN+QA+hxTRh+1GqzSBqTfd0b6JC7Quq574pf";

	/**
	 * Index of the current screen's logic; it starts at the default 0, which is STATE_LOAD.
	 */
	private byte mState;
	private MainActivityLogic[] mMainActivityLogics;

	/**
	 * The current logic is active only when both this flag and mFocused are true.
	 */
	private boolean mResumed;
	private boolean mFocused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set various window flags to make the activity better for game.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// requestWindowFeature must run before any setContentView call; content is first set by
		// changeState at the end of onCreate, so this order holds.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Hide native buttons bar.
		hideSystemUI();

		// The decor root serves only as the parent that resolves the inflated layouts' params;
		// with attachToRoot false, nothing is added to it here.
		ViewGroup contentView = (ViewGroup) getWindow().getDecorView()
				.getRootView();
		ViewGroup loadScreen = (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_main_loading, contentView, false);
		ViewGroup menuScreen = (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_main_menu, contentView, false);
		ViewGroup worldScreen = (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_main_world, contentView, false);
		ViewGroup levelScreen = (ViewGroup) getLayoutInflater().inflate(
				R.layout.activity_main_level, contentView, false);

		mMainActivityLogics = new MainActivityLogic[NUMBER_OF_STATES];
		mMainActivityLogics[STATE_LOAD] = new MainActivityLogicLoad(this,
				loadScreen);
		mMainActivityLogics[STATE_MENU] = new MainActivityLogicMenu(this,
				menuScreen);
		mMainActivityLogics[STATE_WORLD] = new MainActivityLogicWorld(this,
				worldScreen);
		mMainActivityLogics[STATE_LEVEL] = new MainActivityLogicLevel(this,
				levelScreen);

		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mResumed = false;
		mFocused = false;
		// mState still holds 0 here, so changeState first deactivates the load logic and then
		// binds that same logic.
		changeState(STATE_LOAD);
	}

	@Override
	protected void onResume() {
		mResumed = true;
		updateMainActivityLogicActiveState();

		GlobalAdHandler.getInstance().onResume(this);
		AudioMixer.getInstance().playMusic();
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Game data is saved before the current logic is marked inactive.
		GlobalGameState.getInstance().saveData(this);
		mResumed = false;
		updateMainActivityLogicActiveState();

		GlobalAdHandler.getInstance().onPause(this);
		AudioMixer.getInstance().pauseMusic();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		GlobalAdHandler.getInstance().onDestroy(this);
		GlobalPurchaseHandler.getInstance().destroy();
		AudioMixer.getInstance().release();
		WorldSurface.releaseBackgroundImage();
		LevelSurface.releaseBackgroundImage();
		Block.releaseBitmaps();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Activity might lose and regain focus when system UI bars come
		// temporarily up so clearing the focuses could cause a few unnecessary
		// function calls, but one should assume that won't happen too often.
		if (hasFocus)
			hideSystemUI();
		mFocused = hasFocus;
		updateMainActivityLogicActiveState();
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Prevent default back behavior and let current logic choose what
			// to do.
			mMainActivityLogics[mState].onBackKeyPressed();
			// Returning true consumes the event, so the default handling never finishes the
			// activity.
			return true;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void hideSystemUI() {
		final int flags;
		// IMMERSIVE_STICKY exists only from KitKat on, so older versions get the same flags
		// without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN
					// Bits for having the system UI hide again after
					// temporarily showing up.
					| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		getWindow().getDecorView().setSystemUiVisibility(flags);
	}

	/**
	 * Gives package classes the level logic whatever the current state is.
	 */
	MainActivityLogic getMainActivityLogicLevel() {
		return mMainActivityLogics[STATE_LEVEL];
	}

	private void updateMainActivityLogicActiveState() {
		// For example, a resumed activity that has lost focus to a system dialog yields false.
		mMainActivityLogics[mState].setActiveState(mResumed && mFocused);
	}

	void changeState(byte state) {
		// Deactivating before switching stops the outgoing logic from staying active alongside the
		// new one.
		mMainActivityLogics[mState].setActiveState(false);
		mState = state;
		mMainActivityLogics[mState].bindToActivity();
		updateMainActivityLogicActiveState();
	}
}
