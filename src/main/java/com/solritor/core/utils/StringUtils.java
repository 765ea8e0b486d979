package com.solritor.core.utils;

public class StringUtils {
    /**
     * True for null and for the empty string; blanks count as text.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
