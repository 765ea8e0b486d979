/*
 * Feeds a file of calls into the plugin and watches UnityPlayer for the replies. Robolectric
 * creates HostApp before the test body, so the SDK is initialised first. The test then starts
 * GameServer and sets the activity and the listener on UnityPlayer's static fields. For each call
 * it compares the size of UnityPlayer.messages before and after sending and idling the main
 * looper.
 */
package com.welmezo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.solritor.inland.excitation.Excitation;
import com.unity3d.player.UnityPlayer;
import com.welmezo.sdk.GlueUnityPlugin;
import com.welmezo.standin.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plays the host app and Unity: the app's Application starts the SDK, an Activity stands for
 * Unity's, and each line of the calls file (-Dcalls, message id, method name, params JSON) is sent
 * through GlueUnityPlugin.sendMessage as Unity sends it. Every message Unity gets is printed.
 * Checks nothing. In this unsigned app the licence check keeps init's rule module from starting,
 * so init gets no reply, and there is no rule script, so rule calls end in their error replies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UnityHostExample.HostApp.class)
public class UnityHostExample {

    public static class HostApp extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            Excitation.init(this);
        }
    }

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        System.out.println("game server: " + System.getProperty("glue.api.baseUrl"));
        // Set before any message is sent, so plugin code that reads UnityPlayer.currentActivity
        // finds an activity that is already set up.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.listener = (gameObject, method, message) ->
                System.out.println("  " + gameObject + "." + method + " <- " + message);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            // The # test is on the untrimmed line, so a # after leading spaces is not treated as a
            // comment.
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            // The limit of 3 keeps spaces inside the params JSON. For example, 7 getConfig {"a":
            // 1} gives id 7, method getConfig and params {"a": 1}. Each line needs at least an id
            // and a method name.
            String[] call = line.trim().split("\\s+", 3);
            String params = call.length > 2 ? call[2] : "{}";
            System.out.println(call[1] + " [" + call[0] + "] " + params);
            int before = UnityPlayer.messages.size();
            GlueUnityPlugin.sendMessage(call[0], call[1], params);
            // Runs whatever the call posted to the main thread, so the size check below can see
            // replies that were posted there.
            shadowOf(Looper.getMainLooper()).idle();
            // If messages did not grow, the call produced nothing before the looper went idle.
            if (UnityPlayer.messages.size() == before) {
                System.out.println("  (no reply)");
            }
        }
        server.stop();
    }
}
