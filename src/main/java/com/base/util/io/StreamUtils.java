/*
 * Copies an input stream into a file through a fixed 8192-byte buffer and removes the file when
 * the copy fails.
 */
package com.base.util.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public final class StreamUtils {
    private static final int BUFFER_SIZE = 8192;

    private StreamUtils() {
    }

    /**
     * Copies the whole stream into destination, creating its parent directories first and
     * replacing any existing file. The input stream is left open for the caller to close. On
     * failure the partly written file is deleted before the IOException is rethrown.
     */
    public static void copyToFile(InputStream inputStream, File destination) throws IOException {
        File parent = destination.getParentFile();
        // An existing parent directory passes. A parent that cannot be made as a directory throws
        // before the output file is opened.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("Cannot create directory " + parent);
        }

        // FileOutputStream truncates an existing file, so its old content is gone even if the copy
        // later fails.
        OutputStream out = new FileOutputStream(destination);
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int count;
            // read returns -1 only at end of stream; a count of 0 writes nothing and the loop goes
            // on.
            while ((count = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            // Closing inside the try means a failing close also takes the catch path and deletes
            // the file.
            out.close();
        } catch (IOException e) {
            try {
                // Closing again after a failure is allowed; this error is dropped so that the
                // first IOException is the one rethrown.
                out.close();
            } catch (IOException ignored) {
            }
            destination.delete();
            throw e;
        }
    }
}
