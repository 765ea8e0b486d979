/*
 * Tests the native ad dialog from both ends. Unity messages through GlueUnityPlugin open at most
 * one NativeAdsDialog at a time and remove it by id, and replies are read from the last entry of
 * UnityPlayer.messages. The dialog's window is placed from screen fractions, and touches on it
 * reach the activity at screen coordinates. Two shadows of SDK classes force a missing ad view and
 * a video that ends after its slot has reloaded. The idle helper runs the main looper so that
 * posted loads and shows complete.
 */
package com.solritor.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;
import com.solritor.ads.R;
import com.solritor.ads.core.TopOnManager;
import com.solritor.ads.manager.BannerManager;
import com.solritor.ads.manager.NativeAdManager;
import com.solritor.ads.placement.PlacementLoader;
import com.solritor.core.SdkCore;
import com.solritor.core.modules.ads.AdsInterface;
import com.unity3d.player.UnityPlayer;
import com.welmezo.sdk.GlueUnityPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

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

        // Fractions of the screen. On a screen 480 pixels wide and 800 high, the window sits at x
        // = 480 / 8 = 60 and y = 800 / 4 = 200, and is 480 * 3 / 4 = 360 wide.
        String box = "{\"top\":0.25,\"bottom\":0.75,\"left\":0.125,\"right\":0.875}";
        GlueUnityPlugin.sendMessage("7", "showNativeAdsView", box);
        idle();
        // The data is a JSON string nested inside the reply, hence the escaped quotes; the first
        // dialog gets id 1.
        assertTrue(lastReply(), lastReply().contains("{\\\"code\\\":0,\\\"data\\\":{\\\"id\\\":1}}"));
        NativeAdsDialog dialog = NativeAdsDialog.instance;
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(w / 8, p.x);
        assertEquals(h / 4, p.y);
        assertEquals(w * 3 / 4, p.width);
        // The height follows the width, not top and bottom: a 360-pixel-wide window is 360 * 2 / 3
        // = 240 high.
        assertEquals(w * 3 / 4 * 2 / 3, p.height);
        TextView title = dialog.findViewById(R.id.native_ad_title);
        assertEquals("Ad b_new_native_1", title.getText().toString());
        // Looks for an impression event whose JSON carries the native ad type.
        boolean impression = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            impression |= item.msg.startsWith("MopubStartPlayAd ") && item.msg.contains("\"adType\":\"native\"");
        }
        assertTrue(impression);

        GlueUnityPlugin.sendMessage("8", "showNativeAdsView", box);
        idle();
        // A second show while the first dialog is open is refused, and the reply for message 8
        // carries -1000.
        assertTrue(lastReply(), lastReply().contains("\"id\":\"8\"") && lastReply().contains("-1000"));

        GlueUnityPlugin.sendMessage("9", "removeNativeAdsView", "{\"id\":1}");
        // The reply comes at once, without idle, and instance is cleared so that the next show can
        // open a new dialog.
        assertTrue(lastReply(), lastReply().contains("\"id\":\"9\"") && lastReply().contains("{\\\"code\\\":0}"));
        assertFalse(dialog.isShowing());
        assertNull(NativeAdsDialog.instance);
        GlueUnityPlugin.sendMessage("10", "showNativeAdsView", box);
        idle();
        assertTrue(NativeAdsDialog.instance.isShowing());
    }

    @Test
    public void aTouchReachesTheActivityAtItsScreenPosition() {
        Touched activity = Robolectric.setupActivity(Touched.class);
        // Built directly with a null listener, so no plugin message is needed.
        NativeAdsDialog dialog = new NativeAdsDialog(activity, 0.25, 0.75, 0.125, 0.875, null);
        dialog.setAdView(new ATNativeAdView(activity));
        dialog.show();
        // The event starts at screen point (300, 500), and the offset gives the dialog a
        // window-local point. The assertions expect the activity to see 300 and 500 again.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0);
        down.offsetLocation(-100, -200); // where the dialog's window has it
        dialog.dispatchTouchEvent(down);
        assertEquals(300f, activity.x, 0);
        assertEquals(500f, activity.y, 0);
    }

    @Test
    @Config(shadows = NoAdView.class, instrumentedPackages = "com.anythink.nativead.api")
    public void anAdWithoutAViewFailsItsShowAndLoadsAgain() {
        Activity activity = start();
        NativeAdManager.getInstance().loadAd(activity, "n1");
        idle();
        final String[] error = {null};
        NativeAdManager.getInstance().showAd("n1", new AdsInterface.SplashCallback() {
            public void onSuccess() {
            }

            public void onError(String msg) {
                error[0] = msg;
            }

            public void onClose() {
            }
        });
        // The error message names the entrance id.
        assertEquals("native ad view is null, entrance: n1", error[0]);
        // After the failed show the slot accepts a new load and moves to Loading.
        NativeAdManager.getInstance().loadAd(activity, "n1");
        assertEquals(TopOnManager.AdStatus.Loading, NativeAdManager.getInstance().getAdMap().get("n1").getStatus());
    }

    @Test
    @Config(shadows = VideoAd.class, instrumentedPackages = "com.anythink.nativead.api")
    public void aVideoEndingAfterTheReloadKeepsTheNewAd() {
        Activity activity = start();
        NativeAdManager.getInstance().loadAd(activity, "n2");
        idle();
        // Shows into a dialog built here, with a null callback.
        NativeAdManager.getInstance().showNativeAd("n2", new NativeAdsDialog(activity, 0.25, 0.75, 0.125, 0.875, null), null);
        VideoAd.listener.a((ATNativeAdView) null); // the video starts
        idle(); // the impression reloads the slot
        VideoAd.listener.b((ATNativeAdView) null); // the video ends
        // The slot is expected to stay ready, because the old ad's video ending leaves the
        // reloaded ad in place.
        assertTrue(NativeAdManager.getInstance().isAdReady("n2"));
    }

    /**
     * Records the coordinates of the last touch it receives, then dispatches it as normal.
     */
    public static class Touched extends Activity {
        float x;
        float y;

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            x = ev.getX();
            y = ev.getY();
            return super.dispatchTouchEvent(ev);
        }
    }

    /** The SDK has no view for its loaded ad. */
    @Implements(com.anythink.nativead.api.a.class)
    public static class NoAdView {
        /**
         * Makes b always return null, which the show path reports as a null native ad view.
         */
        @Implementation
        protected com.anythink.nativead.api.g b() {
            return null;
        }
    }

    /** Keeps the listener of the ad shown last, so a test can play its video. */
    @Implements(com.anythink.nativead.api.g.class)
    public static class VideoAd {
        /**
         * Static so that the test can reach the listener after showNativeAd; it holds only the
         * last one set.
         */
        static com.anythink.nativead.api.d listener;
        @RealObject
        private com.anythink.nativead.api.g real;

        @Implementation
        protected void a(com.anythink.nativead.api.d listener) {
            // Also writes the listener into the real object's field, so the real code still finds
            // it.
            VideoAd.listener = listener;
            ReflectionHelpers.setField(real, "listener", listener);
        }
    }

    private static Activity start() {
        SdkCore.getInstance().init(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Each message is a string array, and index 2 holds the reply text.
     */
    private static String lastReply() {
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
