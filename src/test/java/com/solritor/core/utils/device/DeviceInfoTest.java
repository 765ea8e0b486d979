/*
 * Checks StorageInfo's size and volume reporting against Robolectric's ShadowStatFs and
 * ShadowStorageManager, and that PuidManager keeps one id. Sizes come from the statistics
 * registered for a path, so each test registers them before calling StorageInfo.
 */
package com.solritor.core.utils.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Process;
import android.os.storage.StorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void sizesOfARealPath() {
        Context context = RuntimeEnvironment.getApplication();
        String path = StorageInfo.getStoragePath(context);
        // Registers 1000 total, 300 free and 200 available blocks; the expected sizes are counts
        // times BLOCK_SIZE, so the total uses 1000 and the available size uses 200, not the free
        // 300.
        ShadowStatFs.registerStats(path, 1000, 300, 200);
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, StorageInfo.getInnerTotalSize(context));
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, StorageInfo.getInnerAvailableSize(context));
        // A path with no registered statistics gives 0 instead of throwing.
        assertEquals(0, StorageInfo.getTotalSpace(path + "/missing"));
    }

    @Test
    public void theBuiltInVolumeIsNoExternalCard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // on a device the app folder lies below the volume's root
        File root = new File(StorageInfo.getStoragePath(context)).getParentFile();
        // Registers the app folder's parent as a mounted primary volume labelled Built-in; even
        // with statistics for it, the external sizes are 0, so this volume is not counted as an
        // external card.
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Built-in", Process.myUserHandle(), "mounted").build());
        ShadowStatFs.registerStats(root, 1000, 300, 200);
        assertEquals(0, StorageInfo.getExternalTotalSize(context));
        assertEquals(0, StorageInfo.getExternalAvailableSize(context));
        // The JSON array under the empty key is empty, so no external volume is listed.
        assertEquals(0, StorageInfo.getStorageInfoJson(context).getJSONArray("").length());
    }

    /** The puid is kept in preferences, so it stays the same for the install. */
    @Test
    public void stablePuidOfSixteenHexChars() {
        Context context = RuntimeEnvironment.getApplication();
        String puid = PuidManager.getPuid(context);
        // The puid must be 16 lowercase hex characters; a second call and a direct read of the
        // preference give the same value, so the first call stores it.
        assertTrue(puid, puid.matches("[0-9a-f]{16}"));
        assertEquals(puid, PuidManager.getPuid(context));
        assertEquals(puid, context.getSharedPreferences("", Context.MODE_PRIVATE).getString(".freg.rfewty", null));
    }
}
