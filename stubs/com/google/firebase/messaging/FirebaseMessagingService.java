/*
 * Stand-in for Firebase Cloud Messaging's service base class (a Google service that needs the game's
 * own Firebase project and Play services): a plain Service whose callbacks the messages are handed
 * to.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {}

    public void onNewToken(String token) {}

    @Override public IBinder onBind(Intent intent) { return null; }
}
