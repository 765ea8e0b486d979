/*
 * Checks that ToastUtils shows short and long messages in the custom toast layout with the
 * matching Toast duration.
 */
package com.solritor.inland.view;

import static org.junit.Assert.assertEquals;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void showsTheMessageInCustomToast() {
        ToastUtils.showShort(RuntimeEnvironment.getApplication(), "short one");
        assertEquals("short one", Screens.toast());
        // Each call replaces the latest toast, so each check reads the one just shown.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        ToastUtils.showLong(RuntimeEnvironment.getApplication(), "long one");
        assertEquals("long one", Screens.toast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
