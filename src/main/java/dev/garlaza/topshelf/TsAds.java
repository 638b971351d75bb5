package dev.garlaza.topshelf;

import android.app.Activity;
import android.os.SystemClock;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.player.UnityPlayer;

/**
 * Rewarded ads via Google Mobile Ads, with consent handled through UserMessagingPlatform.
 *
 * Results go home through UnityPlayer.UnitySendMessage as "status␟payload" strings. "ready" means
 * ads can be requested; "loaded␟-1" means an ad was already held and reused.
 */
public final class TsAds {
    private static final String SEP = "\u001F";

    // A held ad older than this is dropped and a new one is loaded.
    private static final long MAX_AGE_MS = 55L * 60L * 1000L;

    private static RewardedAd ad;
    private static long adAt;          // elapsedRealtime the held ad was loaded
    private static boolean loading;
    private static boolean started;
    private static volatile boolean initialized;   // MobileAds reported initialization complete
    private static int loadGen;        // invalidates callbacks of a load started before a drop()

    private TsAds() {}

    private static void send(String go, String fn, String status, String payload) {
        UnityPlayer.UnitySendMessage(go, fn, status + SEP + (payload == null ? "" : payload));
    }

    /** Makes a message safe to embed in the unit-separator-delimited payload. */
    private static String clean(String s) {
        if (s == null) return "";
        s = s.replace(SEP, " ").replace('\n', ' ').replace('\r', ' ').trim();
        return s.length() > 160 ? s.substring(0, 160) : s;
    }

    private static String statusName(ConsentInformation ci) {
        if (ci == null) return "unknown";
        switch (ci.getConsentStatus()) {
            case ConsentInformation.ConsentStatus.OBTAINED:      return "obtained";
            case ConsentInformation.ConsentStatus.REQUIRED:      return "required";
            case ConsentInformation.ConsentStatus.NOT_REQUIRED:  return "not_required";
            default:                                             return "unknown";
        }
    }

    private static ConsentInformation consent;

    /**
     * Runs the consent flow, then reports "consent␟requestOk␟status␟errorCode␟errorMsg", then
     * initializes GMA once consent allows ad requests, then reports "ready␟".
     */
    public static void start(String go, String fn) {
        Activity act = UnityPlayer.currentActivity;
        if (act == null) return;
        act.runOnUiThread(() -> {
            consent = UserMessagingPlatform.getConsentInformation(act);
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            consent.requestConsentInfoUpdate(act, params,
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(act,
                    formError -> afterConsent(act, go, fn, formError)),
                formError -> afterConsent(act, go, fn, formError));
            // Consent from an earlier session may already allow ad requests.
            if (consent.canRequestAds()) {
                afterConsent(act, go, fn, null);
            }
        });
    }

    private static void afterConsent(Activity act, String go, String fn, FormError formError) {
        boolean requestOk = consent != null && consent.canRequestAds();
        send(go, fn, "consent", (requestOk ? "1" : "0") + SEP + statusName(consent) + SEP
            + (formError == null ? "" : String.valueOf(formError.getErrorCode())) + SEP
            + (formError == null ? "" : clean(formError.getMessage())));
        if (!requestOk || started) {
            if (requestOk && initialized) send(go, fn, "ready", "");
            return;
        }
        started = true;
        new Thread(() -> MobileAds.initialize(act,
            (InitializationStatus status) -> { initialized = true; send(go, fn, "ready", ""); })).start();
    }

    /** Whether UMP requires a privacy-options entry point. */
    public static boolean privacyOptionsRequired() {
        Activity act = UnityPlayer.currentActivity;
        if (act == null) return false;
        ConsentInformation ci = consent != null ? consent : UserMessagingPlatform.getConsentInformation(act);
        return ci.getPrivacyOptionsRequirementStatus()
            == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /** Opens UMP's privacy options form to change the on-device choice; form errors are ignored. */
    public static void showPrivacyOptions() {
        Activity act = UnityPlayer.currentActivity;
        if (act == null) return;
        act.runOnUiThread(() ->
            UserMessagingPlatform.showPrivacyOptionsForm(act, formError -> { }));
    }

    /**
     * Reports "requested␟consentStatus", then "loaded␟<ms>" or
     * "failed␟<code>␟<domain>␟<msg>␟<ms>". Reuses a fresh held ad (-1).
     */
    public static void load(String adUnitId, String go, String fn) {
        Activity act = UnityPlayer.currentActivity;
        if (act == null) return;
        act.runOnUiThread(() -> {
            final long t0 = SystemClock.elapsedRealtime();
            if (ad != null) {
                if (t0 - adAt < MAX_AGE_MS) { send(go, fn, "loaded", "-1"); return; }
                ad = null;   // stale: drop it and load a new one
            }
            if (loading) return;   // one in flight: wait for its reply instead
            loading = true;
            final int gen = ++loadGen;
            // Reports the consent status at the time of the request.
            send(go, fn, "requested", statusName(consent));
            RewardedAd.load(act, adUnitId, new AdRequest.Builder().build(),
                    new RewardedAdLoadCallback() {
                @Override public void onAdLoaded(RewardedAd loaded) {
                    if (gen != loadGen) return;
                    loading = false;
                    ad = loaded;
                    adAt = SystemClock.elapsedRealtime();
                    send(go, fn, "loaded", String.valueOf(adAt - t0));
                }
                @Override public void onAdFailedToLoad(LoadAdError err) {
                    if (gen != loadGen) return;
                    loading = false;
                    ad = null;
                    send(go, fn, "failed", err.getCode() + SEP + clean(err.getDomain())
                        + SEP + clean(err.getMessage()) + SEP + (SystemClock.elapsedRealtime() - t0));
                }
            });
        });
    }

    /** Drops the held ad and any pending load. */
    public static void drop() {
        Activity act = UnityPlayer.currentActivity;
        if (act == null) return;
        act.runOnUiThread(() -> { ad = null; loading = false; loadGen++; });
    }

    public static boolean ready() { return ad != null; }

    /**
     * Shows the held ad and releases it: "showfail" (no ad, or it failed to show), otherwise
     * "shown", then "earned" (reward) or "closed" on dismissal.
     */
    public static void show(String userId, String nonce, String go, String fn) {
        Activity act = UnityPlayer.currentActivity;
        if (act == null) return;
        act.runOnUiThread(() -> {
            final RewardedAd a = ad;
            ad = null;
            if (a == null) { send(go, fn, "showfail", ""); return; }
            a.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(userId).setCustomData(nonce).build());
            final boolean[] earned = new boolean[1];
            a.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override public void onAdShowedFullScreenContent() { send(go, fn, "shown", ""); }
                @Override public void onAdDismissedFullScreenContent() {
                    send(go, fn, earned[0] ? "earned" : "closed", "");
                }
                @Override public void onAdFailedToShowFullScreenContent(AdError err) {
                    send(go, fn, "showfail", err.getCode() + SEP + clean(err.getDomain())
                        + SEP + clean(err.getMessage()));
                }
            });
            a.show(act, (RewardItem reward) -> earned[0] = true);
        });
    }
}
