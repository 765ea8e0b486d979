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
        prefs.edit().putLong("downTime", 5000).putLong("ServerTime", ApiClient.getInstance().getServerTime() - 600_000).commit();

        showMarketEntrance();
        ElectronicCommerceDialog first = (ElectronicCommerceDialog) ShadowDialog.getLatestDialog();
        final TextView count = first.findViewById(R.id.tv_downtime);
        assertEquals("01:13:20", count.getText().toString());
        ServerSession.await(() -> !count.getText().toString().equals("01:13:20"));
        showMarketEntrance();
        assertEquals(1, shown(ElectronicCommerceDialog.class));
        first.findViewById(R.id.img_close).performClick();
        long left = prefs.getLong("downTime", 0);
        assertTrue(left < 4400);
        // the dialog has been away for a minute
        prefs.edit().putLong("ServerTime", prefs.getLong("ServerTime", 0) - 60_000).commit();
        showMarketEntrance();
        ElectronicCommerceDialog second = (ElectronicCommerceDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format("01:%02d:%02d", (left - 60 - 3600) / 60, (left - 60) % 60),
                ((TextView) second.findViewById(R.id.tv_downtime)).getText().toString());

        assertEquals(1, ServerSession.init());
        second.findViewById(R.id.btn_knight).performClick();
        assertFalse(second.isShowing());
        ActivityController<WXActivity> wx = Screens.opened(WXActivity.class);
        // WeChat answers the login
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WechatBaseActivity.class)
                .putExtra(WXApiStandIn.EXTRA_ERR_CODE, 0)
                .putExtra(WXApiStandIn.EXTRA_STATE, ((SendAuth.Req) WXApiStandIn.lastReq).state)
                .putExtra(WXApiStandIn.EXTRA_CODE, "c1");
        Robolectric.buildActivity(WechatBaseActivity.class, answer).setup();
        ServerSession.await(() -> wx.get().isFinishing());
        assertEquals("c1", server.lastBody(ApiService.PATH_BIND_WECHAT).get("code"));
        assertEquals("wx0123456789abcdef", server.lastBody(ApiService.PATH_BIND_WECHAT).get("appId"));
        assertTrue(UserManager.getInstance().isBindWechat());

        showMarketEntrance();
        showMarketEntrance();
        assertTrue(ShadowDialog.getLatestDialog() instanceof KnightSuccessDialog);
        assertEquals(1, shown(KnightSuccessDialog.class));
        assertEquals(2, shown(ElectronicCommerceDialog.class));
    }

    private static void showMarketEntrance() {
        GlueUnityPlugin.sendMessage("1", "showMarketEntrance", "{}");
        idle();
    }

    private static int shown(Class<? extends Dialog> type) {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            n += type.isInstance(dialog) ? 1 : 0;
        }
        return n;
    }
}
