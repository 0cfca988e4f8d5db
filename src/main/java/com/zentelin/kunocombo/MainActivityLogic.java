/*
 * Base for per-screen logic that holds its activity and layout, shows the layout when bound, and
 * records whether it is active.
 */
package com.zentelin.kunocombo;

import android.view.ViewGroup;

abstract class MainActivityLogic {

	final MainActivity mMainActivity;
	final ViewGroup mViewGroup;
	boolean mMainActivityActive;

	MainActivityLogic(MainActivity mainActivity, ViewGroup viewGroup) {
		mMainActivityActive = false;
		mMainActivity = mainActivity;
		mViewGroup = viewGroup;
	}

	abstract void onBackKeyPressed();

	void bindToActivity() {
		mMainActivity.setContentView(mViewGroup);
	}

	void setActiveState(boolean active) {
		mMainActivityActive = active;
	}
}
