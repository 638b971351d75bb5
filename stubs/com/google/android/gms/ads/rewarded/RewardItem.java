/*
 * Stand-in for Google Mobile Ads (an ad service: it needs Google's ad servers and the game's own
 * ad app id, so it is not rebuilt here). The reward handed to the earned-reward listener.
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {}
