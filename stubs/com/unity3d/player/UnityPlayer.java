/*
 * Stand-in for Unity's engine class (the host program, not rebuilt here): it holds the running
 * activity and, in place of delivering a message to a GameObject of the game, prints it as one line
 * "gameObject method message", with the field separator U+001F shown as "␟".
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + " " + method + " " + message.replace('\u001F', '␟'));
    }
}
