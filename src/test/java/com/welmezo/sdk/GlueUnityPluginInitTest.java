/*
 * Runs Unity's "init" on a game activity in an app whose signature does not match. Init starts,
 * binds the SDK to Unity's activity and logs its events, but the start stays held back and no
 * reply goes to Unity. It also checks window focus after pause and resume. Finally it checks that
 * the withdraw completion listener init installs sends Unity a goto_taskview event.
 */
package com.welmezo.sdk;

import static com.welmezo.sdk.GlueUnityPluginTest.idle;
import static com.welmezo.sdk.GlueUnityPluginTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritor.core.InitConfig2;
import com.solritor.core.ModuleRegistry;
import com.solritor.exc.SdkModule;
import com.solritor.inland.excitation.Excitation;
import com.solritor.inland.view.WithdrawDepositActivity;
import com.unity3d.player.UnityPlayer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Unity's init in this unsigned app. */
@RunWith(RobolectricTestRunner.class)
public class GlueUnityPluginInitTest {
    public static class Game extends Activity {
        /**
         * Records the last window-focus change so the test can see whether focus came back after
         * resume.
         */
        boolean focused;

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            focused = hasFocus;
        }
    }

    @Test
    public void initStartsOnUnitysActivityButNoSuccessPassesTheLicenceCheck() {
        Excitation.init(RuntimeEnvironment.getApplication());
        assertTrue(InitConfig2.isInitialized()); // the settings match the app
        ActivityController<Game> game = Robolectric.buildActivity(Game.class).setup();
        UnityPlayer.currentActivity = game.get();
        GlueUnityPlugin.sendMessage("1", "init", "{}");
        idle();
        // Init binds the SDK to Unity's current activity.
        assertEquals(game.get(), ModuleRegistry.getContext());
        assertNotNull(ServerSession.event("sdkInitStart"));
        assertNotNull(ServerSession.event("RuleManagerInitFailed")); // no rule script
        assertNull(SdkModule.getCallback()); // start held back: the app is not signed with the key
        // No reply reaches Unity for request 1.
        assertNull(reply("1"));

        // Focus is cleared first so only the resume can set it again.
        game.get().focused = false;
        game.pause().resume();
        assertTrue(game.get().focused);

        // The listener was installed by init; it sends its event under the fixed id "_sdk_event_".
        WithdrawDepositActivity.onCompleteListener.onComplete();
        String event = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
        assertTrue(event, event.contains("\"id\":\"_sdk_event_\"") && event.contains("\"cmd\":\"goto_taskview\""));
    }
}
