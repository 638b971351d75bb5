/*
 * Native side of the game's push notification features, called from C# through static methods that
 * catch their own failures. enable() creates the channels and requests a token, reporting the
 * result later by message to a named GameObject; disable() turns automatic token creation off and
 * deletes the token. takeTap() hands over, once, the payload that TsMessagingService put on the
 * launch intent, and clear() withdraws a notification by the same tag and id that service posts
 * with. The foreground flag set here is read by that service to suppress notifications while the
 * game is visible.
 */
package dev.garlaza.topshelf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;

/**
 * Push notifications for the game: notification channels, token opt-in and opt-out, the payload of
 * a tapped notification and the system notification settings screen.
 *
 * C# calls these static methods, so their surface is primitives and strings only. The token
 * arrives asynchronously, so enable() answers by sending status + unit separator + payload to a
 * named GameObject method through UnityPlayer.UnitySendMessage.
 *
 * Every method is guarded so a failure leaves the capability dead rather than the game.
 */
public final class TsPush {

    /** Intent extra that carries the payload of a tapped notification. */
    static final String EXTRA = "ts_push";

    /** Notification channel ids. */
    static final String CH_CHALLENGES = "challenges";
    /**
     * TsMessagingService picks one of these two ids for each notification it posts.
     */
    static final String CH_FRIENDS = "friends";

    /** True while the app is in the foreground; no notifications are posted then. */
    static volatile boolean foreground;

    /**
     * volatile because the messaging service reads it on a different thread from the caller that
     * sets it.
     */
    public static void setForeground(boolean v) { foreground = v; }

    public static int sdk() { return Build.VERSION.SDK_INT; }

    /** Whether notifications may be posted. */
    public static boolean allowed() {
        // Returns false, not an exception, without a current activity or on any failure.
        Context c = ctx();
        if (c == null) return false;
        try {
            NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            return nm != null && nm.areNotificationsEnabled();
        } catch (Throwable t) { return false; }
    }

    /** Opt this install in and fetch its token. Returns immediately; the result comes back later
     *  through UnitySendMessage as "ok" and the token, or "error" and a reason. */
    public static void enable(String unityObject, String unityCallback) {
        try {
            // Channels are created first so later notifications have their channel; a null context
            // skips this without failing.
            channels(ctx());
            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            // Turning auto-init on lets Firebase generate tokens again after an earlier disable().
            fm.setAutoInitEnabled(true);
            fm.getToken().addOnCompleteListener(task -> {
                // Runs once the token task finishes; a missing result counts as an error, so the
                // game gets error with no token or the exception's class and message.
                if (task.isSuccessful() && task.getResult() != null) {
                    send(unityObject, unityCallback, "ok", task.getResult());
                } else {
                    String msg = task.getException() != null
                            ? task.getException().getClass().getSimpleName() + ": "
                                + task.getException().getMessage()
                            : "no token";
                    send(unityObject, unityCallback, "error", msg);
                }
            });
        } catch (Throwable t) {
            // A failure before the task starts is reported through the same callback with the
            // exception text.
            send(unityObject, unityCallback, "error", t.toString());
        }
    }

    /** Stop automatic token creation and delete this install's token. */
    public static void disable() {
        try {
            FirebaseMessaging fm = FirebaseMessaging.getInstance();
            fm.setAutoInitEnabled(false);
            // deleteToken completes in the background and its result is not awaited.
            fm.deleteToken();
        } catch (Throwable t) { /* nothing to revoke */ }
    }

    /** Return and clear the payload of the notification tap that launched the activity, or ""
     *  if there is none, so it is handed over only once. */
    public static String takeTap() {
        Activity a = UnityPlayer.currentActivity;
        if (a == null) return "";
        try {
            Intent in = a.getIntent();
            if (in == null) return "";
            String data = in.getStringExtra(EXTRA);
            if (data == null) return "";
            // Removing the extra and storing the intent back makes a later call on the same
            // activity return empty: two calls after one tap give the payload, then "".
            in.removeExtra(EXTRA);
            a.setIntent(in);
            return data;
        } catch (Throwable t) { return ""; }
    }

    /** Withdraw the notification with this tag. */
    public static void clear(String tag) {
        try {
            NotificationManager nm = (NotificationManager) ctx().getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is TsMessagingService.ID; without a current activity ctx() is null and the
            // resulting exception is swallowed.
            if (nm != null) nm.cancel(tag, TsMessagingService.ID);
        } catch (Throwable t) { /* best-effort */ }
    }

    /** Open the system notification settings for this app, falling back to the app details
     *  screen. */
    public static void openSettings() {
        Activity a = UnityPlayer.currentActivity;
        if (a == null) return;
        try {
            // If no activity handles this action, startActivity throws and the app details screen
            // is tried instead.
            Intent i = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            i.putExtra("android.provider.extra.APP_PACKAGE", a.getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a.startActivity(i);
        } catch (Throwable t) {
            try {
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + a.getPackageName()));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                a.startActivity(i);
            } catch (Throwable t2) { /* no settings screen to open */ }
        }
    }

    static void channels(Context c) {
        if (c == null) return;
        NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        // Challenges get high importance and friend requests default; creating a channel that
        // already exists is allowed, so this can run on every enable() and before every
        // notification.
        NotificationChannel ch = new NotificationChannel(CH_CHALLENGES, "Challenges",
                NotificationManager.IMPORTANCE_HIGH);
        ch.setDescription("A friend challenges you to a game");
        nm.createNotificationChannel(ch);
        ch = new NotificationChannel(CH_FRIENDS, "Friend requests", NotificationManager.IMPORTANCE_DEFAULT);
        ch.setDescription("Someone asks to be your friend");
        nm.createNotificationChannel(ch);
    }

    static Context ctx() {
        Activity a = UnityPlayer.currentActivity;
        return a != null ? a.getApplicationContext() : null;
    }

    private static void send(String go, String cb, String status, String payload) {
        // The message is status, unit separator, payload, with a null payload sent as empty, e.g.
        // ok plus the token, or error plus a reason.
        try { UnityPlayer.UnitySendMessage(go, cb, status + "\u001F" + (payload == null ? "" : payload)); }
        catch (Throwable t) { /* nothing left to report to */ }
    }
}
