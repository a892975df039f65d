/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the Unity engine can't be had here): the
 * message bridge to the game's GameObjects. Each message is printed on one line and kept, so that a
 * run or a test shows what the Unity side receives.
 */
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {

    /** Every message received, as "gameObject method payload". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    /**
     * Unity calls the GameObject's method; this stub only records and prints.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + " " + method + " " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
