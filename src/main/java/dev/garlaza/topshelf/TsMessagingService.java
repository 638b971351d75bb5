/*
 * Turns each incoming data message into a locally built notification, or into the withdrawal of
 * one, addressed by the message's tag with a fixed id. A message needs both kind and tag; other
 * fields are optional and fall back to fixed text. Channel, category, expiry timeout and tap
 * payload all follow from kind, and the tap payload is read back later through TsPush.
 */
package dev.garlaza.topshelf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives data-only messages and posts the notification itself through NotificationManager.
 *
 * A "cancel" message withdraws the notification with its tag. Nothing is posted while the app is
 * in the foreground, and a challenge whose expiry has already passed is dropped.
 */
public class TsMessagingService extends FirebaseMessagingService {

    /**
     * TsPush.clear() cancels with the same id 1, so both classes address a notification by its tag
     * alone.
     */
    static final int ID = 1;   // one notification per tag, so a new one replaces the old

    @Override
    public void onMessageReceived(RemoteMessage m) {
        Map<String, String> d = m.getData();
        if (d == null) return;

        String kind = d.get("kind");
        String tag  = d.get("tag");
        // A message without kind or tag is ignored.
        if (kind == null || tag == null) return;

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm == null) return;

        // Cancel is handled before the foreground check, so a withdrawal still applies while the
        // app is visible.
        if ("cancel".equals(kind)) {
            nm.cancel(tag, ID);
            return;
        }

        // The app is visible; no notification is posted then.
        if (TsPush.foreground) return;

        long expiry = 0;
        // A missing exp reads as 0; a present but null or non-numeric exp makes parseLong throw
        // and also leaves 0, which means no expiry.
        try { expiry = Long.parseLong(d.containsKey("exp") ? d.get("exp") : "0"); }
        catch (NumberFormatException malformed) { /* malformed expiry reads as no expiry */ }
        long now = System.currentTimeMillis();

        // Only a challenge with a positive expiry already reached is dropped; expiry 0 means none,
        // and other kinds are posted whatever exp says.
        if ("challenge".equals(kind) && expiry > 0 && expiry <= now) return;

        // Channels are created before building, since the builder names one of them; creating an
        // existing channel again is allowed.
        TsPush.channels(this);
        // Every kind except friend_request and moment, unknown kinds included, goes to the
        // challenges channel with the event category.
        boolean isChallenge = !("friend_request".equals(kind) || "moment".equals(kind));
        Notification.Builder b = new Notification.Builder(this, isChallenge
                ? TsPush.CH_CHALLENGES : TsPush.CH_FRIENDS);

        int small = getResources().getIdentifier("ts_notif", "drawable", getPackageName());
        // The tap payload is kind, code, uid, name and expiry joined by the unit separator, with
        // absent text fields left empty, so a challenge carrying only code and exp still yields
        // five fields with uid and name empty.
        b.setSmallIcon(small != 0 ? small : getApplicationInfo().icon)
         .setColor(Color.rgb(255, 122, 26))
         .setContentTitle(text(d.get("title"), "Top Shelf"))
         .setContentText(text(d.get("body"), ""))
         .setAutoCancel(true)
         .setShowWhen(true)
         .setWhen(now)
         .setCategory(isChallenge ? Notification.CATEGORY_EVENT : Notification.CATEGORY_SOCIAL)
         .setContentIntent(tapIntent(tag, kind + "\u001F"
               + text(d.get("code"), "") + "\u001F"
               + text(d.get("uid"), "") + "\u001F"
               + text(d.get("name"), "") + "\u001F"
               + expiry));

        if ("challenge".equals(kind) && expiry > now) {
            // A challenge cannot be accepted once it expires, so its notification goes away then.
            b.setTimeoutAfter(expiry - now);
        }
        // Without permission to post, the SecurityException is caught and the message is dropped.
        try { nm.notify(tag, ID, b.build()); }
        catch (SecurityException noPermission) { /* posting notifications is not permitted */ }
    }

    @Override
    public void onNewToken(String token) {
        // The token is fetched through TsPush.enable(); nothing to do here.
    }

    /** Opens the app's launch activity with the payload in the ts_push extra, which
     *  TsPush.takeTap() hands to the game. */
    PendingIntent tapIntent(String tag, String payload) {
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (open == null) open = new Intent();
        open.setPackage(getPackageName());
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        open.putExtra(TsPush.EXTRA, payload);
        // The request code comes from the tag so each tag keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the payload when the same tag is posted again.
        return PendingIntent.getActivity(this, tag.hashCode(), open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Payload fields are joined with the unit separator, so it is replaced inside each field. */
    static String text(String s, String def) {
        return s == null ? def : s.replace('\u001F', ' ');
    }
}
