/*
 * Stand-in for Google Mobile Ads (an ad service: it needs Google's ad servers and the game's own
 * ad app id, so it is not rebuilt here). An ad request, with nothing set on it.
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
