/*
 * Exercises the market entrance dialog's countdown and the WeChat binding it leads to. The
 * remaining seconds and the server time at closing are kept in shared preferences. The test writes
 * those to simulate time away and reads the timer text back as seconds. The bind button then opens
 * the WeChat login, a login answer is fed back, and the bind request and user flag are checked.
 * Once the user is bound, the entrance shows a single KnightSuccessDialog instead of the
 * countdown.
 */
package com.solritor.inland.view;

import static com.solritor.inland.view.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.solritor.excitation.inland.R;
import com.solritor.inland.manager.ApiClient;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.net.ApiService;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXApiStandIn;
import com.valdera.wechatlib.utils.WechatBaseActivity;
import com.welmezo.sdk.GlueUnityPlugin;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ElectronicCommerceDialogTest {

    @Test
    public void countsDownAcrossInstancesBindsWechatAndThenShowsTheSuccess() {
        GameServer server = ServerSession.start();
        Screens.game();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ElectronicCommerceDialog", Context.MODE_PRIVATE);
        // away 600 s with 100 s left: the count has gone round its 80027 s cycle
        prefs.edit().putLong("downTime", 100).putLong("ServerTime", ApiClient.getInstance().getServerTime() - 600_000).commit();
        showMarketEntrance();
        ElectronicCommerceDialog wrapped = Screens.dialog(ElectronicCommerceDialog.class);
        // 100 − 600 = −500, and adding the 80027 s cycle gives 79527, or 79526 if a second passes
        // while opening.
        assertTrue(String.valueOf(seconds(wrapped)), seconds(wrapped) == 79527 || seconds(wrapped) == 79526);
        wrapped.findViewById(R.id.img_close).performClick();
        // Closing stores the dialog's own values, so the next pair is written after the close to
        // take effect on the next show.
        prefs.edit().putLong("downTime", 5000).putLong("ServerTime", ApiClient.getInstance().getServerTime() - 600_000).commit();

        showMarketEntrance();
        final ElectronicCommerceDialog first = Screens.dialog(ElectronicCommerceDialog.class);
        final long shown = seconds(first);
        // 5000 s less the 600 s it was away (and a second at most for the opening)
        assertTrue(String.valueOf(shown), shown == 4400 || shown == 4399);
        // Waiting until the text drops shows the countdown is ticking.
        ServerSession.await(() -> seconds(first) < shown);
        showMarketEntrance();
        // Asking again while the first dialog is open adds no dialog; the two counted are wrapped
        // and first.
        assertEquals(2, shown(ElectronicCommerceDialog.class));
        first.findViewById(R.id.img_close).performClick();
        long left = prefs.getLong("downTime", 0);
        // Closing stores the seconds still left, which are fewer than when first shown.
        assertTrue(left < shown);
        // the dialog has been away for a minute
        prefs.edit().putLong("ServerTime", prefs.getLong("ServerTime", 0) - 60_000).commit();
        showMarketEntrance();
        ElectronicCommerceDialog second = Screens.dialog(ElectronicCommerceDialog.class);
        // The stored seconds less the 60 s away, or 61 if the clock ticks during opening.
        assertTrue(seconds(second) == left - 60 || seconds(second) == left - 61);

        // Binding needs an initialised SDK, so init is done only now.
        assertEquals(1, ServerSession.init());
        second.findViewById(R.id.btn_knight).performClick();
        assertFalse(second.isShowing());
        ActivityController<WXActivity> wx = Screens.opened(WXActivity.class);
        // WeChat answers the login
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WechatBaseActivity.class)
                .putExtra(WXApiStandIn.EXTRA_ERR_CODE, 0)
                .putExtra(WXApiStandIn.EXTRA_STATE, ((SendAuth.Req) WXApiStandIn.lastReq).state)
                .putExtra(WXApiStandIn.EXTRA_CODE, "c1");
        // The answer carries the state from the last auth request and the code c1, which the bind
        // request must forward.
        Robolectric.buildActivity(WechatBaseActivity.class, answer).setup();
        ServerSession.await(() -> wx.get().isFinishing());
        assertEquals("c1", server.lastBody(ApiService.PATH_BIND_WECHAT).get("code"));
        assertEquals("wx0123456789abcdef", server.lastBody(ApiService.PATH_BIND_WECHAT).get("appId"));
        assertTrue(UserManager.getInstance().isBindWechat());

        showMarketEntrance();
        showMarketEntrance();
        assertTrue(ShadowDialog.getLatestDialog() instanceof KnightSuccessDialog);
        assertEquals(1, shown(KnightSuccessDialog.class));
        // The two requests after binding add no countdown dialog: the count stays at 3 and only
        // one success dialog is shown.
        assertEquals(3, shown(ElectronicCommerceDialog.class));
    }

    private static void showMarketEntrance() {
        GlueUnityPlugin.sendMessage("1", "showMarketEntrance", "{}");
        idle();
    }

    /**
     * Turns the H:M:S timer text into seconds; for example 1:13:20 gives 3600 + 780 + 20 = 4400.
     */
    private static long seconds(ElectronicCommerceDialog dialog) {
        String[] hms = ((TextView) dialog.findViewById(R.id.tv_downtime)).getText().toString().split(":");
        return Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
    }

    /**
     * Counts every dialog of the type shown so far in the test, closed ones included.
     */
    private static int shown(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(dialog) ? 1 : 0;
        }
        return n;
    }
}
