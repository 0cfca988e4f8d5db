/*
 * Robolectric tests of when GlobalAdHandler shows an interstitial and when it recommends removing
 * ads. Setup builds fresh singletons, initializes the audio mixer before the ad handler, and idles
 * the main looper so the stub ads' posted loads complete. lastShownSecondsAgo rewrites the
 * handler's private last-shown time, and show() idles the looper after each request so the stub's
 * opened and closed callbacks reach the listener, which counts finished interstitials.
 */
package com.zentelin.kunocombo.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.zentelin.kunocombo.GameTest;
import com.zentelin.kunocombo.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalAdHandlerTest {
    private GlobalAdHandler mAds;
    private int mInterstitialsFinished;

    private final GlobalAdHandler.AdFinishedListener mListener = new GlobalAdHandler.AdFinishedListener() {
        @Override
        public void onRewardedAdFinished(RewardItem reward) {
        }

        @Override
        public void onInterstitialAdFinished() {
            mInterstitialsFinished++;
        }
    };

    @Before
    public void newProcessWithLoadedAds() {
        GameTest.forgetSingletons();
        AudioMixer.getInstance().initialize(RuntimeEnvironment.getApplication());
        mAds = GlobalAdHandler.getInstance();
        mAds.initialize(Robolectric.buildActivity(MainActivity.class).get());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void lastShownSecondsAgo(int seconds) {
        // The long factor keeps the product a long before it is subtracted from the millisecond
        // clock.
        GameTest.setField(GlobalAdHandler.class, mAds, "mInterstitialAdTimestamp", System.currentTimeMillis() - seconds * 1000L);
    }

    private boolean show() {
        boolean shown = mAds.showInterstitialVideo(mListener);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    @Test
    public void anInterstitialIsDueByTimeAndFinishedLevelsButNeverWithAdsRemoved() {
        for (int level = 0; level < 5; level++)
            mAds.levelFinished();
        lastShownSecondsAgo(80);
        // Five finished levels but only 80 s since the last show: not due; at 100 s it is.
        assertFalse(show());

        lastShownSecondsAgo(100);
        assertTrue(show());
        assertEquals(1, mInterstitialsFinished);

        // Shown: the time starts anew and three finished levels are used up.
        lastShownSecondsAgo(100);
        assertFalse(show());
        mAds.levelFinished();
        // Two levels were left after the show, so one more gives the three needed at 100 s.
        assertTrue(show());

        lastShownSecondsAgo(250);
        // At 250 s time alone is enough, with no level finished since the last show.
        assertTrue(show());

        lastShownSecondsAgo(250);
        GlobalOptions.getInstance().setAdsRemoved(true);
        // Removing ads blocks the interstitial even when it is due; the count stays at the three
        // earlier shows.
        assertFalse(show());
        assertEquals(3, mInterstitialsFinished);
    }

    @Test
    public void removingAdsIsOfferedOncePerFiveInterstitials() {
        assertFalse(mAds.isRemoveAdsDialogRecommended());
        for (int shown = 0; shown < 2; shown++) {
            lastShownSecondsAgo(250);
            assertTrue(show());
        }
        // The first offer comes after two interstitials, and asking again right away gives false,
        // so each offer is made once.
        assertTrue(mAds.isRemoveAdsDialogRecommended());
        assertFalse(mAds.isRemoveAdsDialogRecommended());
        for (int shown = 0; shown < 4; shown++) {
            lastShownSecondsAgo(250);
            assertTrue(show());
        }
        assertFalse(mAds.isRemoveAdsDialogRecommended());
        lastShownSecondsAgo(250);
        assertTrue(show());
        // Four more shows are not enough; the fifth after the offer brings the next one.
        assertTrue(mAds.isRemoveAdsDialogRecommended());
    }
}
