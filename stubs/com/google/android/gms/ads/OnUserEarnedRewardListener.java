/*
 * Stand-in for Google Mobile Ads (an ad service: it needs Google's ad servers and the game's own
 * ad app id, so it is not rebuilt here). Told when the user earns the reward of a rewarded ad.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
