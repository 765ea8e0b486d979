/*
 * Tests the interstitial path from AdsModule.showAds through InterstitialManager. A loaded slot
 * shows and, once closed, reports success and starts another load. A show asked of a slot that is
 * still loading is served by another loaded slot. A play error, forced through a shadow of an SDK
 * class, reports the error text and leaves the slot in ShowFail. Replies land in a Result whose
 * last field holds the latest one, and analytics events are counted from the AnalyticsModule log
 * tag.
 */
package com.solritor.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solritor.ads.core.AdSlot;
import com.solritor.ads.core.TopOnManager.AdStatus;
import com.solritor.core.ModuleRegistry;
import com.solritor.core.SdkCore;
import com.solritor.core.modules.ads.AdsModule;
import com.solritor.core.modules.ads.AdsModule.AdFillMode;
import com.solritor.core.modules.ads.AdsModule.AdInfo;
import com.solritor.core.modules.ads.AdsModule.AdKind;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    private final AdsModule ads = ModuleRegistry.getAdsModule();
    /**
     * Collects replies from showAds; last holds the most recent reply.
     */
    private final com.solritor.core.modules.ads.AdsModuleTest.Result r = new com.solritor.core.modules.ads.AdsModuleTest.Result();
    private Activity activity;

    @Before
    public void setUp() {
        SdkCore.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void closeReportsSuccessAndLoadsTheNextAd() throws Exception {
        InterstitialManager.getInstance().loadAd(activity, "in1");
        idle();
        ads.showAds(ads.saveAdInfo(new AdInfo("in1", "levelEnd", AdKind.Interstitial, AdFillMode.Auto)), r);
        idle();
        assertEquals("true", r.last);
        assertEquals(AdStatus.LoadSuccess, slot("in1").getStatus());
        // Two loads are logged, the first one and the reload after the close, while one
        // MopubStartPlayAd marks the single show.
        assertEquals(2, count("ToponAdLoaded"));
        assertEquals(1, count("MopubStartPlayAd"));
    }

    @Test
    public void aSlotStillLoadingLendsItsShowToALoadedOne() throws Exception {
        InterstitialManager.getInstance().loadAd(activity, "in3");
        idle();
        // in4 is left loading, with no idle, while in3 has already loaded.
        InterstitialManager.getInstance().loadAd(activity, "in4");
        ads.showAds(ads.saveAdInfo(new AdInfo("in4", "levelEnd", AdKind.Interstitial, AdFillMode.Auto)), r);
        idle();
        assertEquals("true", r.last);
    }

    @Test
    @Config(shadows = FailedShow.class, instrumentedPackages = "com.anythink.a.b")
    public void aPlayErrorReportsTheErrorAndMarksShowFail() throws Exception {
        InterstitialManager.getInstance().loadAd(activity, "in2");
        idle();
        ads.showAds(ads.saveAdInfo(new AdInfo("in2", "levelEnd", AdKind.Interstitial, AdFillMode.ForceTrue)), r);
        idle();
        // The reply is "error play ads fail: " followed by the SDK error's message, here "no ad
        // loaded".
        assertEquals("error play ads fail: no ad loaded", r.last);
        assertEquals(AdStatus.ShowFail, slot("in2").getStatus());
        assertTrue(com.solritor.core.modules.ads.AdsModuleTest.events().contains("showAdsFail"));
    }

    /** The SDK fails to show its loaded ad. */
    @Implements(com.anythink.a.b.a.class)
    public static class FailedShow {
        @RealObject
        private com.anythink.a.b.a real;

        @Implementation
        protected void c() {
            // Reads the real object's private listener field by reflection and calls its b with an
            // error built from "not_ready" and "no ad loaded".
            com.anythink.a.b.b listener = ReflectionHelpers.getField(real, "listener");
            listener.b(new com.anythink.core.c.i("not_ready", "no ad loaded", "", ""));
        }
    }

    private static AdSlot<?> slot(String id) {
        return InterstitialManager.getInstance().getAdMap().get(id);
    }

    /**
     * Counts AnalyticsModule messages that begin with the event name and a space, so event names
     * that share a prefix are not counted together.
     */
    private static int count(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            n += item.msg.startsWith(event + " ") ? 1 : 0;
        }
        return n;
    }

    /**
     * Runs every task ready on the main looper, including tasks that those tasks post.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
