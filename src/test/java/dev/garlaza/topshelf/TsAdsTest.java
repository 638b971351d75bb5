/*
 * Exercises the rewarded-ad bridge in order: consent, load, reuse of a held ad, show and reward.
 * Replies come back as "Ads <callback> <event>␟…" lines that Sent catches. Before each test a
 * Unity activity is built and TsAds.drop is called, so no held ad or pending load carries over
 * from an earlier test.
 */
package dev.garlaza.topshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TsAdsTest {
    @Rule public final Sent sent = new Sent();

    @Before public void start() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        TsAds.drop();
    }

    /**
     * Idles the main looper once and counts the matching lines without waiting, so it can also
     * prove that a line was never sent.
     */
    private long count(String prefix) {
        shadowOf(Looper.getMainLooper()).idle();
        return sent.lines().stream().filter(l -> l.startsWith(prefix)).count();
    }

    @Test public void consentThenLoadThenShowEarnsTheReward() {
        TsAds.start("Ads", "OnConsent");
        sent.await("Ads OnConsent consent␟1␟obtained␟␟");
        sent.await("Ads OnConsent ready␟");
        assertTrue(TsAds.privacyOptionsRequired());

        TsAds.load("unit-1", "Ads", "OnAd");
        // The "requested" line carries the consent state that the load ran under.
        assertEquals("Ads OnAd requested␟obtained", sent.await("Ads OnAd requested"));
        assertTrue(sent.await("Ads OnAd loaded␟").matches("Ads OnAd loaded␟\\d+"));
        assertTrue(TsAds.ready());

        TsAds.show("user-1", "nonce-1", "Ads", "OnShow");
        sent.await("Ads OnShow shown␟");
        sent.await("Ads OnShow earned␟");
        // After the reward, the shown ad is used up and nothing is held.
        assertFalse(TsAds.ready());
    }

    @Test public void aHeldAdIsReusedUntilItIsStale() {
        TsAds.load("unit-1", "Ads", "OnAd");
        sent.await("Ads OnAd loaded␟");
        TsAds.load("unit-1", "Ads", "OnAd");
        assertEquals(1, count("Ads OnAd requested"));
        // The second load of a held, fresh ad sends no new request and answers loaded␟-1.
        assertEquals(1, count("Ads OnAd loaded␟-1"));

        // Advancing the looper clock by 56 minutes makes the held ad stale, so the next load
        // requests again; 335 counts the real loaded replies by leaving out the -1 ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(56));
        TsAds.load("unit-1", "Ads", "OnAd");
        assertEquals(2, count("Ads OnAd requested"));
        assertEquals(2, count("Ads OnAd loaded␟") - count("Ads OnAd loaded␟-1"));
    }

    @Test public void aBlankUnitFailsToLoad() {
        TsAds.load(" ", "Ads", "OnAd");
        assertTrue(sent.await("Ads OnAd failed␟").matches(
                "Ads OnAd failed␟1␟com.google.android.gms.ads␟Invalid ad unit id: blank␟\\d+"));
        assertFalse(TsAds.ready());
    }

    @Test public void dropDiscardsThePendingLoadsReply() {
        TsAds.load("unit-1", "Ads", "OnAd");
        // drop comes before the looper has run the load's reply, and that reply is then discarded.
        TsAds.drop();
        assertEquals(0, count("Ads OnAd loaded"));
        assertFalse(TsAds.ready());
    }

    @Test public void showWithNoAdGivesShowfail() {
        TsAds.show("user-1", "nonce-1", "Ads", "OnShow");
        assertEquals("Ads OnShow showfail␟", sent.await("Ads OnShow"));
    }
}
