/*
 * Stand-in for Firebase Cloud Messaging's incoming message (a Google service that needs the game's
 * own Firebase project and Play services): the data fields of one message.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) { this.data = data; }

    public Map<String, String> getData() { return data; }
}
