/*
 * Captures 16 kHz mono 16-bit microphone audio on a background thread into a shared ring buffer
 * that callers drain by polling. start checks the record permission, builds the recorder, enables
 * whichever echo, noise and gain effects the device offers, then launches the capture loop. read
 * returns the samples written since the previous read, under the same lock the loop writes with.
 * stop clears the running flag and release tears everything down, joining the thread before
 * freeing the recorder. All state is static, so there is one capture session per process.
 */
package dev.garlaza.topshelf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;

import com.unity3d.player.UnityPlayer;

public final class TsVoice {
    static final int RATE = 16000; static final short[] NONE = new short[0];
    static AudioRecord rec; static Thread th; static volatile boolean running;
    /**
     * RING holds 32000 samples, which is two seconds of audio at RATE.
     */
    static final Object LOCK = new Object(); static final int RING = 32000;
    /**
     * w and r only grow; positions in ring are taken modulo RING, and w - r is the count of unread
     * samples.
     */
    static final short[] ring = new short[RING]; static int w, r;
    static AcousticEchoCanceler aec; static NoiseSuppressor ns; static AutomaticGainControl agc;
    static String effects = "";

    public static boolean permitted(){ try{ Activity a = UnityPlayer.currentActivity; if(a==null) return false; return a.checkSelfPermission(Manifest.permission.RECORD_AUDIO)==PackageManager.PERMISSION_GRANTED; }catch(Throwable t){return false;} }

    public static synchronized boolean start(){
        if(running) return true;
        if(!permitted()) return false;
        try{
            int minBuf = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if(minBuf <= 0) return false;
            // The size is in bytes: 16000 * 2 / 5 = 6400 bytes, which is 3200 two-byte samples, or
            // 200 ms.
            int buf = Math.max(minBuf, RATE * 2 / 5); // ~200ms
            rec = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, buf);
            if(rec.getState() != AudioRecord.STATE_INITIALIZED){ release(); return false; }
            int sid = rec.getAudioSessionId();
            StringBuilder sb = new StringBuilder();
            // Each effect is optional: a failure leaves its field null and its name out of
            // effects, giving strings such as "aec ns".
            try{ if(AcousticEchoCanceler.isAvailable()){ aec = AcousticEchoCanceler.create(sid); if(aec!=null){ aec.setEnabled(true); sb.append("aec "); } } }catch(Throwable t){ aec=null; }
            try{ if(NoiseSuppressor.isAvailable()){ ns = NoiseSuppressor.create(sid); if(ns!=null){ ns.setEnabled(true); sb.append("ns "); } } }catch(Throwable t){ ns=null; }
            try{ if(AutomaticGainControl.isAvailable()){ agc = AutomaticGainControl.create(sid); if(agc!=null){ agc.setEnabled(true); sb.append("agc"); } } }catch(Throwable t){ agc=null; }
            effects = sb.toString().trim();
            // The counters are reset before recording, so samples left from an earlier session are
            // not returned.
            synchronized(LOCK){ r=w=0; }
            rec.startRecording(); running = true;
            th = new Thread(new Runnable(){ @Override public void run(){ loop(); } }, "ts-mic"); th.start();
            return true;
        }catch(Throwable t){ release(); return false; }
    }

    static void loop(){
        try{ android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); }catch(Throwable ig){}
        // 16000 / 50 = 320 samples per read.
        short[] buf = new short[RATE/50]; // 20 ms
        while(running){
            // rec is copied to a local on each pass because release can null it; an exception or a
            // negative count ends the loop and, below, the session.
            AudioRecord r0 = rec; if(r0==null) break;
            int n;
            try{ n = r0.read(buf, 0, buf.length); }catch(Throwable t){ break; }
            if(n<0) break; if(n==0) continue;
            synchronized(LOCK){
                for(int i=0;i<n;i++){ ring[w % RING] = buf[i]; w++; }
                // For example, with w = 40000 and r = 5000, 35000 samples are unread, so r becomes
                // 8000.
                if(w - r > RING) r = w - RING; // drop the oldest samples when the reader falls behind
            }
        }
        // Unless stop or a newer start has taken over, a read error ends the session, so that a
        // later start builds a new recorder. running is read first: after stop it is false, and
        // taking the lock that stop holds while it joins this thread would stall that join.
        if(running) synchronized(TsVoice.class){ if(th == Thread.currentThread()) stop(); }
    }

    public static short[] read(){
        synchronized(LOCK){
            // When nothing is unread, the shared empty array NONE is returned.
            int avail = w - r; if(avail<=0) return NONE;
            short[] o = new short[avail];
            for(int i=0;i<avail;i++) o[i] = ring[(r+i) % RING];
            r = w; return o;
        }
    }

    public static String effects(){ return effects; }

    public static synchronized void stop(){ running = false; release(); }
    static void release(){
        try{ if(rec!=null && rec.getRecordingState()==AudioRecord.RECORDSTATE_RECORDING) rec.stop(); }catch(Throwable t){}
        try{ if(aec!=null) aec.release(); }catch(Throwable t){}
        try{ if(ns!=null) ns.release(); }catch(Throwable t){}
        try{ if(agc!=null) agc.release(); }catch(Throwable t){}
        aec=null; ns=null; agc=null;
        // Wait briefly for the capture thread before releasing the recorder.
        Thread t = th; th=null;
        // The join waits at most 300 ms and is skipped when release runs on the capture thread
        // itself.
        if(t!=null) try{ if(t!=Thread.currentThread()) t.join(300); }catch(Throwable ig){}
        try{ if(rec!=null) rec.release(); }catch(Throwable ig){}
        rec=null;
    }
}
