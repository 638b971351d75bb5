/*
 * Stand-in for Google's User Messaging Platform (the consent service of the ad service; not served,
 * not rebuilt here). The consent form's dismissal listener.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
