/*
 * Stand-in for Google Mobile Ads (an ad service: it needs Google's ad servers and the game's own
 * ad app id, so it is not rebuilt here). Told whether a rewarded ad loaded.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd ad) {}

    public void onAdFailedToLoad(LoadAdError error) {}
}
