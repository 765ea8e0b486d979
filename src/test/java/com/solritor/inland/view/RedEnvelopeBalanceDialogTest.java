/*
 * Tests the red-envelope balance dialog on top of the game activity with the choreographer paused,
 * so animation frames run only when the main looper's clock is advanced. One test withdraws
 * through the withdraw screen and checks the listener on close. The other samples the withdraw
 * button's rotation to see when its shake runs and that it stops once the dialog is dismissed.
 */
package com.solritor.inland.view;

import static com.solritor.inland.view.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solritor.ads.view.NativeAdsDialog;
import com.solritor.excitation.inland.R;
import com.welmezo.standin.GameServer;
import com.welmezo.standin.ServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RedEnvelopeBalanceDialogTest {

    @Test
    public void showsTheBalanceWithdrawsAndReportsOnDismiss() {
        GameServer server = ServerSession.start();
        // rewardAmount is the balance the server reports after the exchange; 500 shows as "5.00"
        // below.
        server.set("rewardAmount", 500);
        server.set("coin", 500);
        assertEquals(1, ServerSession.init());
        Activity game = Screens.game();
        // frames only as the clock moves: the withdraw button shakes for as long as the dialog shows
        ShadowChoreographer.setPaused(true);
        final long[] reported = {-1};
        // The amount is in hundredths: 1234 is shown as "12.34".
        RedEnvelopeBalanceDialog.showDialog(game, 1234, new RedEnvelopeBalanceDialog.BalanceListener() {
            @Override
            public void onClosed() {
            }

            @Override
            public void onBalanceChanged(long oldValue, long newValue) {
                reported[0] = newValue;
            }
        });
        // Lets the dialog and its native ad finish showing before they are looked up.
        idle();
        final RedEnvelopeBalanceDialog dialog = Screens.dialog(RedEnvelopeBalanceDialog.class);
        assertEquals("12.34", dialog.balanceText.getText().toString());
        assertEquals("Withdrawals start from 0 yuan", ((TextView) dialog.findViewById(R.id.red_envelope_balance_text1)).getText().toString());
        assertTrue(NativeAdsDialog.instance.isShowing());

        dialog.withdrawButton.performClick();
        WithdrawDepositActivity screen = Screens.opened(WithdrawDepositActivity.class).get();
        // Moves the paused clock so a frame runs and the grid lays out its first cell before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((RecyclerView) screen.findViewById(R.id.rv_items)).findViewHolderForAdapterPosition(0).itemView.performClick();
        screen.findViewById(R.id.btn_withdraw).performClick();
        // Polls until the dialog shows the server's new balance, 500 / 100 = "5.00".
        ServerSession.await(() -> dialog.balanceText.getText().toString().equals("5.00"));

        dialog.closeImage.performClick();
        assertFalse(dialog.isShowing());
        assertNull(NativeAdsDialog.instance);
        // The listener's new value, 500, has arrived by the time the close click has run.
        assertEquals(500, reported[0]);
    }

    /** Whether the withdraw button turns within that time; the clock moves a frame at a time. */
    private static boolean shakes(RedEnvelopeBalanceDialog dialog, long millis) {
        float from = dialog.withdrawButton.getRotation();
        boolean turned = false;
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            turned |= dialog.withdrawButton.getRotation() != from;
        }
        return turned;
    }

    @Test
    public void theShakeEndsWithTheDialogBeforeItsStartAndBetweenRounds() {
        ServerSession.start();
        Activity game = Screens.game();
        ShadowChoreographer.setPaused(true);
        // dismissed before the first shake (at 500 ms), then in the rest after the first round (1.5-2.5 s)
        for (long shownFor : new long[]{200, 2000}) {
            // A null listener is accepted here.
            RedEnvelopeBalanceDialog.showDialog(game, 100, null);
            idle();
            RedEnvelopeBalanceDialog dialog = Screens.dialog(RedEnvelopeBalanceDialog.class);
            // With 200 ms the dialog goes before the first shake at 500 ms, so no turn is
            // expected; with 2000 ms the first round has run.
            assertEquals(shownFor > 500, shakes(dialog, shownFor));
            dialog.dismiss();
            // After dismissal, 1500 ms more frames must leave the rotation unchanged.
            assertFalse(shakes(dialog, 1500));
        }
    }
}
