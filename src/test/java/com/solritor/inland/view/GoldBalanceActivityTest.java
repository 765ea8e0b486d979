package com.solritor.inland.view;

import static com.solritor.inland.view.Screens.idle;
import static com.solritor.inland.view.Screens.lastReply;
import static com.solritor.inland.view.Screens.opened;
import static com.solritor.inland.view.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.solritor.ads.view.NativeAdsDialog;
import com.solritor.excitation.inland.R;
import com.welmezo.sdk.GlueUnityPlugin;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GoldBalanceActivityTest {

    @Test
    public void showsTheBalanceOpensItsScreensAndReportsHowItClosed() {
        GameServer server = ServerSession.start();
        server.set("coin", 25000);
        // The test expects the session's init to return 1 before the game screen is set up.
        assertEquals(1, ServerSession.init());
        Screens.game();

        GlueUnityPlugin.sendMessage("1", "withdraw", "{}");
        ActivityController<GoldBalanceActivity> balance = opened(GoldBalanceActivity.class);
        // Runs the main looper's queued work so the balance texts are filled before they are read.
        idle();
        assertEquals("25000", text(balance.get(), R.id.tv_balance_gold_balance));
        assertEquals("Exchange rate: 10000 coins = 1 yuan", text(balance.get(), R.id.tv_convertible_proportion_gold_balance));
        // 25000 coins at 10000 coins per yuan gives 2.5, shown with two decimals.
        assertEquals("Worth about 2.50 yuan", text(balance.get(), R.id.tv_money_gold_balance));
        assertTrue(NativeAdsDialog.instance.isShowing());
        balance.get().findViewById(R.id.tv_acquisition_strategygold_gold_balance).performClick();
        opened(GoldAcquireStrategyActivity.class);
        balance.get().findViewById(R.id.bt_close_gold_balance).performClick();
        assertTrue(balance.get().isFinishing());
        // Destroying the activity is what clears the static ad dialog checked next.
        balance.destroy();
        assertNull(NativeAdsDialog.instance);
        // The reply for request 1 must carry its id and the value -1000 after closing without a
        // withdrawal.
        assertTrue(lastReply(), lastReply().contains("\"id\":\"1\"") && lastReply().contains("-1000"));

        // after a withdrawal on the screen its button opens, closing reports what was spent
        GlueUnityPlugin.sendMessage("2", "withdraw", "{}");
        balance = opened(GoldBalanceActivity.class);
        balance.get().findViewById(R.id.button_gold_balance).performClick();
        ActivityController<WithdrawDepositActivity> withdraw = opened(WithdrawDepositActivity.class);
        final boolean[] done = {false};
        // Set before the withdrawal starts so the await below can poll the flag; the completion
        // comes back asynchronously.
        WithdrawDepositActivity.onCompleteListener = () -> done[0] = true;
        RecyclerView grid = withdraw.get().findViewById(R.id.rv_items);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        withdraw.get().findViewById(R.id.btn_withdraw).performClick();
        ServerSession.await(() -> done[0]);
        balance.destroy();
        // The exchange cost 100 coins: 25000 - 100 = 24900, reported as escaped JSON inside the
        // reply for request 2.
        assertTrue(lastReply(), lastReply().contains("\"id\":\"2\"") && lastReply().contains("\\\"code\\\":0")
                && lastReply().contains("\\\"consumeCoinsAmount\\\":100")
                && lastReply().contains("\\\"coinsBalance\\\":24900"));
    }
}
