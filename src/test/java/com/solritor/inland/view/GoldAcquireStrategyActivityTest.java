/*
 * Checks that Unity's "showStrategy" message opens the gold-acquisition strategy screen and
 * answers with code 0, and that the screen's close view finishes it.
 */
package com.solritor.inland.view;

import static com.solritor.inland.view.Screens.lastReply;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solritor.excitation.inland.R;
import com.solritor.inland.excitation.Excitation;
import com.welmezo.sdk.GlueUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoldAcquireStrategyActivityTest {

    @Test
    public void opensFromUnityAndCloses() {
        Excitation.init(RuntimeEnvironment.getApplication());
        // A created and resumed activity exists before Unity's message arrives.
        Robolectric.buildActivity(Activity.class).setup();
        GlueUnityPlugin.sendMessage("1", "showStrategy", "{}");
        // The escaped quotes show that the result sits as a JSON string inside Unity's reply, so
        // the check looks for the escaped form.
        assertTrue(lastReply(), lastReply().contains("{\\\"code\\\":0}"));
        GoldAcquireStrategyActivity strategy = Screens.opened(GoldAcquireStrategyActivity.class).get();
        strategy.findViewById(R.id.close_gold_acquire_strategy).performClick();
        assertTrue(strategy.isFinishing());
    }
}
