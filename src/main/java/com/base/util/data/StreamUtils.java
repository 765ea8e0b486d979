/*
 * Holds a directory helper whose result says whether the path is a directory once the call is
 * done.
 */
package com.base.util.data;

import java.io.File;

/**
 * File-system helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Creates the directory and any missing parents. Returns true when the directory exists
     * afterwards; a null or empty path, or a plain file at that path, gives false.
     */
    public static boolean makeDirs(String dirPath) {
        if (dirPath == null || dirPath.length() == 0) {
            return false;
        }
        File dir = new File(dirPath);
        if (dir.isDirectory()) {
            return true;
        }
        // mkdirs returns false when the directory already exists. The second isDirectory check
        // therefore counts a directory created between the checks as success.
        return dir.mkdirs() || dir.isDirectory();
    }
}
