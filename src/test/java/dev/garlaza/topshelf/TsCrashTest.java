/*
 * Checks TsCrash's collection switch against Crashlytics, including that turning collection off
 * deletes unsent reports, and that the test crash throws on the main thread with a fixed message.
 */
package dev.garlaza.topshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TsCrashTest {
    @Test public void disablingStopsCollectionAndDeletesUnsentReports() {
        FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
        c.recordException(new IllegalStateException("kept on the device"));
        TsCrash.setEnabled(false);
        assertFalse(c.isCrashlyticsCollectionEnabled());
        // The task result is read straight away: with collection off, the report recorded above is
        // already gone.
        assertFalse(c.checkForUnsentReports().getResult());

        c.recordException(new IllegalStateException("kept on the device"));
        TsCrash.setEnabled(true);
        assertTrue(c.isCrashlyticsCollectionEnabled());
        // The exception recorded while collection was off is kept and counts as unsent once
        // collection is back on.
        assertTrue(c.checkForUnsentReports().getResult());
    }

    @Test public void testCrashThrowsOnTheMainThread() {
        TsCrash.testCrash();
        // testCrash only posts the throw to the main looper, so the exception appears when the
        // looper is idled.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals("Top Shelf test crash (Java, development build)", e.getMessage());
    }
}
