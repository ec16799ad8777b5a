/*
 * Formats a past timestamp as a short relative-time label in Chinese, or as a date when it is
 * older.
 */
package com.welvavan.sdk.framework.base.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsText {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /** How long ago millis was: 刚刚, N分钟前, N小时前, N天前, or its date beyond 30 days. */
    public static String smartTime(long millis) {
        long ago = System.currentTimeMillis() - millis;
        // A timestamp in the future gives a negative ago, so it also reads 刚刚.
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY) {
            // Integer division floors: 90 minutes is 5,400,000 ms, which divided by HOUR gives
            // 1小时前.
            return ago / HOUR + "小时前";
        } else if (ago < 30 * DAY) {
            return ago / DAY + "天前";
        }
        // A new formatter is made on each call and uses the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }
}
