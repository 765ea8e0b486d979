/*
 * Checks how BannerManager places a banner and how the banner reacts to a native dialog. The
 * banner is added as the decor view's last child, centred at the bottom, full width and one
 * seventeenth of the screen height. It becomes ready only after the main looper runs. It is hidden
 * while a NativeAdsDialog shows and made visible again after the dialog is removed.
 */
package com.solritor.ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.solritor.ads.view.NativeAdsDialog;
import com.solritor.core.runtime.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BannerManagerTest {

    @Test
    public void bannerSitsAtTheBottomAndGivesWayToTheNativeDialog() {
        AppInitializer.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerManager.getInstance().loadAd(RuntimeEnvironment.getApplication(), "bn1"); // no decor: no banner yet
        BannerManager.getInstance().loadAd(activity, "bn1");

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The banner is expected to be the newest decor child, so it is read from the last index.
        View banner = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(banner instanceof ATBannerView);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        DisplayMetrics m = activity.getResources().getDisplayMetrics();
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, lp.gravity);
        assertEquals(m.widthPixels, lp.width);
        // This is integer division, so a screen 1920 pixels high gives a banner 1920 / 17 = 112
        // pixels high.
        assertEquals(m.heightPixels / 17, lp.height);
        // The slot turns ready only after idle runs the pending main-looper tasks.
        assertFalse(BannerManager.getInstance().isAdReady("bn1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BannerManager.getInstance().isAdReady("bn1"));

        NativeAdsDialog dialog = (NativeAdsDialog) NativeAdsDialog.create(activity, 0.25, 0.75, 0.125, 0.875,
                new NativeAdsDialog.DialogListener() {
                    @Override
                    public void onTimeout(long delayMilli) {
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
        dialog.setAdView(new ATNativeAdView(activity));
        dialog.show();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // Removes the dialog by id 1. The banner reappears only after 500 ms of looper time, so
        // its restore runs as a delayed task.
        NativeAdsDialog.remove(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
