/*
 * Checks that DebugModeChecker reports debug mode as enabled once a flag file exists under the
 * emulated external storage directory.
 */
package com.base.util;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A class of its own: the flag is read once per process (BaseUtilsTest has it absent). */
@RunWith(RobolectricTestRunner.class)
public class DebugModeCheckerTest {

    @Test
    public void debugModeOnWithFlagFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "ees");
        // mkdirs returns true only when it creates the directory, so this also proves that no
        // earlier test left the directory behind.
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "eesdag").createNewFile());
        assertTrue(DebugModeChecker.isEnabled(RuntimeEnvironment.getApplication()));
    }
}
