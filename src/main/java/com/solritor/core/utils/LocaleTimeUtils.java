/*
 * Formats the default time zone's raw offset as a "GMT+hh:mm" string, looks up raw offsets by zone
 * ID, and builds a language_country name from the app's current configuration locale. formatOffset
 * builds the offset string by splitting a millisecond offset into a sign, hours and minutes.
 * appendNumber then zero-pads each part to two digits.
 */
package com.solritor.core.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;
import java.util.TimeZone;

/** 区域/时区相关工具类 */
public class LocaleTimeUtils {

    /**
     * 返回当前时区：GMT+08:00等
     */
    public static String getGmtOffsetString() {
        TimeZone timeZone = TimeZone.getDefault();
        // The raw offset leaves out daylight saving, so the string does not change with summer
        // time; e.g. 19800000 ms gives 330 minutes, formatted as "GMT+05:30".
        return formatOffset(true, true, timeZone.getRawOffset());
    }

    /**
     * Gets the "raw offset" for the given time zone ID.
     * 
     * @param id
     *            zoneId e.g. "Europe/London"
     * @return raw offset in milliseconds
     */
    public static long getRawOffsetOf(String id) {
        // TimeZone falls back to GMT for an unrecognized ID, so such an ID yields 0 rather than an
        // error.
        return TimeZone.getTimeZone(id).getRawOffset();
    }

    private static String formatOffset(boolean includeGMT, boolean includeColon, int offset) {
        // Integer division truncates toward zero and drops leftover seconds; e.g. -18000000 ms
        // gives -300 minutes, which becomes sign '-' and 300, formatted as "-05:00".
        int absMinutes = offset / 60000;
        char sign;
        if (absMinutes < 0) {
            sign = '-';
            absMinutes = -absMinutes;
        } else {
            sign = '+';
        }
        StringBuilder builder = new StringBuilder(9);
        if (includeGMT) {
            builder.append("GMT");
        }
        builder.append(sign);
        // Hours are not capped at two digits, because appendNumber only pads short values and
        // never truncates long ones.
        appendNumber(builder, 2, absMinutes / 60);
        if (includeColon) {
            builder.append(':');
        }
        appendNumber(builder, 2, absMinutes % 60);
        return builder.toString();
    }

    /** 以count位宽、前补0的形式追加数字 */
    private static void appendNumber(StringBuilder builder, int count, int value) {
        String text = Integer.toString(value);
        // The loop runs count minus the digit count times, so a value of 5 with count 2 gets one
        // leading zero, and a value of 12 or more gets none.
        for (int i = 0; i < count - text.length(); i++) {
            builder.append('0');
        }
        builder.append(text);
    }

    public static String getLocaleName(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = configuration.locale;
        // A locale without a country yields a trailing underscore, e.g. "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
