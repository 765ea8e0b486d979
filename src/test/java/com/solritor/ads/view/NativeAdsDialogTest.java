package com.solritor.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.solritor.ads.R;
import com.solritor.ads.manager.BannerManager;
import com.solritor.ads.manager.NativeAdManager;
import com.solritor.ads.placement.PlacementLoader;
import com.solritor.core.SdkCore;
import com.unity3d.player.UnityPlayer;
import com.welmezo.sdk.GlueUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsDialogTest {

    @Test
    public void showNativeAdsViewOpensOneDialogWithTheAdUntilRemoved() {
        SdkCore.getInstance().init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        // the asset's placements, loaded as the reporting loop loads them
        PlacementLoader.loadPlacements(activity);
        NativeAdManager.getInstance().loadAd(activity, "b_new_native_1");
        BannerManager.getInstance().loadAd(activity, "b_new_banner_1");
        idle();

        String box = "{\"top\":0.25,\"bottom\":0.75,\"left\":0.125,\"right\":0.875}";
        GlueUnityPlugin.sendMessage("7", "showNativeAdsView", box);
        idle();
        assertTrue(lastReply(), lastReply().contains("{\\\"code\\\":0,\\\"data\\\":{\\\"id\\\":1}}"));
        NativeAdsDialog dialog = NativeAdsDialog.instance;
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(w / 8, p.x);
        assertEquals(h / 4, p.y);
        assertEquals(w * 3 / 4, p.width);
        assertEquals(w * 3 / 4 * 2 / 3, p.height);
        TextView title = dialog.findViewById(R.id.native_ad_title);
        assertEquals("Ad b_new_native_1", title.getText().toString());
        boolean impression = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            impression |= item.msg.startsWith("MopubStartPlayAd ") && item.msg.contains("\"adType\":\"native\"");
        }
        assertTrue(impression);

        GlueUnityPlugin.sendMessage("8", "showNativeAdsView", box);
        idle();
        assertTrue(lastReply(), lastReply().contains("\"id\":\"8\"") && lastReply().contains("-1000"));

        GlueUnityPlugin.sendMessage("9", "removeNativeAdsView", "{\"id\":1}");
        assertFalse(dialog.isShowing());
        assertNull(NativeAdsDialog.instance);
        GlueUnityPlugin.sendMessage("10", "showNativeAdsView", box);
        idle();
        assertTrue(NativeAdsDialog.instance.isShowing());
    }

    private static String lastReply() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
