/*
 * Shared steps for the screen tests, all resting on Robolectric's shadows. They set up the game
 * activity with its ads, find the activity started last or the last dialog of a class, read view
 * texts and toasts, read the last message sent to Unity, and drain the main looper. Callers use
 * idle after actions whose effects are posted to the main thread.
 */
package com.solritor.inland.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.solritor.ads.manager.BannerManager;
import com.solritor.ads.manager.NativeAdManager;
import com.solritor.ads.placement.PlacementLoader;
import com.solritor.excitation.inland.R;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the screens' tests share. */
final class Screens {

    /** The game's activity, current for the SDK and Unity, with its ads loaded. */
    static Activity game() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        loadAds(game);
        return game;
    }

    /** Loads a native ad and a banner as the game loads them. */
    static void loadAds(Activity game) {
        PlacementLoader.loadPlacements(game);
        NativeAdManager.getInstance().loadAd(game, "b_new_native_1");
        BannerManager.getInstance().loadAd(game, "b_new_banner_1");
        idle();
    }

    /** The activity the app started last, which must be of that class, created and resumed. */
    static <T extends Activity> ActivityController<T> opened(Class<T> type) {
        // Robolectric's queue of started intents is consumed here, so each started activity can be
        // opened only once; with none started the intent is null and the next line fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The last dialog of that class shown, or null. */
    static <T extends Dialog> T dialog(Class<T> type) {
        T last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Later matches overwrite earlier ones, so the last shown dialog of that class wins.
            last = type.isInstance(dialog) ? type.cast(dialog) : last;
        }
        return last;
    }

    /**
     * The text of that view, which must be a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the last toast, shown in custom_toast. */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /**
     * The body (element 2) of the newest message Unity received; the list must not be empty.
     */
    static String lastReply() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
    }

    /**
     * Runs everything already due on the main looper without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
