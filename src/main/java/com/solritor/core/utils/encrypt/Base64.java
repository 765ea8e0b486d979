package com.solritor.core.utils.encrypt;

import java.io.UnsupportedEncodingException;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks).
 */
public class Base64 {

    public static class Base64DecoderException extends Exception {
        public Base64DecoderException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new Base64DecoderException("bad Base64 text", e);
        }
    }

    public static String decode(String text, String charset) throws Base64DecoderException {
        try {
            return new String(decode(text), charset);
        } catch (UnsupportedEncodingException e) {
            throw new Base64DecoderException("unknown charset " + charset, e);
        }
    }
}
