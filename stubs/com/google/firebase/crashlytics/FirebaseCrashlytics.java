/*
 * Stand-in for Firebase Crashlytics (a Google service that needs the game's own Firebase project):
 * the collection switch and the reports kept on the device. With no server to send to, a recorded
 * report stays unsent until it is deleted.
 */
package com.google.firebase.crashlytics;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collection = true;
    private final List<Throwable> unsent = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() { return INSTANCE; }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) { collection = enabled; }

    public synchronized boolean isCrashlyticsCollectionEnabled() { return collection; }

    public synchronized void recordException(Throwable t) { unsent.add(t); }

    public synchronized Task<Boolean> checkForUnsentReports() { return Tasks.forResult(!unsent.isEmpty()); }

    public synchronized void deleteUnsentReports() { unsent.clear(); }
}
