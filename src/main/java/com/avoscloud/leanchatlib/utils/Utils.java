/*
 * Formats a message time in the default time zone: HH:mm for today, MM-dd HH:mm for other days.
 */
package com.avoscloud.leanchatlib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * 消息时间：今天的只显示时分，其它显示月日时分
     */
    public static String millisecsToDateString(long timestamp) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date date = new Date(timestamp);
        // Days are compared as yyyyMMdd strings, so a time from late yesterday still shows month
        // and day.
        boolean today = day.format(date).equals(day.format(new Date()));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm", Locale.CHINA).format(date);
    }
}
