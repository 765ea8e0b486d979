/*
 * Reports total and free bytes for the app's built-in storage location and for other mounted
 * volumes, either as single numbers or gathered into a JSONObject. getStoragePath picks the
 * built-in location, and getVolumePaths lists volumes through a StorageManager method called by
 * reflection. getTotalSpace and getAvailableSpace measure a path with StatFs. The external-size
 * methods and getStorageInfoJson skip any volume that contains the built-in path. They catch
 * exceptions, so a failing step yields 0 or a partial result instead of an error.
 */
package com.solritor.core.utils.device;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import com.solritor.core.utils.DebugLog;
import com.solritor.core.utils.StringUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 存储信息查询器
 */
public final class StorageInfo {


    /**
     * 返回路径的总空间
     */
    public static long getTotalSpace(String path) {
        // A path that does not exist reports 0 instead of being handed to StatFs.
        if (!new File(path).exists())
            return 0;

        StatFs statfs = new StatFs(path);
        // getTotalBytes exists only from API 18; older releases fall back to block count times
        // block size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statfs.getTotalBytes();
        } else {
            // 获取block的SIZE
            long totalBlocks = statfs.getBlockCount();
            // The block count is held in a long before the multiplication, so e.g. 4,000,000
            // blocks of 4096 bytes give 16,384,000,000 instead of overflowing int arithmetic.
            long blockSize = statfs.getBlockSize();
            // 返回字节大小值
            return totalBlocks * blockSize;
        }
    }

    /**
     * 返回路径的有效空间
     */
    public static long getAvailableSpace(String path) {
        if (!new File(path).exists())
            return 0;

        // 获取路径的文件系统状态
        StatFs statFs = new StatFs(path);
        // 获取block的SIZE
        long blockSize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs.getBlockSizeLong()
                : statFs.getBlockSize();
        // 获取BLOCK数量
        long availableBlocks = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) ? statFs.getAvailableBlocksLong()
                : statFs.getAvailableBlocks();
        // 返回字节大小值
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // From API 18 StatFs gives the free byte count directly; older releases multiply
            // available blocks by block size instead.
            return statFs.getAvailableBytes();
        } else {
            return availableBlocks * blockSize;
        }
    }

    /**
     * 返回机身存储路径：外部存储可用时返回应用外部缓存目录的父目录，
     * 不可用时返回应用内部数据目录，context为空时返回Environment.getExternalStorageDirectory()
     */
    public static String getStoragePath(Context context) {
        if (context != null) {
            try {
                // 通过创建、删除测试目录判断外部存储是否可用，不可用时会抛出异常
                context.getExternalFilesDir("testExterDir").createNewFile();
                context.getExternalFilesDir("testExterDir").delete();
                return context.getExternalCacheDir().getParentFile().getPath();
            } catch (Exception ex) {
                // The fallback is the parent of the app's internal files directory.
                return context.getFilesDir().getParentFile().getPath();
            }
        }
        // This is reached only when context is null.
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * 返回挂载存储设备路径list，包括机身和外置
     */
    public static String[] getVolumePaths(Context context) {
        // Unlike getStoragePath, this needs a non-null context.
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // The method is looked up by name; when it is missing or fails, the four caught
            // exception types are printed and null is returned, while any other exception type
            // propagates to the caller.
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            return (String[]) getVolumePathsMethod.invoke(storageManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject getStorageInfoJson(Context context) {
        JSONObject jsonObject = new JSONObject();
        String innerStoragePath = null;
        try {
            // If this step throws, innerStoragePath may still be null, and then no volume is
            // skipped below.
            innerStoragePath = getStoragePath(context);
            jsonObject.put("innerSDcardPath", innerStoragePath);
            jsonObject.put("innerSDcardTotalSize", getTotalSpace(innerStoragePath));
            jsonObject.put("innerSDcardAvailableSize", getAvailableSpace(innerStoragePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray externalStorageJsonArray = new JSONArray();
        try {
            String[] volumePaths = getVolumePaths(context);
            if (volumePaths != null) {
                for (String path : volumePaths) {
                    // The volume that holds the built-in app folder is not an external one.
                    if (!StringUtils.isEmpty(innerStoragePath) && (innerStoragePath + "/").startsWith(path + "/")) {
                        continue;
                    }
                    JSONObject externalStorageJson = new JSONObject();
                    // A failure on one volume drops only that volume's entry and the loop goes on
                    // with the next.
                    try {
                        externalStorageJson.put("extSDcardPath", path);
                        externalStorageJson.put("extSDcardTotalSize",getTotalSpace(path));
                        externalStorageJson.put("extSDcardAvailableSize",getAvailableSpace(path));
                        externalStorageJsonArray.put(externalStorageJson);
                    } catch (Exception e) {
                        DebugLog.error("", e);
                    }
                }
                // The array is added only when the volume list could be read, so a null list
                // leaves this entry out entirely.
                jsonObject.put("", externalStorageJsonArray);
            }
        } catch (Exception e) {
            DebugLog.error("", e);
        }
        return jsonObject;
    }

    /**
     * Returns 0 when the path lookup or the measurement throws.
     */
    public static long getInnerTotalSize(Context context){
        long totalSize = 0;
        try {
            String path = getStoragePath(context);
            totalSize = getTotalSpace(path);
        } catch (Exception e) {
            DebugLog.error("", e);
        }
        return totalSize;
    }

    public static long getInnerAvailableSize(Context context){
        long availableSize = 0;
        try {
            String path = getStoragePath(context);
            availableSize = getAvailableSpace(path);
        } catch (Exception e) {
            DebugLog.error("", e);
        }
        return availableSize;
    }

    /**
     * Returns the total bytes of the first volume outside the built-in path that reports a
     * non-zero size, or 0 when none does.
     */
    public static long getExternalTotalSize(Context context){
        long totalSize = 0;
        String innerStoragePath = null;
        try {
            innerStoragePath = getStoragePath(context);
        } catch (Exception e) {
            DebugLog.error("", e);
        }
        try {
            String[] volumePaths = getVolumePaths(context);
            if (volumePaths != null) {
                for (String path : volumePaths){
                    // The volume that holds the built-in app folder is not an external one.
                    if (!StringUtils.isEmpty(innerStoragePath) && (innerStoragePath + "/").startsWith(path + "/")) {
                        continue;
                    }
                    try {
                        totalSize = getTotalSpace(path);
                    } catch (Exception e) {
                        DebugLog.error("", e);
                    }
                    // The search stops at the first non-zero result, so later volumes are never
                    // measured.
                    if (totalSize !=0){
                        break;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error("", e);
        }
        return totalSize;
    }

    /**
     * Like getExternalTotalSize, this returns the free bytes of the first non-built-in volume that
     * reports a non-zero value; a volume reporting 0 free bytes lets the search move on to the
     * next one.
     */
    public static long getExternalAvailableSize(Context context){
        long availableSize = 0;
        String innerStoragePath = null;
        try {
            innerStoragePath = getStoragePath(context);
        } catch (Exception e) {
            DebugLog.error("", e);
        }
        try {
            String[] volumePaths = getVolumePaths(context);
            if (volumePaths != null) {
                for (String path : volumePaths){
                    // The volume that holds the built-in app folder is not an external one.
                    if (!StringUtils.isEmpty(innerStoragePath) && (innerStoragePath + "/").startsWith(path + "/")) {
                        continue;
                    }
                    try {
                        availableSize = getAvailableSpace(path);
                    } catch (Exception e) {
                        DebugLog.error("", e);
                    }
                    if (availableSize !=0){
                        break;
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.error("", e);
        }
        return availableSize;
    }
}
