/*
 * Drives the page's reward-ad calls through the bridge and checks each JSON reply that native code
 * writes back to the page. The test starts the SDK with RulePage, finishes the page load, and then
 * asks for an ad before any placement is known. It then answers the rule's getPlacementAdId
 * request so placements load, and shows an ad twice, the second time before the used ad has
 * reloaded.
 */
package com.solritor.core.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solritor.ads.AdsConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RulePage.Recorder.class)
public class JsApiHandlerAdsTest {
    /**
     * Counter behind message ids; each call increments it first, so ids run "1", "2" and so on
     * within one test instance.
     */
    private int calls;

    private String call(String method, String entrance) {
        String id = String.valueOf(++calls);
        // The params are built by concatenation, so an empty entrance becomes {"entrance":""},
        // which the handler rejects with a 500 RequestError instead of treating it as an unknown
        // placement.
        RulePage.driver().sendToNative(id, method, "{\"entrance\":\"" + entrance + "\"}", -1);
        return id;
    }

    @Test
    public void pageAsksForAndShowsRewardAds() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create();
        RulePage.start(activity.get());
        activity.start().resume();
        RulePage.finishLoad();

        // no placements yet
        assertEquals("null,{\"hasAds\":false}", RulePage.reply(call("hasRewardAds", "r1")));
        assertEquals("null,{\"code\":202}", RulePage.reply(call("showRewardAds", "r1")));
        assertEquals("{\"code\":500,\"domain\":\"RequestError\",\"message\":\"param entrance invalid\"},null",
                RulePage.reply(call("showRewardAds", "")));

        // the rule names the placements (a missing or "null" type has none); they are loaded
        RulePage.answer("getPlacementAdId", "{\"rewardVideo\":\"r1\",\"interstitial\":\"null\"}");
        // await idles the main looper and polls until the ad-loaded event has been logged, so
        // hasRewardAds is only asked once loading has finished.
        RulePage.await(() -> RulePage.event(AdsConstants.EventNames.TOPON_AD_LOADED));
        assertEquals("null,{\"hasAds\":true}", RulePage.reply(call("hasRewardAds", "r1")));

        String shown = call("showRewardAds", "r1");
        // Runs main-looper tasks one at a time, at most ten, and stops at the first task that
        // produces this id's reply, so later queued tasks are left unrun.
        for (int i = 0; i < 10 && RulePage.reply(shown) == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("null,{\"code\":0}", RulePage.reply(shown));

        // shown again before the used ad has reloaded: not ready
        String again = call("showRewardAds", "r1");
        // The reply to the second show may come from a posted task, so the looper is drained until
        // one is recorded; it is 202 because the used ad is not ready again yet.
        RulePage.await(() -> RulePage.reply(again) != null);
        assertEquals("null,{\"code\":202}", RulePage.reply(again));
    }
}
