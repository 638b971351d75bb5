/*
 * Stand-in for Google's User Messaging Platform (the consent service of the ad service; not served,
 * not rebuilt here). The consent state of this device, kept while the app runs: the first update
 * finds consent required, the consent form obtains it, and once obtained the privacy options are
 * required. Answers come on the main thread, after the call returns.
 */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface PrivacyOptionsRequirementStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int status = ConsentStatus.UNKNOWN;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        MAIN.post(() -> {
            synchronized (this) {
                if (status == ConsentStatus.UNKNOWN) status = ConsentStatus.REQUIRED;
            }
            onSuccess.onConsentInfoUpdateSuccess();
        });
    }

    public synchronized int getConsentStatus() { return status; }

    public synchronized boolean canRequestAds() {
        return status == ConsentStatus.OBTAINED || status == ConsentStatus.NOT_REQUIRED;
    }

    public synchronized int getPrivacyOptionsRequirementStatus() {
        return status == ConsentStatus.OBTAINED ? PrivacyOptionsRequirementStatus.REQUIRED
                : status == ConsentStatus.UNKNOWN ? PrivacyOptionsRequirementStatus.UNKNOWN
                : PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }

    /** The consent form: the user gives consent where it is required. */
    synchronized void formAnswered() {
        if (status == ConsentStatus.REQUIRED) status = ConsentStatus.OBTAINED;
    }
}
