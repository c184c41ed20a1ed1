// Stands in for the Unity engine's player (com.unity3d.player.UnityPlayer), which can't be had
// here. Only UnitySendMessage is used by the app: it prints each message and keeps it for tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints and keeps each UnitySendMessage call instead of delivering it to a scene GameObject as
 * Unity does.
 */
public class UnityPlayer {
    private static final List<String> messages = new ArrayList<String>();

    /**
     * Prints "UnitySendMessage obj.method(arg)" and keeps "obj.method(arg)".
     */
    public static synchronized void UnitySendMessage(String obj, String method, String arg) {
        String message = obj + "." + method + "(" + arg + ")";
        System.out.println("UnitySendMessage " + message);
        messages.add(message);
    }

    /**
     * The messages sent so far, oldest first, each as "obj.method(arg)".
     */
    public static synchronized List<String> getMessages() {
        return new ArrayList<String>(messages);
    }

    public static synchronized void clearMessages() {
        messages.clear();
    }
}
