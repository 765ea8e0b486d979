package com.welmezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlueUnityPluginTest {

    @Test
    public void getUserInfoBeforeInitRepliesSdkNotInit() {
        UnityPlayer.messages.clear();
        GlueUnityPlugin.sendMessage("1", "getUserInfo", "{}");
        String[] reply = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertEquals("GlueManager", reply[0]);
        assertEquals("onMessage", reply[1]);
        assertTrue(reply[2], reply[2].contains("-1000") && reply[2].contains("sdk not init"));
    }
}
