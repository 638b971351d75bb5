/*
 * The start: does Unity's part under Robolectric. It sets up the device (a Google account, a
 * microphone, Wi-Fi), builds the stand-in Unity activity, calls each job's entry points once as the
 * game's C# does, and lets the main looper run. Each reply prints as a UnitySendMessage line; lines
 * starting with "#" are what the example reads back itself. Run: mvn -B -q -Pexample test
 */
package dev.garlaza.topshelf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.media.audiofx.AudioEffect;
import android.os.Looper;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class Example {
    private static void say(String s) { System.out.println("# " + s); }

    /** Lets the main looper and the background answers run for a while. */
    private static void run(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test public void run() throws InterruptedException {
        // The device: no framework credential service (CredentialManager reaches the sign-in
        // service that the manifest names), one Google account, a microphone that hears a 440 Hz
        // tone in real time with echo and noise cancelling, and Wi-Fi.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        CredentialProviderPlayServicesImpl.setAccounts(Map.of("ana@example.com", "Ana"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        for (UUID type : new UUID[] {AudioEffect.EFFECT_TYPE_AEC, AudioEffect.EFFECT_TYPE_NS})
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(),
                    UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, "voice", "device"));
        long[] heard = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] data, int off, int size, boolean blocking) {
                try { Thread.sleep(size * 1000L / 16000); } catch (InterruptedException e) { return 0; }
                for (int i = 0; i < size; i++, heard[0]++)
                    data[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * heard[0] / 16000));
                return size;
            }
        });
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-61);
        shadowOf(wifi).setLinkSpeed(390);
        shadowOf(wifi).setFrequency(5200);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class))
                .setConnectionInfo(wifi);

        ActivityController<UnityPlayerActivity> game =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Activity a = game.get();

        // The launch cover.
        TsLaunchCover.show(a);
        run(50);
        say("cover up: " + TsLaunchCover.isUp());
        TsLaunchCover.hide(a);
        run(50);
        say("cover up after hide: " + TsLaunchCover.isUp());

        // Interactive, then silent sign-in.
        GoogleAuth.signIn(false, "example-server-client-id", "Auth", "OnSignIn", 1, 10000);
        run(300);
        GoogleAuth.signIn(true, "example-server-client-id", "Auth", "OnSignIn", 2, 10000);
        run(300);

        // Consent, then a rewarded ad loaded and shown.
        TsAds.start("Ads", "OnConsent");
        run(300);
        say("privacy options required: " + TsAds.privacyOptionsRequired());
        TsAds.load("example-rewarded-unit", "Ads", "OnAd");
        run(300);
        say("ad ready: " + TsAds.ready());
        TsAds.show("player-1", "nonce-1", "Ads", "OnShow");
        run(300);

        // Opt in, a challenge arrives while the game is in the background, the player
        // taps it and the game takes the tap.
        TsPush.setForeground(false);
        TsPush.enable("Push", "OnToken");
        run(300);
        say("notifications allowed: " + TsPush.allowed() + ", sdk " + TsPush.sdk());
        Robolectric.buildService(TsMessagingService.class).create().get().onMessageReceived(
                new RemoteMessage(Map.of("kind", "challenge", "tag", "ch-1", "code", "K7",
                        "uid", "u-42", "name", "Bo", "title", "Bo challenges you",
                        "exp", String.valueOf(System.currentTimeMillis() + 600_000))));
        Notification n = shadowOf(a.getSystemService(NotificationManager.class)).getNotification("ch-1", 1);
        say("notification on channel " + n.getChannelId() + ": " + n.extras.getString(Notification.EXTRA_TITLE));
        game.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        say("tap: " + TsPush.takeTap().replace('\u001F', '␟') + "; again: '" + TsPush.takeTap() + "'");
        TsPush.clear("ch-1");

        // The crash switch and the test crash.
        TsCrash.setEnabled(false);
        say("crash collection: " + FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        TsCrash.setEnabled(true);
        say("crash collection: " + FirebaseCrashlytics.getInstance().isCrashlyticsCollectionEnabled());
        TsCrash.testCrash();
        try { shadowOf(Looper.getMainLooper()).idle(); }
        catch (RuntimeException e) { say("test crash on the main thread: " + e.getMessage()); }

        // A quarter second of voice.
        say("voice permitted: " + TsVoice.permitted() + ", started: " + TsVoice.start());
        Thread.sleep(250);
        short[] pcm = TsVoice.read();
        say("voice: " + pcm.length + " samples at 16 kHz, effects '" + TsVoice.effects() + "'");
        TsVoice.stop();

        // The Wi-Fi lock, power, display and frame interval.
        say("wifi lock: " + TsNet.acquire() + ", held " + TsNet.held() + ", low latency " + TsNet.lowLatency());
        Thread.sleep(200);
        TsNet.release();
        say("wifi summary: " + TsNet.summary() + ", held " + TsNet.held());
        say("power save " + TsNet.powerSave() + ", display " + TsNet.displayHz() + " Hz, mode "
                + TsNet.displayModeHz() + " Hz, game mode " + TsNet.gameMode());
        TsNet.vsyncSample();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        say("vsync: " + TsNet.vsyncMs() + " ms");
    }
}
