/*
 * Stand-in for Google's User Messaging Platform (the consent service of the ad service; not served,
 * not rebuilt here). The consent information of this device, and the forms: the consent form
 * is shown where consent is required and obtains it; the privacy options form is shown and
 * dismissed with the choice kept.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    private static final ConsentInformation INFO = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) { return INFO; }

    public static void loadAndShowConsentFormIfRequired(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation.MAIN.post(() -> {
            INFO.formAnswered();
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(
            Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation.MAIN.post(() -> listener.onConsentFormDismissed(null));
    }
}
