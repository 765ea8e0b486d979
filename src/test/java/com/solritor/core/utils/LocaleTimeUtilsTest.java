/*
 * Checks that getGmtOffsetString formats the default zone's offset as GMT followed by a sign and
 * HH:MM, including half-hour and negative offsets. The default zone is swapped for each case and
 * restored in finally, so later tests keep the JVM's own zone.
 */
package com.solritor.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.TimeZone;

public class LocaleTimeUtilsTest {

    @Test
    public void gmtOffsetTextOfTheDefaultZone() {
        TimeZone saved = TimeZone.getDefault();
        try {
            String[][] cases = {{"Asia/Shanghai", "GMT+08:00"}, {"Asia/Kolkata", "GMT+05:30"},
                    {"America/St_Johns", "GMT-03:30"}, {"UTC", "GMT+00:00"}};
            for (String[] c : cases) {
                TimeZone.setDefault(TimeZone.getTimeZone(c[0]));
                assertEquals(c[1], LocaleTimeUtils.getGmtOffsetString());
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
