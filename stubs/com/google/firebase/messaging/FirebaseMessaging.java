/*
 * Stand-in for Firebase Cloud Messaging's client (a Google service that needs the game's own
 * Firebase project and Play services). The token is made on the device on the first request and
 * kept until deleteToken(); with auto-init off and no token, a request fails. Requests complete on
 * the main thread, as the real client's listeners do.
 */
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean autoInit = true;
    private String token;

    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public void setAutoInitEnabled(boolean enabled) { autoInit = enabled; }

    public Task<String> getToken() {
        TaskCompletionSource<String> t = new TaskCompletionSource<>();
        main.post(() -> {
            if (token == null && !autoInit) {
                t.setException(new IllegalStateException("auto-init is off and there is no token"));
                return;
            }
            if (token == null) {
                byte[] b = new byte[24];
                RANDOM.nextBytes(b);
                token = Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            }
            t.setResult(token);
        });
        return t.getTask();
    }

    public Task<Void> deleteToken() {
        TaskCompletionSource<Void> t = new TaskCompletionSource<>();
        main.post(() -> { token = null; t.setResult(null); });
        return t.getTask();
    }
}
