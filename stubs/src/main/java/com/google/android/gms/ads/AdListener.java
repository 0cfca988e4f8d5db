// Stand-in for the ad service's SDK, which is not rebuilt here: the interstitial's callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
