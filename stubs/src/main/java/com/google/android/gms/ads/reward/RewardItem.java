// Stand-in for the ad service's SDK, which is not rebuilt here: the reward of a watched video.
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
