package dev.garlaza.topshelf;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Crashlytics reporting switch (disabling also deletes unsent reports) and a test crash.
 */
public final class TsCrash {
    public static void setEnabled(boolean enabled) {
        try {
            FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
            c.setCrashlyticsCollectionEnabled(enabled);
            if (!enabled) c.deleteUnsentReports();
        } catch (Throwable t) { /* Crashlytics unavailable */ }
    }

    public static void testCrash() {
        new Handler(Looper.getMainLooper()).post(() -> {
            throw new RuntimeException("Top Shelf test crash (Java, development build)");
        });
    }
}
