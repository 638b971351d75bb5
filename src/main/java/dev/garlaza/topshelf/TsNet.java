/*
 * Keeps Wi-Fi in a high-performance mode during a match and records signal quality while the lock
 * is held, plus one-off reads of power saving, display refresh, game mode and the achieved frame
 * interval. acquire() creates the lock once, resets the counters and schedules sample() on a
 * shared background thread; sample() appends into fixed arrays; release() stops the task and frees
 * the lock; summary() reduces the arrays to min and median values. The sampler thread and callers
 * share the counters through the TsNet class monitor, used by both the static synchronized methods
 * and sample()'s synchronized blocks. The VSync measurement keeps separate state on the UI thread.
 */
package dev.garlaza.topshelf;

import android.app.Activity;
import android.app.GameManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.view.Display;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wi-Fi lock and signal sampling for online matches, plus a few display and power readings.
 *
 * acquire() takes a low-latency Wi-Fi lock on Android 10+ (high-performance on older versions)
 * and samples RSSI, link speed and frequency every 2 s on a min-priority thread until release().
 * A failed read is counted as a miss with its reason. The lock key is "TopShelf:match".
 *
 * summary() → "mode|lowlat|minRssi|medRssi|mhz|samples|medLinkMbps|why".
 */
public final class TsNet {

    // 2048 samples at one per 2 s cover about 68 minutes; later samples are dropped.
    static final int MAX_SAMPLES = 2048;
    /**
     * Sampling period in seconds, used as the fixed rate of the scheduled task.
     */
    static final int SAMPLE_S = 2;

    /** True on Android 10+, where the low-latency Wi-Fi mode exists. */
    public static boolean lowLatency() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q; }

    /**
     * Usable RSSI values in dBm, in arrival order; link below holds positive link speeds in Mbps.
     */
    static final int[] rssi = new int[MAX_SAMPLES];
    static final int[] link = new int[MAX_SAMPLES];
    /**
     * n and nl count rssi and link separately, because a sample can carry an RSSI without a
     * positive link speed.
     */
    static int n, nl;
    /**
     * The last positive frequency seen, not an average.
     */
    static int mhz;
    /**
     * misses counts failed samples and why keeps the reason of the latest one.
     */
    static int misses;
    static String why = "no_sample";
    /**
     * Reported by acquire() and summary(); release() leaves it at its last value.
     */
    static String mode = "none";
    static WifiManager.WifiLock lock;
    static ScheduledExecutorService sampler;
    static ScheduledFuture<?> sampling;

    /** Acquire the Wi-Fi lock and start sampling. Returns the mode in effect. */
    public static synchronized String acquire() {
        Context ctx = ctx();
        // Without a current activity there is no context and nothing is locked.
        if (ctx == null) return mode = "none";
        try {
            WifiManager wm = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            if (wm == null) return mode = "none";
            // The lock is created once and reused by later acquire() calls, so mode is set only at
            // creation.
            if (lock == null) {
                // Low-latency lock on Android 10+, FULL_HIGH_PERF fallback on older.
                lock = wm.createWifiLock(lowLatency()
                        ? WifiManager.WIFI_MODE_FULL_LOW_LATENCY : WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                        "TopShelf:match");
                // Not reference counted, so any number of acquire() calls are undone by a single
                // release().
                lock.setReferenceCounted(false);
                mode = lowLatency() ? "low_latency" : "high_perf";
            }
            if (!lock.isHeld()) lock.acquire();
            // Reset accumulators for this hold's summary.
            n = 0; nl = 0; mhz = 0; misses = 0; why = "no_sample";
            // startSampling cancels any task from an earlier hold, so only one poll runs at a
            // time.
            startSampling(wm, ctx);
            return mode;
        } catch (Throwable t) {
            // Any exception, including one from creating or acquiring the lock, is reported as
            // mode failed.
            return mode = "failed";
        }
    }

    /** Release the lock and stop sampling. */
    public static synchronized void release() {
        // cancel(false) lets a sample already running finish, so one more value may land after
        // release(); the counters are reset only by the next acquire(), so summary() still reports
        // this hold.
        try { if (sampling != null) sampling.cancel(false); } catch (Throwable t) {}
        sampling = null;
        try { if (lock != null && lock.isHeld()) lock.release(); } catch (Throwable t) {}
    }

    /** True while the Wi-Fi lock is held. */
    public static synchronized boolean held() {
        try { return lock != null && lock.isHeld(); } catch (Throwable t) { return false; }
    }

    /** Summary of the samples taken since acquire(). */
    public static synchronized String summary() {
        // Sort once: min = sorted[0], median = sorted[(n-1)/2] (lower median for even n).
        int min = 0, med = 0;
        // Example: rssi -70, -55, -62, -60 sorts to -70, -62, -60, -55, giving min -70 and median
        // index (4-1)/2 = 1, so -62.
        if (n > 0) {
            int[] s = Arrays.copyOf(rssi, n);
            Arrays.sort(s);
            min = s[0];
            med = s[(n - 1) / 2];
        }
        int medLink = 0;
        if (nl > 0) {
            int[] l = Arrays.copyOf(link, nl);
            Arrays.sort(l);
            medLink = l[(nl - 1) / 2];
        }
        // The reason for missing samples is reported only when no sample has been taken.
        String missReason = (n > 0) ? "" : (why + "_x" + misses);
        return mode + "|" + (lowLatency() ? 1 : 0) + "|" + min + "|" + med + "|" + mhz
                + "|" + n + "|" + medLink + "|" + missReason;
    }

    /** -1 = unknown, 0 = off, 1 = on. */
    public static int powerSave() {
        // A missing context or service and any failure all map to -1.
        Context ctx = ctx();
        if (ctx == null) return -1;
        try {
            PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
            if (pm == null) return -1;
            return pm.isPowerSaveMode() ? 1 : 0;
        } catch (Throwable t) { return -1; }
    }

    /** Current display refresh rate. -1 = unknown. */
    public static float displayHz() {
        Activity a = UnityPlayer.currentActivity;
        if (a == null) return -1f;
        try {
            Display d;
            // Activity.getDisplay() exists from API 30; older versions use the window manager's
            // default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) d = a.getDisplay();
            else d = a.getWindowManager().getDefaultDisplay();
            return d == null ? -1f : d.getRefreshRate();
        } catch (Throwable t) { return -1f; }
    }

    /** Refresh rate of the display's current mode. -1 = unknown. */
    public static float displayModeHz() {
        Activity a = UnityPlayer.currentActivity;
        if (a == null) return -1f;
        try {
            Display d;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) d = a.getDisplay();
            else d = a.getWindowManager().getDefaultDisplay();
            // Reads the refresh rate of the active display mode, separately from the display's own
            // rate in displayHz().
            if (d == null || d.getMode() == null) return -1f;
            return d.getMode().getRefreshRate();
        } catch (Throwable t) { return -1f; }
    }

    /** -1 = unknown, else GameManager.GAME_MODE_*. */
    public static int gameMode() {
        Context ctx = ctx();
        if (ctx == null) return -1;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return -1;   // GameManager is API 31+
        try {
            GameManager gm = ctx.getSystemService(GameManager.class);
            if (gm == null) return -1;
            return gm.getGameMode();
        } catch (Throwable t) { return -1; }
    }

    // VSync sampler: measures the achieved frame interval from Choreographer callbacks on the UI
    // thread. The first frame has no previous one to diff. Only one sample runs at a time
    // (vsyncRunning), since overlapping callbacks would share the same buffer.
    static final int VSYNC_N = 120;   // ~2s @ 60Hz
    /**
     * Intervals in nanoseconds; vsyncI is the next free slot and vsyncPrev the previous frame
     * time, 0 meaning no frame seen yet.
     */
    static final long[] vsyncDt = new long[VSYNC_N];
    static int vsyncI;
    static long vsyncPrev;
    static volatile float vsyncMedianMs = -1f;   // median of the last completed sample, in ms
    static boolean vsyncRunning;

    static final android.view.Choreographer.FrameCallback vsyncCb =
            new android.view.Choreographer.FrameCallback() {
        @Override public void doFrame(long frameTimeNanos) {
            // The first callback only records its time, so filling 120 intervals takes 121 frames.
            if (vsyncPrev != 0L) vsyncDt[vsyncI++] = frameTimeNanos - vsyncPrev;
            vsyncPrev = frameTimeNanos;
            if (vsyncI < VSYNC_N) {
                // Each callback re-posts itself for the next frame until the buffer is full.
                android.view.Choreographer.getInstance().postFrameCallback(this);
                return;
            }
            // Median of the collected intervals, in ms.
            long[] s = Arrays.copyOf(vsyncDt, VSYNC_N);
            Arrays.sort(s);
            // Index 60 of the 120 sorted intervals is the upper of the two middle values; for
            // example 16,666,667 ns becomes about 16.67 ms.
            vsyncMedianMs = s[VSYNC_N / 2] / 1_000_000f;
            // Clearing the flag lets the next vsyncSample() start a new run; vsyncMedianMs keeps
            // the previous result until that run completes.
            vsyncRunning = false;
        }
    };

    /** Start a sample of VSYNC_N frame intervals; vsyncMs() reports its median once done. */
    public static void vsyncSample() {
        Activity a = UnityPlayer.currentActivity;
        if (a == null) return;
        try {
            a.runOnUiThread(new Runnable() { @Override public void run() {
                try {
                    // vsyncRunning is read and written only on the UI thread, here and in the
                    // callback, so the check needs no lock.
                    if (vsyncRunning) return;   // ONE in-flight only
                    vsyncRunning = true;
                    vsyncI = 0;
                    vsyncPrev = 0L;
                    android.view.Choreographer.getInstance().postFrameCallback(vsyncCb);
                } catch (Throwable t) { vsyncRunning = false; }
            }});
        } catch (Throwable t) {}
    }

    /** Median frame interval in ms from the last completed VSync sample. -1 = none completed yet. */
    public static float vsyncMs() { return vsyncMedianMs; }

    static void startSampling(WifiManager wm, Context ctx) {
        // One daemon thread, kept for the process lifetime; release() cancels just the task.
        if (sampler == null) {
            sampler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread th = new Thread(r, "TsNet-wifi");
                th.setDaemon(true);
                th.setPriority(Thread.MIN_PRIORITY); // min-prio (1)
                return th;
            });
        }
        if (sampling != null) sampling.cancel(false); // don't double-poll on re-acquire
        final ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Initial delay 0 takes the first sample at once, then one every SAMPLE_S seconds on the
        // single sampler thread.
        sampling = sampler.scheduleAtFixedRate(
                () -> sample(wm, cm), 0, SAMPLE_S, TimeUnit.SECONDS);
    }

    /** One RSSI/link sample. A failed read is counted as a miss with its reason, never thrown. */
    static void sample(WifiManager wm, ConnectivityManager cm) {
        String skip;
        try {
            WifiInfo wi = wm.getConnectionInfo();
            int r, f, sp;
            if (wi != null) {
                r = wi.getRssi();
                f = wi.getFrequency();
                sp = wi.getLinkSpeed();
            } else {
                // With no connection info the values are set so rssiOk fails and the fallback
                // below runs.
                r = -127; f = 0; sp = 0;
            }
            // Without a usable RSSI from the connection info, ask the active network instead.
            if (!rssiOk(r) && cm != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network net = cm.getActiveNetwork();
                NetworkCapabilities nc = net == null ? null : cm.getNetworkCapabilities(net);
                if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    // On API 31+ the Wi-Fi transport info can supply all three values; if it still
                    // has no usable RSSI, the network's signal strength replaces the RSSI alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        TransportInfo ti = nc.getTransportInfo();
                        if (ti instanceof WifiInfo) {
                            WifiInfo w = (WifiInfo) ti;
                            r = w.getRssi(); f = w.getFrequency(); sp = w.getLinkSpeed();
                        }
                    }
                    if (!rssiOk(r)) {
                        r = nc.getSignalStrength();
                    }
                } else if (nc != null) {
                    // The active network is not Wi-Fi.
                    synchronized (TsNet.class) {
                        misses++; why = "no_wifi";
                    }
                    return;
                }
            }
            // For example -65 passes, while -127, 0 and any positive value fail. A usable RSSI
            // records the sample; link speed and frequency are kept only when positive, and once
            // an array is full further values are dropped without counting a miss.
            if (rssiOk(r)) {
                synchronized (TsNet.class) {
                    if (n < MAX_SAMPLES) rssi[n++] = r;
                    if (sp > 0 && nl < MAX_SAMPLES) link[nl++] = sp;
                    if (f > 0) mhz = f;
                }
                return;
            }
            // Reached when no usable RSSI was found: no_info when the connection info was null,
            // no_wifi otherwise, which includes having no active network.
            skip = wi == null ? "no_info" : "no_wifi";
        } catch (Throwable t) {
            // The exception becomes a reason, error_ plus its simple class name, instead of
            // escaping; an exception leaving a scheduleAtFixedRate task would suppress all later
            // runs.
            skip = "error_" + t.getClass().getSimpleName();
        }
        synchronized (TsNet.class) {
            misses++; why = skip;
        }
    }

    /** A usable RSSI in dBm: negative and above the -127 "no signal" value. */
    static boolean rssiOk(int r) { return r < 0 && r > -127; }

    /**
     * Application context of Unity's current activity, or null before one exists.
     */
    static Context ctx() {
        Activity a = UnityPlayer.currentActivity;
        return a != null ? a.getApplicationContext() : null;
    }
}
