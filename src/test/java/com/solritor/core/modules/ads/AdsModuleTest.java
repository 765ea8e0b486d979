/*
 * Tests AdsModule's save, check and show cycle, with every callback collected in Result, which
 * keeps only the last outcome as text. saveAdInfo validates an AdInfo and returns an id, and
 * checkAdInfo answers according to the fill mode. showAds plays the ad, reports it to analytics
 * and consumes the id, except when the ad is not filled. Analytics output is read from the
 * Robolectric log under the tag AnalyticsModule.
 */
package com.solritor.core.modules.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritor.core.ModuleRegistry;
import com.solritor.core.SdkCore;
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
public class AdsModuleTest {
    /**
     * The field is set when the test instance is created, which is before setUp runs SdkCore init.
     */
    private final AdsModule ads = ModuleRegistry.getAdsModule();

    @Before
    public void setUp() {
        SdkCore.getInstance().init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();
    }

    @Test
    public void showAdsPlaysAnEmptyAdOnceAndReportsIt() throws Exception {
        String id = ads.saveAdInfo(new AdInfo("home", "levelEnd", AdKind.Empty, AdFillMode.Auto));
        Result r = new Result();
        ads.showAds(id, r);
        // Result stores the boolean as text, so an ad that played reads "true".
        assertEquals("true", r.last);
        // The log must contain both the showAdsComplete event and the ad id; the log text is the
        // assertion message, so a failure shows it.
        assertTrue(events(), events().contains("showAdsComplete") && events().contains(id));

        // A second show of the same id fails as unknown, so a show consumes the saved id, and the
        // failure is logged as showAdsFail.
        ads.showAds(id, r);
        assertEquals("error unknown id(" + id + ")", r.last);
        assertTrue(events().contains("showAdsFail"));
    }

    @Test
    public void saveAdInfoChecksItsFields() throws Exception {
        // A null info, a null fill mode or a null kind each throw; nulls in the first two
        // arguments are accepted, and the entrance becomes "Unknown".
        assertThrows(Exception.class, () -> ads.saveAdInfo(null));
        assertThrows(Exception.class, () -> ads.saveAdInfo(new AdInfo("e", "g", AdKind.Empty, null)));
        assertThrows(Exception.class, () -> ads.saveAdInfo(new AdInfo("e", "g", null, AdFillMode.Auto)));
        AdInfo info = new AdInfo(null, null, AdKind.Empty, AdFillMode.Auto);
        ads.saveAdInfo(info);
        assertEquals("Unknown", info.getEntrance());
    }

    @Test
    public void checkAdInfoFollowsTheFillMode() throws Exception {
        assertEquals("false", check(AdKind.RewardVideo, AdFillMode.Auto)); // the backend has no ad
        // Splash is rejected with an error under Auto, not answered with false.
        assertEquals("error invalid ads kind: splash", check(AdKind.Splash, AdFillMode.Auto));
        assertEquals("true", check(AdKind.Empty, AdFillMode.Auto));
        // ForceTrue and ForceFalse decide the answer directly; MaxTimes answers false here.
        assertEquals("true", check(AdKind.RewardVideo, AdFillMode.ForceTrue));
        assertEquals("false", check(AdKind.RewardVideo, AdFillMode.ForceFalse));
        assertEquals("false", check(AdKind.RewardVideo, AdFillMode.MaxTimes));
        Result r = new Result();
        ads.checkAdInfo("nope", r);
        assertEquals("error unknown id(nope)", r.last);
    }

    @Test
    public void showAdsRefusesAnUnfilledAdAndKindsItCannotPlay() throws Exception {
        // ForceFalse makes showAds fail as not filled, and unlike the other failures this keeps
        // the id.
        String unfilled = ads.saveAdInfo(new AdInfo("e", "g", AdKind.Interstitial, AdFillMode.ForceFalse));
        Result r = new Result();
        ads.showAds(unfilled, r);
        assertEquals("error Ad not filled", r.last);
        ads.checkAdInfo(unfilled, r); // kept for a retry
        assertEquals("false", r.last);

        String splash = ads.saveAdInfo(new AdInfo("e", "g", AdKind.Splash, AdFillMode.ForceTrue));
        // Splash passes saveAdInfo but showAds rejects it, and this rejection does consume the id,
        // as the next show reports it unknown.
        ads.showAds(splash, r);
        assertEquals("error invalid ads kind: splash", r.last);
        ads.showAds(splash, r);
        assertEquals("error unknown id(" + splash + ")", r.last);
    }

    /**
     * Saves a fresh AdInfo for each case, so each check runs on its own id.
     */
    private String check(AdKind kind, AdFillMode mode) throws Exception {
        Result r = new Result();
        ads.checkAdInfo(ads.saveAdInfo(new AdInfo("e", "g", kind, mode)), r);
        return r.last;
    }

    /**
     * Joins every message logged under AnalyticsModule, one per line, so a contains check matches
     * any logged event.
     */
    public static String events() {
        StringBuilder b = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            b.append(item.msg).append('\n');
        }
        return b.toString();
    }

    /**
     * Serves as both callback types, and each call overwrites last: onResult(info, false) leaves
     * "false", and onError("x") leaves "error x".
     */
    public static class Result implements AdsModule.AdsCallback, AdsModule.AdInfoCallback {
        public String last;

        @Override
        public void onResult(AdInfo adInfo, boolean ok) {
            last = String.valueOf(ok);
        }

        @Override
        public void onError(String msg) {
            last = "error " + msg;
        }
    }
}
