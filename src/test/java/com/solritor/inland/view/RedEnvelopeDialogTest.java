/*
 * Plays the rule page against a game activity to test the excitation path. Triggering levelEnd and
 * answering with an excitation reward-video route shows the red envelope. Opening the envelope
 * plays the ad, and the balance dialog appears only if the ad can play. The first round has no
 * video loaded and expects a toast and a failure event. The second loads one and expects the
 * balance dialog.
 */
package com.solritor.inland.view;

import static com.solritor.inland.view.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritor.ads.manager.RewardVideoManager;
import com.solritor.core.jsbridge.RulePage;
import com.solritor.excitation.inland.R;
import com.solritor.inland.excitation.Excitation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RulePage.Recorder.class)
public class RedEnvelopeDialogTest {

    @Test
    public void theExcitationAnswerShowsTheEnvelopeWhoseAdLeadsToTheBalance() throws Exception {
        // The rule page starts between create and start/resume, and finishLoad comes after resume.
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).create();
        RulePage.start(game.get());
        game.start().resume();
        RulePage.finishLoad();
        Screens.loadAds(game.get());
        // frames only as the clock moves: the balance dialog's button shakes for as long as it shows
        ShadowChoreographer.setPaused(true);

        // no reward video loaded yet: the ad fails
        triggerAndOpen();
        // A failed ad leaves no balance dialog.
        assertNull(Screens.dialog(RedEnvelopeBalanceDialog.class));
        assertEquals(game.get().getString(R.string.glue_tips_play_ad_error), ShadowToast.getTextOfLatestToast());
        assertTrue(RulePage.event("PLAY_REDPACK_AD_FAILED"));

        // The entrance "rv1" matches the one in the rule's answer below.
        RewardVideoManager.getInstance().loadAd(game.get(), "rv1");
        idle();
        // a host app whose label is literal text, not a string resource
        game.get().getApplicationInfo().labelRes = 0;
        game.get().getApplicationInfo().nonLocalizedLabel = "Glue SDK";
        triggerAndOpen();
        // The answer's price of 25 appears as 0.25.
        assertEquals("0.25", Screens.dialog(RedEnvelopeBalanceDialog.class).balanceText.getText().toString());
    }

    private static void triggerAndOpen() {
        // levelEnd with empty game data makes the rule page ask its triggerRoute question,
        // answered next.
        Excitation.triggerEvent("levelEnd", new HashMap<String, Object>(), null);
        idle();
        RulePage.answer("triggerRoute", "{\"resultType\":\"excitationAds\",\"kind\":\"rewardVideo\",\"entrance\":\"rv1\","
                + "\"fillMode\":1,\"excInfo\":{\"price\":25}}");
        idle();
        // The rule's answer ends in the envelope being the latest dialog; its title is the app's
        // label.
        RedEnvelopeDialog envelope = (RedEnvelopeDialog) ShadowDialog.getLatestDialog();
        assertEquals("Glue SDK", envelope.titleText.getText().toString());
        envelope.openImage.performClick();
        idle();
    }
}
