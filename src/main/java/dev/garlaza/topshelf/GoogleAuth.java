package dev.garlaza.topshelf;

import android.app.Activity;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Google Sign-In via Android Credential Manager. Results go to Unity through UnitySendMessage as
 * "seq␟status␟token␟message", with "\u001F" as the field separator.
 */
public final class GoogleAuth {

    // The live request's cancellation handle. Only the current request is tracked, so a timeout
    // from an already-completed request can't cancel a newer one.
    private static CancellationSignal sCancel;
    private static final Executor EXEC = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * @param seq     echoed back in every result for this request
     * @param timeout give up after this many milliseconds without an answer
     */
    public static void signIn(final boolean silent, final String serverClientId,
                              final String go, final String fn, final int seq, final long timeout) {
        final Activity act = UnityPlayer.currentActivity;
        if (act == null) { send(go, fn, seq, "error", "", "no activity"); return; }
        act.runOnUiThread(new Runnable() {
            @Override public void run() {
            try {
                GetCredentialRequest request;
                if (silent) {
                    // filterByAuthorizedAccounts so we only return a credential the user authorized
                    // before
                    GetGoogleIdOption opt = new GetGoogleIdOption.Builder()
                            .setFilterByAuthorizedAccounts(true)
                            .setServerClientId(serverClientId)
                            .setAutoSelectEnabled(true).build();
                    request = new GetCredentialRequest.Builder().addCredentialOption(opt).build();
                } else {
                    // Interactive sign-in with the account chooser.
                    GetSignInWithGoogleOption opt =
                            new GetSignInWithGoogleOption.Builder(serverClientId).build();
                    request = new GetCredentialRequest.Builder().addCredentialOption(opt).build();
                }
                final CancellationSignal cancel = new CancellationSignal();
                sCancel = cancel;

                // Backstop: if no callback arrives within the timeout, cancel the request and
                // report an error.
                MAIN.postDelayed(new Runnable() { @Override public void run() {
                    if (sCancel != cancel) return;   // that request already finished
                    sCancel = null;
                    try { cancel.cancel(); } catch (Throwable ignored) {}
                    send(go, fn, seq, "error", "",
                            "timeout: no answer in " + (timeout / 1000)
                            + (silent ? " (silent)" : ""));
                } }, timeout);

                CredentialManager.create(act).getCredentialAsync(
                        act, request, cancel, EXEC,
                        new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override public void onResult(GetCredentialResponse result) {
                        if (sCancel == cancel) sCancel = null;
                        Credential cred = result.getCredential();
                        if (cred instanceof CustomCredential
                                && GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
                                .equals(cred.getType())) {
                            try {
                                GoogleIdTokenCredential g = GoogleIdTokenCredential
                                        .createFrom(((CustomCredential) cred).getData());
                                String name = g.getDisplayName();
                                send(go, fn, seq, "", g.getIdToken(), name == null ? "" : name);
                            } catch (Throwable t) {
                                send(go, fn, seq, "error", "", "bad credential: " + t);
                            }
                        } else {
                            send(go, fn, seq, "error", "",
                                    "unexpected credential " + cred.getType());
                        }
                    }
                    @Override public void onError(GetCredentialException e) {
                        if (sCancel == cancel) sCancel = null;
                        String s = (e instanceof GetCredentialCancellationException) ? "cancel"
                                : (e instanceof NoCredentialException) ? "none" : "error";
                        send(go, fn, seq, s, "", e.getClass().getSimpleName() + ": " + e.getMessage());
                    }
                });
            } catch (Throwable t) {
                send(go, fn, seq, "error", "", t.toString());
            }
            }
        });
    }

    /** Cancels the live request, if any. */
    public static void cancel() {
        CancellationSignal c = sCancel;
        sCancel = null;
        if (c == null) return;
        try { c.cancel(); } catch (Throwable ignored) {}
    }

    private static void send(String go, String fn, int seq, String status, String token, String msg) {
        if (msg == null) msg = "";
        msg = msg.replace('\u001F', ' ');   // guard internal field separator
        UnityPlayer.UnitySendMessage(go, fn, seq + "\u001F" + status + "\u001F"
                + (token == null ? "" : token) + "\u001F" + msg);
    }
}
