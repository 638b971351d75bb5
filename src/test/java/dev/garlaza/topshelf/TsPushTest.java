/*
 * Checks the push bridge end to end: opting in and out, the token reply, the notification
 * channels, posting data messages through the messaging service, tap delivery and withdrawal.
 * Setup builds a Unity activity and marks the game as in the background, so data messages post
 * notifications unless a test switches to foreground. Notifications are looked up by their tag
 * with id 1. A tap is replayed by sending the notification's saved content intent to the activity
 * with newIntent, after which TsPush.takeTap returns it once.
 */
package dev.garlaza.topshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TsPushTest {
    @Rule public final Sent sent = new Sent();
    private ActivityController<UnityPlayerActivity> game;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before public void start() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        manager = game.get().getSystemService(NotificationManager.class);
        notifications = shadowOf(manager);
        TsPush.setForeground(false);
    }

    /** Hands a data message to the service that the manifest declares for messaging events. */
    private void receive(Map<String, String> data) {
        Context app = game.get().getApplicationContext();
        // Resolves the MESSAGING_EVENT action against the manifest, so the test fails if another
        // service is declared for messaging events.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(TsMessagingService.class.getName(), found.get(0).serviceInfo.name);
        // The service is then created directly and handed the message; no messaging transport is
        // involved.
        Robolectric.buildService(TsMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
    }

    private String token(String callback) {
        String reply = sent.await("Push " + callback + " ");
        // A token reply is "ok␟" followed by 32 characters from the URL-safe base64 alphabet.
        assertTrue(reply, reply.matches("Push " + callback + " ok␟[A-Za-z0-9_-]{32}"));
        return reply;
    }

    @Test public void enableCreatesTheChannelsAndGivesAToken() {
        TsPush.enable("Push", "OnEnable");
        token("OnEnable");
        assertNotNull(manager.getNotificationChannel("challenges"));
        assertNotNull(manager.getNotificationChannel("friends"));
        assertTrue(TsPush.allowed());
        // sdk reports the platform level that this test runs under.
        assertEquals(35, TsPush.sdk());
    }

    @Test public void enableAfterDisableGivesANewToken() {
        TsPush.enable("Push", "OnFirst");
        String first = token("OnFirst").substring("Push OnFirst ".length());
        TsPush.disable();
        TsPush.enable("Push", "OnSecond");
        // Opting out drops the old token, so opting in again gets a different one.
        assertNotEquals(first, token("OnSecond").substring("Push OnSecond ".length()));
    }

    @Test public void enableThatFailsGivesTheError() {
        TsPush.disable();
        // The idle lets the first disable finish, so the enable that follows starts from the
        // opted-out state.
        shadowOf(Looper.getMainLooper()).idle();
        TsPush.enable("Push", "OnEnable");
        TsPush.disable();   // opted out again before the token came
        // The second disable turns auto-init off before the token arrives, and the enable then
        // reports that IllegalStateException instead of a token.
        assertEquals("Push OnEnable error␟IllegalStateException: auto-init is off and there is no token",
                sent.await("Push OnEnable"));
    }

    @Test public void aChallengeIsPostedAndItsTapReachesTheGameOnce() {
        long exp = System.currentTimeMillis() + 600_000;
        receive(Map.of("kind", "challenge", "tag", "ch-7", "code", "K7", "uid", "u1",
                "name", "Bo", "exp", String.valueOf(exp), "title", "Bo challenges you"));
        Notification n = notifications.getNotification("ch-7", 1);
        assertEquals("challenges", n.getChannelId());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap's intent names the Unity activity as its target.
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
        game.newIntent(tap);
        // The tap's fields are joined by the unit separator U+001F, in the order kind, code, uid,
        // name and expiry.
        assertEquals("challenge\u001FK7\u001Fu1\u001FBo\u001F" + exp, TsPush.takeTap());
        // A tap is handed over only once; the next takeTap gives an empty string.
        assertEquals("", TsPush.takeTap());

        TsPush.clear("ch-7");
        assertNull(notifications.getNotification("ch-7", 1));
    }

    @Test public void aCancelMessageWithdrawsAndAFriendRequestGoesToFriends() {
        receive(Map.of("kind", "friend_request", "tag", "fr-1", "uid", "u2"));
        assertEquals("friends", notifications.getNotification("fr-1", 1).getChannelId());
        TsPush.setForeground(true);
        // A cancel message withdraws the tagged notification even while the game is in the
        // foreground.
        receive(Map.of("kind", "cancel", "tag", "fr-1"));
        assertNull(notifications.getNotification("fr-1", 1));
    }

    @Test public void nothingIsPostedInTheForegroundForAnExpiredChallengeOrWithoutATag() {
        TsPush.setForeground(true);
        // In the foreground a challenge posts nothing; after that, an expired challenge and one
        // without a tag post nothing either.
        receive(Map.of("kind", "challenge", "tag", "ch-1"));
        TsPush.setForeground(false);
        receive(Map.of("kind", "challenge", "tag", "ch-2",
                "exp", String.valueOf(System.currentTimeMillis() - 1)));
        receive(Map.of("kind", "challenge"));
        assertEquals(0, notifications.size());
    }

    @Test public void openSettingsOpensTheAppsNotificationSettings() {
        TsPush.openSettings();
        Intent i = shadowOf(game.get()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", i.getAction());
        // The settings intent names this app's package as its extra.
        assertEquals("dev.garlaza.topshelf", i.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }
}
