/*
 * Checks microphone capture: TsVoice records on a background thread into a buffer that read
 * drains, and effects names the voice effects found on the device. ShadowAudioRecord supplies
 * samples that can be predicted, and awaitWritten polls TsVoice.w under TsVoice.LOCK until enough
 * samples have been written. stop runs after every test, so a capture thread never carries into
 * the next one.
 */
package dev.garlaza.topshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.AudioRecord;
import android.media.audiofx.AudioEffect;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class TsVoiceTest {
    private Activity game;

    @Before public void start() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After public void stop() { TsVoice.stop(); }

    /** The microphone hears the samples 0, 1, 2 ... count-1, then silence. */
    private static void hear(int count) {
        int[] next = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, count - next[0]);
                for (int i = 0; i < n; i++) data[offset + i] = (short) next[0]++;
                return n;
            }
        });
    }

    /**
     * Polls for up to five seconds; on a timeout it returns without failing, and the test's own
     * asserts then fail.
     */
    private static void awaitWritten(int count) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            synchronized (TsVoice.LOCK) { if (TsVoice.w >= count) return; }
            Thread.sleep(10);
        }
    }

    /**
     * Registers a voice effect descriptor of the given type.
     */
    private static void addEffect(UUID type, String name) {
        ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(),
                UUID.randomUUID().toString(), AudioEffect.EFFECT_INSERT, name, "device"));
    }

    @Test public void recordsTheMicrophoneWithTheEffectsNamed() throws InterruptedException {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        addEffect(AudioEffect.EFFECT_TYPE_AEC, "echo canceller");
        addEffect(AudioEffect.EFFECT_TYPE_NS, "noise suppressor");
        hear(1000);
        assertTrue(TsVoice.permitted());
        assertTrue(TsVoice.start());
        awaitWritten(1000);
        short[] got = TsVoice.read();
        assertEquals(1000, got.length);
        // got[999] == 999 shows that the samples come back in the order they were heard.
        assertEquals(999, got[999]);
        // read drains the buffer, so an immediate second read returns nothing.
        assertEquals(0, TsVoice.read().length);
        // The echo canceller and noise suppressor registered above are reported as "aec ns".
        assertEquals("aec ns", TsVoice.effects());
    }

    @Test public void withoutThePermissionNothingStarts() {
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(TsVoice.permitted());
        assertFalse(TsVoice.start());
    }

    @Test public void aReaderThatFallsBehindGetsTheNewestTwoSeconds() throws InterruptedException {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        hear(40000);
        assertTrue(TsVoice.start());
        awaitWritten(40000);
        short[] got = TsVoice.read();
        // The reader keeps only the newest 32000 samples, which is two seconds at 16 kHz: of 40000
        // written, the first kept is 40000 - 32000 = 8000.
        assertEquals(32000, got.length);
        assertEquals(8000, got[0]);
        // 39999 is above the short range, so hear's (short) cast wraps it to -25537, and the
        // expected value is cast the same way.
        assertEquals((short) 39999, got[31999]);
    }

    @Test public void aReadErrorEndsTheSessionSoTheNextStartCapturesAgain() throws InterruptedException {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read returns ERROR_DEAD_OBJECT, which ends the capture.
                return AudioRecord.ERROR_DEAD_OBJECT;
            }
        });
        assertTrue(TsVoice.start());
        // Waits up to a second for running to go false, then shows that a new start captures
        // normally.
        for (int i = 0; i < 100 && TsVoice.running; i++) Thread.sleep(10);
        hear(1000);
        assertTrue(TsVoice.start());
        awaitWritten(1000);
        assertEquals(1000, TsVoice.read().length);
    }
}
