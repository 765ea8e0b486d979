/*
 * Sends showRewardView through the plugin and checks that a toast shows the given text. It also
 * checks that the last message passed back to UnityPlayer reports code 0.
 */
package com.solritor.inland.excitation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.solritor.excitation.inland.R;
import com.unity3d.player.UnityPlayer;
import com.welmezo.sdk.GlueUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExcitationShowMessageTest {

    @Test
    public void showRewardViewShowsTheMessageThenReplies() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GlueUnityPlugin.sendMessage("1", "showRewardView", "{\"id\":\"+100 coins\"}");
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals("+100 coins", text.getText().toString());
        String reply = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
        // The reply embeds its JSON as an escaped string, hence the backslashes around code.
        assertTrue(reply, reply.contains("{\\\"code\\\":0}"));
    }
}
