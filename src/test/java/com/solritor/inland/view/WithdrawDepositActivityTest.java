package com.solritor.inland.view;

import static com.solritor.inland.view.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solritor.excitation.inland.R;
import com.solritor.inland.manager.UserManager;
import com.solritor.inland.net.ApiService;
import com.unity3d.player.UnityPlayer;
import com.welmezo.sdk.GlueUnityPlugin;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawDepositActivityTest {

    @Test
    public void listsTheItemsSelectsOneAndExchangesIt() {
        GameServer server = ServerSession.start();
        // rewardAmount comes back as the callback's third value; coin is the balance the exchange
        // draws from.
        server.set("rewardAmount", 1234);
        server.set("coin", 500);
        assertEquals(1, ServerSession.init());
        Activity game = Screens.game();
        GlueUnityPlugin.sendMessage("", "init", "{}");
        final int[] withdrawn = new int[3];
        // The callback's three values are recorded so the test can wait on the last one.
        UserManager.getInstance().openWithdraw(game, (result, otherPartyAmount, amount) -> {
            withdrawn[0] = result;
            withdrawn[1] = otherPartyAmount;
            withdrawn[2] = amount;
        });
        WithdrawDepositActivity screen = Screens.opened(WithdrawDepositActivity.class).get();
        RecyclerView grid = screen.findViewById(R.id.rv_items);
        // The cells are read once; the later colour checks rely on these holders staying bound to
        // positions 0 to 3.
        GridItemAdapter.ViewHolder[] cells = new GridItemAdapter.ViewHolder[4];
        for (int i = 0; i < 4; i++) {
            cells[i] = (GridItemAdapter.ViewHolder) grid.findViewHolderForAdapterPosition(i);
        }
        // newUser-1, newUser-2 (used up), regular-1 (under review), regular-2
        assertEquals("0.30 yuan", cells[0].moneyText.getText().toString());
        assertEquals("100 coins", cells[0].coinText.getText().toString());
        assertEquals("New users", cells[0].specialText.getText().toString());
        assertEquals("Claimed", cells[1].specialText.getText().toString());
        assertEquals("Under review", cells[2].specialText.getText().toString());
        assertEquals(View.INVISIBLE, cells[3].specialText.getVisibility());
        // A used-up item's amount is grey.
        assertEquals(0xFFBCBCBC, cells[1].moneyText.getCurrentTextColor());

        // Clicking a used-up item gives a toast; it is the first toast, which the count of 2 below
        // depends on.
        cells[1].itemView.performClick();
        assertEquals("每个新人专项额度只能领取一次哦", toast());
        cells[3].itemView.performClick();
        // The selected item's amount turns white; selecting item 0 next returns item 3 to red.
        assertEquals(0xFFFFFFFF, cells[3].moneyText.getCurrentTextColor());
        cells[0].itemView.performClick();
        assertEquals(0xFFFFFFFF, cells[0].moneyText.getCurrentTextColor());
        assertEquals(0xFFDE364B, cells[3].moneyText.getCurrentTextColor());

        // too few coins on the server: a toast, and the local balance stays
        server.set("coin", 50);
        screen.findViewById(R.id.btn_withdraw).performClick();
        ServerSession.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("not enough coins", toast());
        // The failed exchange leaves the local balance at 500.
        assertEquals(500, UserManager.getInstance().getCoin());

        server.set("coin", 500);
        screen.findViewById(R.id.btn_withdraw).performClick();
        // Waits until the callback has run, using its nonzero third value.
        ServerSession.await(() -> withdrawn[2] != 0);
        assertEquals("newUser-1", server.lastBody(ApiService.PATH_EXCHANGE).get("taskId"));
        assertEquals("newUser", server.lastBody(ApiService.PATH_EXCHANGE).get("taskType"));
        // The item costs 100 coins: 500 - 100 = 400, on the server and locally.
        assertEquals(400, server.get("coin"));
        assertEquals(400, UserManager.getInstance().getCoin());
        assertEquals(0, withdrawn[0]);
        // 30 matches the item's "0.30 yuan" in hundredths.
        assertEquals(30, withdrawn[1]);
        assertEquals(1234, withdrawn[2]);
        String unity = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
        // The last message Unity got is the task-view command.
        assertTrue(unity, unity.contains("\"cmd\":\"goto_taskview\""));
    }
}
