/*
 * Stand-in for Google's User Messaging Platform (the consent service of the ad service; not served,
 * not rebuilt here). The parameters of a consent update, with nothing set on them.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() { return new ConsentRequestParameters(); }
    }
}
