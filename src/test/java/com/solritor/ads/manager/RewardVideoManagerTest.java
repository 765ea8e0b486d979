/*
 * Tests the reward-video path through AdsModule and RewardVideoManager, using an activity whose
 * lifecycle the test controls. checkAdInfo answers "false" until the slot's load finishes and
 * "true" after it. A rewarded close reaches the caller as success. Shows are counted, and the
 * fifth logs a single purchase that is also stored in the manager's preferences. A loading slot
 * lends its show to a loaded one. Two shadows of an SDK class force either a play error or a close
 * without reward, and the latter is answered only once the activity resumes.
 */
package com.solritor.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.solritor.ads.core.TopOnManager;
import com.solritor.core.ModuleRegistry;
import com.solritor.core.SdkCore;
import com.solritor.core.modules.ads.AdsModule;
import com.solritor.core.modules.ads.AdsModule.AdFillMode;
import com.solritor.core.modules.ads.AdsModule.AdInfo;
import com.solritor.core.modules.ads.AdsModule.AdKind;
import com.solritor.core.modules.ads.AdsModuleTest.Result;

import static com.solritor.core.modules.ads.AdsModuleTest.events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoManagerTest {
    private final AdsModule ads = ModuleRegistry.getAdsModule();
    private ActivityController<Activity> controller;
    private final Result r = new Result();

    @Before
    public void setUp() {
        SdkCore.getInstance().init(RuntimeEnvironment.getApplication());
        // create() without start lets the activity be handed to ModuleRegistry before it resumes.
        // The controller is kept so that tests can pause and resume it later.
        controller = Robolectric.buildActivity(Activity.class).create();
        ModuleRegistry.setContext(controller.get());
        controller.start().resume();
    }

    @Test
    public void rewardedCloseReachesOnSuccessAndTheFifthRewardTracksAPurchase() throws Exception {
        RewardVideoManager.getInstance().loadAd(controller.get(), "rv1");
        String id = ads.saveAdInfo(new AdInfo("doubleCoins", "levelEnd", AdKind.RewardVideo, AdFillMode.Auto));
        // Asked before idle, while the load is still pending, so the answer is "false".
        ads.checkAdInfo(id, r);
        assertEquals("false", r.last);
        idle();
        ads.checkAdInfo(id, r);
        assertEquals("true", r.last);

        ads.showAds(id, r);
        idle();
        assertEquals("true", r.last);
        // The message argument prints the event list if the assertion fails.
        assertTrue(events(), events().contains("ToponAdReward") && events().contains("showAdsComplete"));

        // The show above was the first, so i numbers shows 2 to 6. purchases() is 0 for shows 2 to
        // 4, 1 at the fifth, and still 1 at the sixth, so the purchase is logged only once.
        for (int i = 2; i <= 6; i++) {
            ads.showAds(ads.saveAdInfo(new AdInfo("doubleCoins", "levelEnd", AdKind.RewardVideo, AdFillMode.Auto)), r);
            idle();
            assertEquals("true", r.last);
            assertEquals(i < 5 ? 0 : 1, purchases());
        }
        // After six shows the stored count is 1, matching the single logged purchase.
        assertEquals(1, controller.get().getSharedPreferences("RewardVideoManager", Context.MODE_PRIVATE)
                .getInt("onEventPurchase", 0));
    }

    @Test
    public void aSlotStillLoadingLendsItsShowToALoadedOne() throws Exception {
        RewardVideoManager.getInstance().loadAd(controller.get(), "rv4");
        idle();
        RewardVideoManager.getInstance().loadAd(controller.get(), "rv5");
        ads.showAds(ads.saveAdInfo(new AdInfo("rv5", "levelEnd", AdKind.RewardVideo, AdFillMode.Auto)), r);
        idle();
        assertEquals("true", r.last);
    }

    @Test
    @Config(shadows = FailedVideo.class, instrumentedPackages = "com.anythink.b.b")
    public void aFailedPlayReachesOnError() throws Exception {
        RewardVideoManager.getInstance().loadAd(controller.get(), "rv2");
        idle();
        ads.showAds(ads.saveAdInfo(new AdInfo("rv2", "levelEnd", AdKind.RewardVideo, AdFillMode.ForceTrue)), r);
        idle();
        assertEquals("error play ads fail: no ad loaded", r.last);
        assertEquals(TopOnManager.AdStatus.ShowFail, RewardVideoManager.getInstance().getAdMap().get("rv2").getStatus());
        assertTrue(events().contains("showAdsFail"));
    }

    @Test
    @Config(shadows = SkippedVideo.class, instrumentedPackages = "com.anythink.b.b")
    public void aSkippedCloseReachesOnCloseOnceTheAppIsBack() throws Exception {
        RewardVideoManager.getInstance().loadAd(controller.get(), "rv3");
        idle();
        // Pausing before the show holds back the reply. r.last stays null until resume, when the
        // close is delivered as "false".
        controller.pause();
        ads.showAds(ads.saveAdInfo(new AdInfo("rv3", "levelEnd", AdKind.RewardVideo, AdFillMode.ForceTrue)), r);
        idle();
        assertNull(r.last);
        controller.resume();
        assertEquals("false", r.last);
        assertTrue(events().contains("showAdsCancel"));
    }

    /** The player closes the video before it has earned its reward. */
    @Implements(com.anythink.b.b.a.class)
    public static class SkippedVideo {
        @RealObject
        private com.anythink.b.b.a real;

        @Implementation
        protected void c() {
            com.anythink.b.b.b listener = ReflectionHelpers.getField(real, "listener");
            // One info built from "rv3" is passed to the listener's a, b and c, in that order.
            // This sequence is what the skipped-close test expects to end as a cancel.
            com.anythink.core.c.a info = new com.anythink.core.c.a("rv3");
            listener.a(info);
            listener.b(info);
            listener.c(info);
        }
    }

    /** The SDK fails to play its loaded video. */
    @Implements(com.anythink.b.b.a.class)
    public static class FailedVideo {
        @RealObject
        private com.anythink.b.b.a real;

        @Implementation
        protected void c() {
            com.anythink.b.b.b listener = ReflectionHelpers.getField(real, "listener");
            // Calls the listener's a with an error and an info for rv2. The error's message "no ad
            // loaded" ends up in the reply.
            listener.a(new com.anythink.core.c.i("not_ready", "no ad loaded", "", ""), new com.anythink.core.c.a("rv2"));
        }
    }

    /**
     * Counts the MarketModule messages that start with "purchase rewardVideoFirst5".
     */
    private static int purchases() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MarketModule")) {
            n += item.msg.startsWith("purchase rewardVideoFirst5") ? 1 : 0;
        }
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
