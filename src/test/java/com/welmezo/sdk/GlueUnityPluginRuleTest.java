/*
 * Tests Unity's trigger, getAdsStatus and showAds calls with a recorded rule page that the test
 * answers. One activity, held in a static field and built on first use, carries the rule page for
 * both tests. A trigger replies with an ad id of 32 word characters, or with code 201 and a red
 * envelope for excitation routes. The id then drives the status and show calls until a show uses
 * it up.
 */
package com.welmezo.sdk;

import static com.welmezo.sdk.GlueUnityPluginTest.idle;
import static com.welmezo.sdk.GlueUnityPluginTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritor.ads.manager.RewardVideoManager;
import com.solritor.ads.manager.RewardVideoManagerTest;
import com.solritor.core.jsbridge.RulePage;
import com.solritor.inland.view.RedEnvelopeDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Unity's trigger and ads calls with the rule page played (reward videos are closed unrewarded). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RulePage.Recorder.class, RewardVideoManagerTest.SkippedVideo.class}, instrumentedPackages = "com.anythink.b.b")
public class GlueUnityPluginRuleTest {
    // Static so setUp builds the activity and starts the rule page only while it is null.
    private static ActivityController<Activity> game;

    @Before
    public void setUp() throws Exception {
        if (game == null) {
            game = Robolectric.buildActivity(Activity.class).create();
            RulePage.start(game.get());
            game.start().resume();
            RulePage.finishLoad();
            UnityPlayer.currentActivity = game.get();
        }
    }

    /** Unity triggers levelEnd, the rule answers; the reply Unity got. */
    private static String trigger(String id, String answer) {
        // gameData is a JSON string inside the message; the rule script receives it as an object.
        GlueUnityPlugin.sendMessage(id, "trigger", "{\"event\":\"levelEnd\",\"gameData\":\"{\\\"level\\\":3}\"}");
        idle();
        RulePage.answer("triggerRoute", answer);
        idle();
        return reply(id);
    }

    // A normal-ads answer at entrance "rv3"; fillMode is passed through as given.
    private static String ad(String kind, int fillMode) {
        return "{\"resultType\":\"normalAds\",\"kind\":\"" + kind + "\",\"entrance\":\"rv3\",\"fillMode\":" + fillMode + "}";
    }

    private static String call(String id, String method, String adId) {
        GlueUnityPlugin.sendMessage(id, method, "{\"id\":\"" + adId + "\"}");
        idle();
        return reply(id);
    }

    private static String adId(String reply) {
        // The id is taken from the first match of 32 word characters; the assertion fails if there
        // is none.
        Matcher m = Pattern.compile("\"id\":\"(\\w{32})\"").matcher(reply);
        assertTrue(reply, m.find());
        return m.group(1);
    }

    @Test
    public void triggerRepliesTheRulesAdOrTheRedEnvelope() {
        String r = trigger("3", ad("empty", 0));
        String script = RulePage.scripts.get(RulePage.scripts.size() - 1);
        assertTrue(script, script.contains("\"ruleName\":\"levelEnd\"") && script.contains("\"gameData\":{\"level\":3}"));
        assertTrue(r, r.contains("\"code\":0") && r.contains("\"kind\":\"empty\"") && r.contains("\"type\":\"normalAds\"")
                && r.contains("\"eventName\":\"levelEnd\""));
        adId(r);

        // An excitation answer gives code 201 and shows the red envelope instead of an ad id.
        r = trigger("4", "{\"resultType\":\"excitationAds\",\"kind\":\"empty\",\"entrance\":\"e\",\"fillMode\":0,\"excInfo\":{\"price\":25}}");
        assertTrue(r, r.contains("{\"code\":201,\"data\":{\"eventName\":\"levelEnd\"}}"));
        assertEquals(RedEnvelopeDialog.class, ShadowDialog.getLatestDialog().getClass());
    }

    @Test
    public void adsStatusAndShowForTriggeredAds() {
        String shown = adId(trigger("5", ad("empty", 0)));
        // The status data is a JSON string; code 0 here precedes the show.
        assertTrue(call("6", "getAdsStatus", shown).contains("\"data\":\"{\"code\":0}\""));
        String r = call("7", "showAds", shown);
        assertTrue(r, r.contains("{\"code\":0,\"data\":{\"eventName\":\"levelEnd\",\"type\":\"normalAds\"}}"));
        // After one show the id is forgotten: status gives code 2 and a second show gives code
        // 302.
        r = call("8", "getAdsStatus", shown);
        assertTrue(r, r.contains("{\"msg\":\"unknown id(" + shown + ")\",\"code\":2}"));
        r = call("9", "showAds", shown);
        assertTrue(r, r.contains("{\"msg\":\"unknown id(" + shown + ")\",\"code\":302}"));

        String unfilled = adId(trigger("10", ad("rewardVideo", 2)));
        // No reward video is loaded at "rv3" yet, so this id's status is code 1.
        assertTrue(call("11", "getAdsStatus", unfilled).contains("{\"code\":1}"));

        RewardVideoManager.getInstance().loadAd(game.get(), "rv3");
        idle();
        String skipped = adId(trigger("12", ad("rewardVideo", 1)));
        // The activity is paused before the show and resumed after it, and the reply is read only
        // after the resume.
        game.pause();
        call("13", "showAds", skipped);
        game.resume();
        r = reply("13");
        // The closed, unrewarded video ends with code 301.
        assertTrue(r, r.contains("{\"code\":301,\"data\":{\"eventName\":\"levelEnd\",\"type\":\"normalAds\"}}"));
    }
}
