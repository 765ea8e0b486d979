// Stand-in for Unity's player (not served by any registry): plain, called members only.
package com.unity3d.player;

import android.app.Activity;

import java.util.Collections;
import java.util.ArrayList;
import java.util.List;

/**
 * UnitySendMessage records each message as {gameObject, method, message} in messages and hands it
 * to listener when one is set.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message received, oldest first. */
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    /** Optional receiver, set by the example or a test. */
    public static volatile Listener listener;

    public interface Listener {
        void onMessage(String gameObject, String method, String message);
    }

    /**
     * Unity passes this to the named GameObject's method; this one reaches no scene.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
        Listener l = listener;
        if (l != null) {
            l.onMessage(gameObject, method, message);
        }
    }
}
