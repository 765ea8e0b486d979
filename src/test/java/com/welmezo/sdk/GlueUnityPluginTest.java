/*
 * Drives GlueUnityPlugin.sendMessage with a message id, a method name and JSON params, then reads
 * the answers back from UnityPlayer.messages, where reply() finds each one by its id. setUp gives
 * every test a fresh Excitation, a plain Activity as Unity's current activity, an empty message
 * list and the loaded placements. Screens, dialogs and toasts that a call opens are caught through
 * Robolectric's shadows. idle() drains the main looper so posted ad callbacks and replies have run
 * before a test asserts.
 */
package com.welmezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.solritor.ads.manager.NativeAdManager;
import com.solritor.ads.placement.PlacementLoader;
import com.solritor.ads.view.NativeAdsDialog;
import com.solritor.excitation.inland.R;
import com.solritor.inland.excitation.Excitation;
import com.solritor.inland.view.ElectronicCommerceDialog;
import com.solritor.inland.view.GoldAcquireStrategyActivity;
import com.solritor.inland.view.GoldBalanceActivity;
import com.solritor.inland.view.KnightSuccessDialog;
import com.unity3d.player.UnityPlayer;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Unity's calls, sent as Unity sends them, in an app where the rule script never starts. */
@RunWith(RobolectricTestRunner.class)
public class GlueUnityPluginTest {
    private Activity game;

    @Before
    public void setUp() {
        Excitation.init(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = game;
        // UnityPlayer.messages is static and outlives a test, so clearing it keeps reply() from
        // finding an earlier test's answers.
        UnityPlayer.messages.clear();
        // the asset's placements, as the ads module's start loads them
        PlacementLoader.loadPlacements(game);
    }

    /** The payload Unity got for the call with this message id, e.g. {"code":0}. */
    static String reply(String id) {
        // Scans a copy of the list in order, and the first payload carrying the id wins; every
        // message must be addressed to GlueManager.onMessage or the test fails here.
        for (String[] m : UnityPlayer.messages.toArray(new String[0][])) {
            assertEquals("GlueManager", m[0]);
            assertEquals("onMessage", m[1]);
            // The closing quote is part of the pattern, so id "1" does not match a payload with
            // "id":"10".
            if (m[2].contains("\"id\":\"" + id + "\"")) {
                // Payloads nest their data as a JSON string with escaped quotes, and unescaping
                // lets callers search plainly: "data":"{\"code\":0}" becomes "data":"{"code":0}".
                return m[2].replace("\\\"", "\"");
            }
        }
        // Null means no answer for this id yet, and the callers' contains then throws a
        // NullPointerException rather than failing an assertion.
        return null;
    }

    @Test
    public void getUserInfoRepliesTheUserOnceReady() {
        GlueUnityPlugin.sendMessage("1", "getUserInfo", "{}");
        // Before ServerSession.init has succeeded, getUserInfo answers code -1000 with sdk not
        // init.
        assertTrue(reply("1"), reply("1").contains("{\"msg\":\"sdk not init\",\"code\":-1000}"));

        // GameServer is given known balances, and init must report 1 (success) before the second
        // call can return them.
        GameServer server = GameServer.start();
        server.set("coin", 1234);
        server.set("diamond", 56);
        assertEquals(1, ServerSession.init());
        GlueUnityPlugin.sendMessage("2", "getUserInfo", "{}");
        String r = reply("2");
        // This test does not set userId 10001 or isBindWechat false, so they come from
        // GameServer's own state.
        assertTrue(r, r.contains("\"code\":0") && r.contains("\"userId\":\"10001\"") && r.contains("\"coinBalance\":1234")
                && r.contains("\"diamondBalance\":56") && r.contains("\"isBindWechat\":false"));
        server.stop();
    }

    @Test
    public void showRewardViewShowsTheMessageThenReplies() {
        GlueUnityPlugin.sendMessage("5", "showRewardView", "{\"id\":\"+100 coins\"}");
        // The toast has its own layout, so its text is read from the R.id.toast_tv view inside it.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals("+100 coins", text.getText().toString());
        assertTrue(reply("5"), reply("5").contains("\"data\":\"{\"code\":0}\""));
    }

    @Test
    public void showNativeAdsViewTakesNumericStringsAndRefusesAMissingFraction() {
        // A native ad must be loaded first; its load result is posted to the main looper, and
        // idle() runs it.
        NativeAdManager.getInstance().loadAd(game, "b_new_native_1");
        idle();
        // right is missing, so the call answers code -1000 with an "is null" message, and no
        // NativeAdsDialog is created.
        GlueUnityPlugin.sendMessage("6", "showNativeAdsView", "{\"top\":0.25,\"bottom\":0.75,\"left\":0.125}");
        assertTrue(reply("6"), reply("6").contains("\"code\":-1000") && reply("6").contains("is null"));
        assertNull(NativeAdsDialog.instance);

        // Numeric strings for top, bottom and left are accepted beside a plain number for right.
        GlueUnityPlugin.sendMessage("7", "showNativeAdsView", "{\"top\":\"0.25\",\"bottom\":\"0.75\",\"left\":\"0.125\",\"right\":0.875}");
        idle();
        assertTrue(reply("7"), reply("7").contains("\"code\":0"));
        // The dialog is placed by screen fractions: left 0.125 gives x = width / 8 and top 0.25
        // gives y = height / 4, e.g. 40 and 120 on a 320 x 480 display.
        WindowManager.LayoutParams p = NativeAdsDialog.instance.getWindow().getAttributes();
        assertEquals(game.getResources().getDisplayMetrics().widthPixels / 8, p.x);
        assertEquals(game.getResources().getDisplayMetrics().heightPixels / 4, p.y);
    }

    @Test
    public void withdrawRepliesTheReportOrTheCloseError() {
        GlueUnityPlugin.sendMessage("8", "withdraw", "{}");
        // started() asserts that withdraw opened GoldBalanceActivity, and its intent builds the
        // screen.
        ActivityController<GoldBalanceActivity> screen = Robolectric.buildActivity(GoldBalanceActivity.class, started(GoldBalanceActivity.class)).setup();
        GoldBalanceActivity.recordConsume(0, 300); // as the withdraw screen does after an exchange
        // The reply is read after the screen is destroyed; it reports the 300 consumed and the
        // balance of 0 recorded just above.
        screen.destroy();
        String r = reply("8");
        assertTrue(r, r.contains("\"code\":0") && r.contains("\"consumeCoinsAmount\":300") && r.contains("\"coinsBalance\":0"));

        Robolectric.buildActivity(Activity.class).setup();
        GlueUnityPlugin.sendMessage("9", "withdraw", "{}");
        // This time the screen closes with nothing recorded, so the answer is the -1000 close
        // error with its fixed message.
        Robolectric.buildActivity(GoldBalanceActivity.class, started(GoldBalanceActivity.class)).setup().destroy();
        assertTrue(reply("9"), reply("9").contains("{\"msg\":\"未能够提现或没有提现\",\"code\":-1000}"));
    }

    @Test
    public void showStrategyAndShowMarketEntranceOpenTheirScreens() {
        GlueUnityPlugin.sendMessage("10", "showStrategy", "{}");
        started(GoldAcquireStrategyActivity.class);
        assertTrue(reply("10"), reply("10").contains("\"data\":\"{\"code\":0}\""));

        GlueUnityPlugin.sendMessage("11", "showMarketEntrance", "{}");
        assertEquals(ElectronicCommerceDialog.class, ShadowDialog.getLatestDialog().getClass());
        ShadowDialog.getLatestDialog().dismiss();
        // Setting isReceived in the ElectronicCommerceDialog preferences makes the next call show
        // KnightSuccessDialog instead; commit writes the flag synchronously, before that call
        // reads it.
        game.getSharedPreferences("ElectronicCommerceDialog", 0).edit().putBoolean("isReceived", true).commit();
        GlueUnityPlugin.sendMessage("12", "showMarketEntrance", "{}");
        assertEquals(KnightSuccessDialog.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(reply("12"), reply("12").contains("\"data\":\"{\"code\":0}\""));
    }

    @Test
    public void ruleCallsWithoutTheRuleScriptReplyTheirErrors() {
        // gameData is itself JSON, sent as an escaped string inside params.
        GlueUnityPlugin.sendMessage("14", "trigger", "{\"event\":\"levelEnd\",\"gameData\":\"{\\\"level\\\":3}\"}");
        idle();
        String r = reply("14");
        // With no rule script, trigger answers code 203 and echoes the event name in data, while
        // dailyBonus below gives code 1000 and no data.
        assertTrue(r, r.contains("{\"msg\":\"JavascriptCore init not called\",\"code\":203,\"data\":{\"eventName\":\"levelEnd\"}}"));

        GlueUnityPlugin.sendMessage("15", "dailyBonus", "{\"day\":2}");
        idle();
        assertTrue(reply("15"), reply("15").contains("{\"msg\":\"JavascriptCore init not called\",\"code\":1000}"));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each started activity is checked
     * once, in start order.
     */
    private static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Runs the tasks that are due now without moving the looper's clock, so posted callbacks run
     * but delayed ones wait.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
