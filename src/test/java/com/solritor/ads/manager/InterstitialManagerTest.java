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
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {
    private final AdsModule ads = ModuleRegistry.getAdsModule();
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
        assertEquals(2, count("ToponAdLoaded"));
        assertEquals(1, count("MopubStartPlayAd"));
    }

    @Test
    public void aPlayErrorReportsTheErrorAndMarksShowFail() throws Exception {
        InterstitialManager.getInstance().loadAd(activity, "in2");
        // shown before the load has come back
        ads.showAds(ads.saveAdInfo(new AdInfo("in2", "levelEnd", AdKind.Interstitial, AdFillMode.ForceTrue)), r);
        idle();
        assertEquals("error play ads fail: no ad loaded", r.last);
        assertEquals(AdStatus.ShowFail, slot("in2").getStatus());
        assertTrue(com.solritor.core.modules.ads.AdsModuleTest.events().contains("showAdsFail"));
    }

    private static AdSlot<?> slot(String id) {
        return InterstitialManager.getInstance().getAdMap().get(id);
    }

    private static int count(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            n += item.msg.startsWith(event + " ") ? 1 : 0;
        }
        return n;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
