package com.zentelin.kunocombo.global;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zentelin.kunocombo.MainActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GlobalAdHandler
{
	private static final String LOG_TAG = "GlobalAdHandler";

	private static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
	private static final String ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	private static final String ADMOB_REWARDED_VIDEO_ID = "YOUR_ADMOB_REWARDED_VIDEO_ID";

	// rules for interstitial ads:
	// - minimum time between ads
	// - if each level for min x seconds new ad after y levels
	// - never interstitial ads directly from the beginning
	// - mute music during ad is playing

	private static final int INTERSTITIAL_TIME_MIN = 90000;
	private static final int INTERSTITIAL_TIME_MAX = 240000;
	private static final int INTERSTITIAL_AT_EACH_LEVEL = 3;

	// if retrying to load video, try every x seconds
	private static final int RETRY_LOAD_TIME = 30_000;

	// activity to show ad with
	private MainActivity mMainActivity;

	// singleton instance of this class
	private static GlobalAdHandler INSTANCE = null;

	// listener that is called after ad has been displayed
	public interface AdFinishedListener
	{
		void onRewardedAdFinished(RewardItem reward);
		void onInterstitialAdFinished();
	}

	// listens to events of the rewarded ad
	private final RewardedVideoAdListener mRewardedVideoAdListener = new RewardedVideoAdListener()
	{
		@Override
		public void onRewardedVideoAdLoaded() { Log.d(LOG_TAG, "RewardedAd has been loaded."); }

		@Override
		public void onRewardedVideoAdOpened()
		{
			Log.d(LOG_TAG, "RewardedAd video has been opened.");
			AudioMixer.getInstance().pauseMusic();
		}

		@Override
		public void onRewardedVideoStarted() { Log.d(LOG_TAG, "RewardedAd video has been started."); }

		@Override
		public void onRewardedVideoAdClosed()
		{
			Log.d(LOG_TAG, String.format(Locale.getDefault(),"RewardedAd has been closed. Ad ready to play = %b",
										 isRewardedVideoAvailable()));

			AudioMixer.getInstance().playMusic();
			// Reload right away so the next call to isRewardedVideoAvailable can succeed.
			loadRewardedVideo();
			// The reward is cleared once read, so a video closed without onRewarded reports null
			// rather than an older reward.
			mCurrentAdFinishedListener.onRewardedAdFinished(consumeCurrentRewardItem());
		}

		@Override
		public void onRewarded(RewardItem rewardItem)
		{
			Log.d(LOG_TAG, String.format(Locale.getDefault(), "Reward received: %d %s",
					rewardItem.getAmount(), rewardItem.getType()));

			mCurrentRewardItem = rewardItem;
			successfulDisplayedAd();
		}

		@Override
		public void onRewardedVideoAdLeftApplication() { Log.d(LOG_TAG, "Application left through RewardedAd."); }

		@Override
		public void onRewardedVideoAdFailedToLoad(int errorCode)
		{
			Log.d(LOG_TAG, String.format("RewardedAd could not been loaded. ErrorCode = %d", errorCode));

			// Retries every 30 s for as long as loading fails. The Timer fires on its own thread,
			// so the load is posted back to the UI thread.
			final Timer retryTimer = new Timer();
			retryTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					retryTimer.cancel();
					mMainActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							loadRewardedVideo();
						}
					});
				}
			}, RETRY_LOAD_TIME);
		}

		@Override
		public void onRewardedVideoCompleted()
		{
			Log.d(LOG_TAG, "RewardedAd video has been completed.");
		}
	};

	private final AdListener mInterstitialAdListener = new AdListener()
	{
		@Override
		public void onAdOpened()
		{
			super.onAdOpened();
			Log.d(LOG_TAG, "InterstitialAd has been opened.");
			AudioMixer.getInstance().pauseMusic();
		}

		@Override
		public void onAdClosed()
		{
			super.onAdClosed();
			Log.d(LOG_TAG, "InterstitialAd has been closed.");
			AudioMixer.getInstance().playMusic();
			loadInterstitialVideo();
			successfulDisplayedAd();
			if(mCurrentAdFinishedListener != null)
				mCurrentAdFinishedListener.onInterstitialAdFinished();
		}

		@Override
		public void onAdFailedToLoad(int errorCode)
		{
			super.onAdFailedToLoad(errorCode);
			Log.d(LOG_TAG, String.format("InterstitialAd could not been loaded. ErrorCode = %d", errorCode));

			final Timer retryTimer = new Timer();
			retryTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					retryTimer.cancel();
					mMainActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							loadInterstitialVideo();
						}
					});
				}
			}, RETRY_LOAD_TIME);
		}
	};

	// listener that is called after ad has been displayed
	private AdFinishedListener mCurrentAdFinishedListener;

	// reward item from last reward video
	private RewardItem mCurrentRewardItem;

	// register for rewarded videos
	private RewardedVideoAd mRewardedVideoAd;

	// register for interstitial videos
	private InterstitialAd mInterstitialAd;

	// time of last displayed interstitial ad
	private long mInterstitialAdTimestamp;

	// number of displayed interstitial ads
	private int mInterstitialAdsCounter;

	// number of level finished since last displayed interstitial ad
	private int mInterstitialAdLevelCounter;

	private GlobalAdHandler()
	{
		// Starting the timer at creation means no interstitial can appear during the first 90 s
		// after launch.
		mInterstitialAdTimestamp = System.currentTimeMillis();
		// Starts at 3, so the remove-ads dialog is first recommended after two shown interstitials
		// (3 -> 5).
		mInterstitialAdsCounter = 3;
	}

	/**
	 * Lazily created. All callers share the same timer and counters.
	 */
	public static GlobalAdHandler getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new GlobalAdHandler();

		return INSTANCE;
	}

	public void initialize(MainActivity mainActivity)
	{
		mMainActivity = mainActivity;

		// Must run before any load or show. Until then mRewardedVideoAd is null, and only the
		// availability and lifecycle methods check for that.
		MobileAds.initialize(mMainActivity, ADMOB_APP_ID);

		// init rewarded video
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mMainActivity);
		mRewardedVideoAd.setRewardedVideoAdListener(mRewardedVideoAdListener);
		loadRewardedVideo();

		// init interstitial video
		mInterstitialAd = new InterstitialAd(mMainActivity);
		mInterstitialAd.setAdUnitId(ADMOB_INTERSTITIAL_ID);
		mInterstitialAd.setAdListener(mInterstitialAdListener);
		loadInterstitialVideo();
	}

	private void loadRewardedVideo()
	{
		mRewardedVideoAd.loadAd(ADMOB_REWARDED_VIDEO_ID,
								new AdRequest.Builder().build());
	}

	public boolean isRewardedVideoAvailable()
	{
		// check if admob is initialized
		if(mRewardedVideoAd == null)
			return false;

		return mRewardedVideoAd.isLoaded();
	}

	public void showRewardedVideo(AdFinishedListener adFinishedListener)
	{
		// Replaced on every call. It must be set before show() because the close callback uses it.
		mCurrentAdFinishedListener = adFinishedListener;
		try
		{
			mRewardedVideoAd.show();
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, e.getLocalizedMessage());
			// If show() throws, the caller still gets its callback, with a null reward.
			mCurrentAdFinishedListener.onRewardedAdFinished(null);
		}
	}

	private RewardItem consumeCurrentRewardItem()
	{
		RewardItem item = mCurrentRewardItem;
		mCurrentRewardItem = null;
		return item;
	}

	/**
	 * These lifecycle calls do nothing before initialize.
	 */
	public void onResume(Context context)
	{
		if(mRewardedVideoAd != null)
			mRewardedVideoAd.resume(context);
	}

	public void onPause(Context context)
	{
		if(mRewardedVideoAd != null)
			mRewardedVideoAd.pause(context);
	}

	public void onDestroy(Context context)
	{
		if(mRewardedVideoAd != null)
			mRewardedVideoAd.destroy(context);
	}

	private void loadInterstitialVideo()
	{
		// if ads are removed dont load video
		if(GlobalOptions.getInstance().isAdsRemoved())
			return;

		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	private void successfulDisplayedAd()
	{
		// reduce level counter, but never below zero
		mInterstitialAdLevelCounter -= INTERSTITIAL_AT_EACH_LEVEL;
		if(mInterstitialAdLevelCounter < 0)
			mInterstitialAdLevelCounter = 0;

		// reset interstitial ad timestamp
		mInterstitialAdTimestamp = System.currentTimeMillis();
	}

	public void levelFinished()
	{
		mInterstitialAdLevelCounter++;
	}

	///
	/// \brief showInterstitialVideo shows an interstitial ad if one is due and returns true if it was shown
	///
	public boolean showInterstitialVideo(AdFinishedListener adFinishedListener)
	{
		long timestamp = System.currentTimeMillis();

		// Example with the last ad at t = 0: before 90 s never show; from 90 s to 240 s show only
		// once at least 3 levels were finished; from 240 s on the level count no longer matters.
		if(timestamp < mInterstitialAdTimestamp + INTERSTITIAL_TIME_MIN)
			return false;

		if(timestamp < mInterstitialAdTimestamp + INTERSTITIAL_TIME_MAX
			&& mInterstitialAdLevelCounter < INTERSTITIAL_AT_EACH_LEVEL)
			return false;

		// display interstitial ad if it is loaded and if ads are not removed
		if(	!mInterstitialAd.isLoaded()
			|| GlobalOptions.getInstance().isAdsRemoved())
			return false;

		// Set before show() because the close callback uses it.
		mCurrentAdFinishedListener = adFinishedListener;
		mInterstitialAd.show();

		// Counted when shown, not when closed.
		mInterstitialAdsCounter++;

		return true;
	}

	///
	/// \brief isRemoveAdsDialogRecommended
	/// This method returns true if a dialog (which offers to remove ads)
	/// should be presented to user.
	/// This method should only be called after onInterstitialAdFinished()
	/// has been called
	/// \return
	///
	public boolean isRemoveAdsDialogRecommended()
	{
		// Once true, the counter resets, so the next recommendation needs 5 more interstitials.
		if(mInterstitialAdsCounter >= 5)
		{
			// reset counter
			mInterstitialAdsCounter = 0;

			return true;
		}

		return false;
	}
}
