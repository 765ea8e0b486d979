/*
 * Converts between text and gzip data. compressGzip gzips a string's bytes in the platform default
 * charset and returns raw bytes. decompressGzip expects Base64 text, decodes it, gunzips it and
 * returns the text. The two are therefore not direct inverses: compressed output must be
 * Base64-encoded before decompressGzip accepts it. Null, blank or the literal "null" input returns
 * null, and any exception is logged and returns null.
 */
package com.base.util;

import com.solritor.core.utils.encrypt.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    /**
     * 压缩
     *
     * @param unCompressStr
     */
    public static byte[] compressGzip(String unCompressStr) {
        // The literal text "null" counts as empty input.
        if (unCompressStr == null || unCompressStr.trim().length() == 0 || "null".equals(unCompressStr)) {
            return null;
        }

        ByteArrayOutputStream out = null;
        GZIPOutputStream gzip = null;
        try {
            out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            gzip.write(unCompressStr.getBytes());
            gzip.flush();
            // Closing the gzip stream finishes it and writes the gzip trailer, so it must come
            // before toByteArray or the bytes would be incomplete.
            gzip.close();

            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Logger.logError("compressForGzip:" + e.toString());
            return null;
        } catch (Exception e) {
            Logger.logError("compressForGzip:" + e.toString());
            return null;
        } finally {
            // Each cleanup call has its own try, so one failure does not skip the others; on the
            // success path they repeat the closes done above.
            if (out != null) {
                try {
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (gzip != null) {
                try {
                    gzip.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    gzip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 解压
     *
     * @param compressedStr 经过base64编码的gzip压缩数据
     */
    public static String decompressGzip(String compressedStr) {
        if (compressedStr == null || compressedStr.trim().length() == 0 || "null".equals(compressedStr)) {
            return null;
        }

        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream gunzip = null;
        try {
            // Decoding runs inside the try, so any exception it throws is logged and yields null,
            // like a gzip error.
            byte[] compressed = Base64.decode(compressedStr);

            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(compressed);
            gunzip = new GZIPInputStream(in);

            // Reads in 128-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[128];
            int count = -1;
            while ((count = gunzip.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, count);
            }
            gunzip.close();
            in.close();

            out.flush();
            // Bytes are turned into text with the platform default charset, matching
            // compressGzip's getBytes().
            String decompressed = out.toString();
            out.close();
            return decompressed;
        } catch (IOException e) {
            Logger.logError("decompressForGzip:" + e.toString());
            return null;
        } catch (Exception e) {
            Logger.logError("decompressForGzip:" + e.toString());
            return null;
        } finally {
            // Cleanup in the same style as compressGzip: each stream gets its own guarded close,
            // repeating the closes done on the success path.
            if (out != null) {
                try {
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (gunzip != null) {
                try {
                    gunzip.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
