/*
 * Runs ToponSplashActivity twice. Before AppInitializer has run, its splash view is attached to
 * the decor view and removed once the failed load is handled. After initialisation with a literal
 * app label and a stock icon, the view shows that icon and label and holds one child after idle.
 * It is then removed, and an impression for the new user's first splash id is logged.
 */
package com.solritor.ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritor.ads.R;
import com.solritor.core.runtime.AppInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToponSplashActivityTest {

    @Test
    public void splashShowsAppAndAdThenGoesOnDismissOrALoadError() {
        // the ad SDK is not started yet: the load fails
        ToponSplashActivity failed = Robolectric.buildActivity(ToponSplashActivity.class).create().get();
        // The splash view is added straight to the decor view during create.
        assertSame(failed.getWindow().getDecorView(), failed.splashView.getParent());
        idle();
        // The failure is handled on the main looper, so the view leaves only after idle.
        assertNull(failed.splashView.getParent());

        Application app = RuntimeEnvironment.getApplication();
        // A framework icon, so that the icon lookup resolves to a real drawable.
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        // a label given as literal text, not a string resource
        app.getApplicationInfo().labelRes = 0;
        // With labelRes at 0, the label is taken from nonLocalizedLabel.
        app.getApplicationInfo().nonLocalizedLabel = "Glue SDK";
        AppInitializer.init(app);
        ToponSplashActivity activity = Robolectric.buildActivity(ToponSplashActivity.class).create().get();
        ToponSplashView view = activity.splashView;
        assertTrue(((ImageView) view.findViewById(R.id.iv_icon)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Glue SDK", ((TextView) view.findViewById(R.id.tv_app_name)).getText().toString());
        idle();
        // fl_root holds exactly one child once the main looper is idle.
        assertEquals(1, ((ViewGroup) view.findViewById(R.id.fl_root)).getChildCount());
        assertNull(view.getParent());
        // the first splash id of the asset's set for a new user
        boolean shown = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsModule")) {
            shown |= item.msg.startsWith("MopubStartPlayAd ") && item.msg.contains("\"adPlacementId\":\"b_new_splash_1\"");
        }
        assertTrue(shown);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
