/*
 * Stand-in for Google Mobile Ads (an ad service: it needs Google's ad servers and the game's own
 * ad app id, so it is not rebuilt here). The status handed to the initialization listener.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {}
