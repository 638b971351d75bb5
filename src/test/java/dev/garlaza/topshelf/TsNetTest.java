/*
 * Checks the Wi-Fi lock helper and the power, display and frame-interval readings. While the lock
 * is held, TsNet samples the connection; summary joins fields with "|" in the order shown by the
 * asserts: lock mode, a flag, lowest RSSI, median RSSI, frequency, sample count, median link
 * speed, and why no sample came. The second test resets TsNet's counters and calls sample
 * directly, so the numbers are exact and no background timing is involved.
 */
package dev.garlaza.topshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TsNetTest {
    private Activity game;
    private WifiManager wifi;

    @Before public void start() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        wifi = game.getApplicationContext().getSystemService(WifiManager.class);
    }

    /**
     * Installs a fresh connection reading with a fixed 5180 MHz frequency, so only RSSI and link
     * speed vary between samples.
     */
    private void signal(int rssi, int mbps) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setLinkSpeed(mbps);
        shadowOf(info).setFrequency(5180);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @Test public void aHeldLockIsSampledAndSummarizedWithThePowerAndDisplayReadings()
            throws InterruptedException {
        signal(-58, 433);
        assertEquals("low_latency", TsNet.acquire());
        assertTrue(TsNet.held());
        // "|0|0|" shows that no sample has been taken yet; this waits up to two seconds for the
        // first one.
        for (int i = 0; i < 200 && TsNet.summary().contains("|0|0|"); i++) Thread.sleep(10);
        TsNet.release();
        assertFalse(TsNet.held());
        assertEquals("low_latency|1|-58|-58|5180|1|433|", TsNet.summary());

        shadowOf(game.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        assertEquals(1, TsNet.powerSave());
        assertEquals(60f, TsNet.displayHz(), 0.01f);
        assertEquals(60f, TsNet.displayModeHz(), 0.01f);
        assertEquals(-1, TsNet.gameMode());   // the host has no game service
        TsNet.vsyncSample();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The frame interval should match Robolectric's choreographer frame delay, converted to
        // milliseconds.
        assertEquals(ShadowChoreographer.getFrameDelay().toNanos() / 1e6f, TsNet.vsyncMs(), 0.01f);
    }

    @Test public void summaryGivesTheMinimumAndMedianOrWhyNoSampleCame() {
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        // The counters are static, so they are reset under the class lock that TsNet uses, to keep
        // earlier samples out of the result.
        synchronized (TsNet.class) { TsNet.n = 0; TsNet.nl = 0; TsNet.misses = 0; TsNet.why = "no_sample"; }
        signal(-127, 0);
        TsNet.sample(wifi, cm);
        // RSSI -127 with link speed 0 counts as a miss rather than a sample: count 0 and the
        // reason no_wifi_x1, meaning one miss.
        assertTrue(TsNet.summary(), TsNet.summary().endsWith("|1|0|0|0|0|0|no_wifi_x1"));
        for (int rssi : new int[] {-70, -55, -62, -60}) {
            signal(rssi, 100 - rssi);
            TsNet.sample(wifi, cm);
        }
        // RSSI -70, -55, -62, -60 with speeds 170, 155, 162, 160: the minimum is -70, and the
        // median is the lower middle of the sorted values, -62 and 160.
        assertTrue(TsNet.summary(), TsNet.summary().endsWith("|1|-70|-62|5180|4|160|"));
    }
}
