/*
 * Stand-in for Google Mobile Ads (an ad service: it needs Google's ad servers and the game's own
 * ad app id, so it is not rebuilt here). A rewarded ad: one loads for any non-blank ad unit id and
 * fails with an invalid-request error for a blank one; showing it reports that it showed, earns the
 * reward and is dismissed. Answers come on the main thread, after the call returns.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ServerSideVerificationOptions verification;
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request,
                            RewardedAdLoadCallback callback) {
        MAIN.post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid ad unit id: blank",
                        "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        verification = options;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        MAIN.post(() -> {
            if (callback != null) callback.onAdShowedFullScreenContent();
            listener.onUserEarnedReward(new RewardItem());
            if (callback != null) callback.onAdDismissedFullScreenContent();
        });
    }
}
