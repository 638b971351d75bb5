package dev.garlaza.topshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {
    @Rule public final Sent sent = new Sent();

    @Before public void start() {
        // A device without the framework's credential service: CredentialManager then reaches the
        // sign-in service that the manifest names.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        // setAccounts replaces the whole account map, so each test starts from this one account
        // unless it sets another.
        CredentialProviderPlayServicesImpl.setAccounts(Map.of("ana@example.com", "Ana"));
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
    }

    @Test public void interactiveSignInGivesTokenAndNameThenSilentSignInWorks() {
        GoogleAuth.signIn(false, "client-a", "Auth", "OnSignIn", 1, 10000);
        // The -1 limit keeps trailing empty fields, so f keeps its length even when the name or
        // token is empty.
        String[] f = sent.await("Auth OnSignIn 1␟").split("␟", -1);
        assertEquals("", f[1]);
        assertTrue(f[2].split("\\.").length >= 2);
        assertEquals("Ana", f[3]);

        GoogleAuth.signIn(true, "client-a", "Auth", "OnSignIn", 2, 10000);
        assertTrue(sent.await("Auth OnSignIn 2␟").startsWith("Auth OnSignIn 2␟␟"));
        GoogleAuth.signIn(false, "client-b", "Auth", "OnSignIn", 3, 10000);
        // The token's payload carries the server client id as "aud", so a token issued for
        // client-b differs from client-a's.
        assertNotEquals(f[2], sent.await("Auth OnSignIn 3␟").split("␟", -1)[2]);
    }

    @Test public void silentSignInWithoutAuthorizedAccountOrNoAccountGivesNone() {
        GoogleAuth.signIn(true, "client-never-used", "Auth", "OnSignIn", 4, 10000);
        assertTrue(sent.await("Auth OnSignIn 4␟").startsWith("Auth OnSignIn 4␟none␟␟NoCredentialException"));
        CredentialProviderPlayServicesImpl.setAccounts(Map.of());
        GoogleAuth.signIn(false, "client-a", "Auth", "OnSignIn", 5, 10000);
        assertTrue(sent.await("Auth OnSignIn 5␟").startsWith("Auth OnSignIn 5␟none␟␟"));
    }

    @Test public void cancelGivesCancel() {
        GoogleAuth.signIn(false, "client-a", "Auth", "OnSignIn", 6, 10000);
        GoogleAuth.cancel();
        assertTrue(sent.await("Auth OnSignIn 6␟").startsWith("Auth OnSignIn 6␟cancel␟␟"));
    }

    @Test public void noAnswerWithinTheTimeoutGivesError() {
        GoogleAuth.signIn(false, "client-a", "Auth", "OnSignIn", 7, 0);
        assertEquals("Auth OnSignIn 7␟error␟␟timeout: no answer in 0", sent.await("Auth OnSignIn 7␟"));
    }

    @Test public void noActivityGivesError() {
        UnityPlayer.currentActivity = null;
        GoogleAuth.signIn(false, "client-a", "Auth", "OnSignIn", 8, 10000);
        assertEquals("Auth OnSignIn 8␟error␟␟no activity", sent.await("Auth OnSignIn 8␟"));
    }
}
