/*
 * Stand-in for Google's sign-in service, the credential provider that CredentialManager reaches
 * through the manifest's CREDENTIAL_PROVIDER_KEY (the real one talks to Play services). It holds the
 * device's Google accounts, which the host sets. Interactive sign-in picks the first account and
 * authorizes it for the server client id; silent sign-in (filterByAuthorizedAccounts) answers only
 * with an account authorized before. A request whose CancellationSignal is cancelled before the
 * answer ends in GetCredentialCancellationException. The id token is an unsigned JWT made from the
 * account and the server client id. Answers come from the main thread, as the account chooser's do.
 */
package androidx.credentials.playservices;

import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public final class CredentialProviderPlayServicesImpl implements CredentialProvider {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Account id (email) to display name, in the device's order. */
    private static final Map<String, String> ACCOUNTS = new LinkedHashMap<>();
    /** "serverClientId account" for each account authorized for that client. */
    private static final Set<String> AUTHORIZED = new HashSet<>();

    public CredentialProviderPlayServicesImpl(Context context) {}

    /** The device's accounts, as the host has them: id (email) to display name. */
    public static synchronized void setAccounts(Map<String, String> accounts) {
        ACCOUNTS.clear();
        ACCOUNTS.putAll(accounts);
    }

    @Override public boolean isAvailableOnDevice() { return true; }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request,
                                CancellationSignal cancel, Executor executor,
                                CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        MAIN.post(() -> {
            GetCredentialException error = null;
            GoogleIdTokenCredential credential = null;
            if (cancel != null && cancel.isCanceled()) {
                error = new GetCredentialCancellationException("sign-in was cancelled");
            } else {
                try {
                    credential = signIn(request);
                    if (credential == null) error = new NoCredentialException("no matching Google account");
                } catch (JSONException e) {
                    error = new NoCredentialException(e.toString());
                }
            }
            final GetCredentialException e = error;
            final GoogleIdTokenCredential c = credential;
            executor.execute(() -> {
                if (e != null) callback.onError(e);
                else callback.onResult(new GetCredentialResponse(c));
            });
        });
    }

    private static synchronized GoogleIdTokenCredential signIn(GetCredentialRequest request)
            throws JSONException {
        for (CredentialOption option : request.getCredentialOptions()) {
            String client;
            boolean authorizedOnly;
            if (option instanceof GetGoogleIdOption) {
                client = ((GetGoogleIdOption) option).getServerClientId();
                authorizedOnly = ((GetGoogleIdOption) option).getFilterByAuthorizedAccounts();
            } else if (option instanceof GetSignInWithGoogleOption) {
                client = ((GetSignInWithGoogleOption) option).getServerClientId();
                authorizedOnly = false;
            } else {
                continue;
            }
            for (Map.Entry<String, String> account : ACCOUNTS.entrySet()) {
                String key = client + " " + account.getKey();
                if (authorizedOnly && !AUTHORIZED.contains(key)) continue;
                AUTHORIZED.add(key);
                return new GoogleIdTokenCredential.Builder()
                        .setId(account.getKey())
                        .setDisplayName(account.getValue())
                        .setIdToken(idToken(client, account.getKey(), account.getValue()))
                        .build();
            }
        }
        return null;
    }

    private static String idToken(String client, String id, String name) throws JSONException {
        JSONObject payload = new JSONObject().put("aud", client).put("sub", id).put("email", id)
                .put("name", name).put("iat", System.currentTimeMillis() / 1000);
        return base64(new JSONObject().put("alg", "none").put("typ", "JWT").toString()) + "."
                + base64(payload.toString()) + ".";
    }

    private static String base64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request,
                                   CancellationSignal cancel, Executor executor,
                                   CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(
                new CreateCredentialUnsupportedException("the sign-in service creates no credentials")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancel,
                                  Executor executor,
                                  CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(() -> callback.onResult(null));
    }
}
