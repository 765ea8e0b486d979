/*
 * Runs the ad startup end to end under Robolectric. A stored registration time marks the user as
 * old, and a Unity init message sent from a background thread sets up the placements. A reporting
 * loop then loads every slot off the main thread. The test waits on the log for the loop's slot
 * report, drains the main looper, and then checks each manager's slot state.
 */
package com.solritor.ads.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.solritor.ads.manager.BannerManager;
import com.solritor.ads.manager.InterstitialManager;
import com.solritor.ads.manager.NativeAdManager;
import com.solritor.ads.manager.RewardVideoManager;
import com.solritor.ads.placement.PlacementStore;
import com.solritor.core.utils.PreferenceStore;
import com.solritor.inland.excitation.Excitation;
import com.unity3d.player.UnityPlayer;
import com.welmezo.sdk.GlueUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TopOnManagerTest {

    @Test
    public void oldUserGetsAssetsOldSetAndTheReportingLoopLoadsEverySlot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // first launched two days ago
        new PreferenceStore(app, ".asd.zq").commitString("registerTime",
                String.valueOf(System.currentTimeMillis() - 2L * 24 * 3600 * 1000));
        Excitation.init(app);
        // Set before the init message is sent, so that an activity exists when init runs.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unity calls in on a thread of its own; there is no rule script, so getPlacementAdId
        // fails and the asset's "old" set is used
        Thread unity = new Thread(() -> GlueUnityPlugin.sendMessage("1", "init", "{}"));
        unity.start();
        // join waits for sendMessage to return. idle then runs whatever that call posted to the
        // main looper.
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();

        PlacementStore store = PlacementStore.getInstance();
        assertArrayEquals(new String[]{"b_old_reward_1", "b_old_reward_2"}, store.getRewardVideoIds());
        assertArrayEquals(new String[]{"b_old_splash_1"}, store.getSplashIds());

        // the loop's first round ends with its slot report
        long end = System.currentTimeMillis() + 20000;
        while (!reported() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(reported());
        // Runs any main-looper tasks posted during the round before slot states are read.
        shadowOf(Looper.getMainLooper()).idle();

        TopOnManager.AdStatus ok = TopOnManager.AdStatus.LoadSuccess;
        assertEquals(ok, RewardVideoManager.getInstance().getAdMap().get("b_old_reward_1").getStatus());
        assertEquals(ok, RewardVideoManager.getInstance().getAdMap().get("b_old_reward_2").getStatus());
        assertEquals(ok, InterstitialManager.getInstance().getAdMap().get("b_old_inter_1").getStatus());
        assertEquals(ok, NativeAdManager.getInstance().getAdMap().get("b_old_native_1").getStatus());
        // Banner readiness is checked through isAdReady rather than through a slot status.
        assertTrue(BannerManager.getInstance().isAdReady("b_old_banner_1"));
    }

    /**
     * Scans the messages ShadowLog recorded under the DebugLog tag for one that starts with
     * "TopOnAdsInfo".
     */
    private static boolean reported() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DebugLog")) {
            if (item.msg.startsWith("TopOnAdsInfo")) {
                return true;
            }
        }
        return false;
    }
}
