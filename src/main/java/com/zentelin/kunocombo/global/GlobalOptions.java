/*
 * Holds the game's user options (music and effects volume, privacy-policy confirmation and the
 * ads-removed flag) in one lazily created shared instance. Values start at full volume with both
 * flags false. loadData replaces them from a private SharedPreferences file, and saveData writes
 * all four back under the same resource-named keys. The ad handler checks isAdsRemoved before
 * loading or showing interstitials, so setAdsRemoved takes effect at its next check.
 */
package com.zentelin.kunocombo.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentelin.kunocombo.R;

public class GlobalOptions
{
	private static GlobalOptions INSTANCE = null;

	public static final int VOLUME_MAX = 100;

	// volume, at most VOLUME_MAX
	private int mVolumeMusic;
	private int mVolumeEffects;

	private boolean mPrivacyPolicyConfirmed;
	private boolean mAdsRemoved;

	/**
	 * These defaults match the fallbacks in loadData, so options read the same whether or not a
	 * saved file exists yet.
	 */
	private GlobalOptions()
	{
		mVolumeMusic = VOLUME_MAX;
		mVolumeEffects = VOLUME_MAX;

		mPrivacyPolicyConfirmed = false;
		mAdsRemoved = false;
	}

	public static GlobalOptions getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new GlobalOptions();

		return INSTANCE;
	}

	/** GETTER/SETTER **/

	public int getVolumeMusic() { return mVolumeMusic; }
	public void setVolumeMusic(int volume) { mVolumeMusic = volume; }

	public int getVolumeEffects() { return mVolumeEffects; }
	public void setVolumeEffects(int volume) { mVolumeEffects = volume; }

	public boolean isPrivacyPolicyConfirmed() { return mPrivacyPolicyConfirmed; }
	public void setPrivacyPolicyConfirmed(boolean confirmed) { mPrivacyPolicyConfirmed = confirmed; }

	public boolean isAdsRemoved() { return mAdsRemoved; }
	public void setAdsRemoved(boolean adsRemoved) { mAdsRemoved = adsRemoved; }

	/**
	 * Any key missing from the file, as on first launch, falls back to VOLUME_MAX or false.
	 */
	public void loadData(Context appContext)
	{
		SharedPreferences prefs = appContext.getSharedPreferences(appContext.getString(R.string.options_file_id), Context.MODE_PRIVATE);

		mVolumeMusic = prefs.getInt(appContext.getString(R.string.options_key_volume_music), VOLUME_MAX);
		mVolumeEffects = prefs.getInt(appContext.getString(R.string.options_key_volume_effects), VOLUME_MAX);

		mPrivacyPolicyConfirmed = prefs.getBoolean(appContext.getString(R.string.options_key_privacy_policy_confirmed), false);
		mAdsRemoved = prefs.getBoolean(appContext.getString(R.string.options_key_ads_removed), false);
	}

	public void saveData(Context appContext)
	{
		SharedPreferences prefs = appContext.getSharedPreferences(appContext.getString(R.string.options_file_id), Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(appContext.getString(R.string.options_key_volume_music), mVolumeMusic);
		editor.putInt(appContext.getString(R.string.options_key_volume_effects), mVolumeEffects);

		editor.putBoolean(appContext.getString(R.string.options_key_privacy_policy_confirmed), mPrivacyPolicyConfirmed);
		editor.putBoolean(appContext.getString(R.string.options_key_ads_removed), mAdsRemoved);

		// apply updates the preferences in memory at once and writes them to disk in the
		// background, so no result or error reaches the caller.
		editor.apply();
	}
}
