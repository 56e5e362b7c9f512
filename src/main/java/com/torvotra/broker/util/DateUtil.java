/*
 * Parses date strings written in any DateStyle pattern, converts between patterns and does small
 * calendar sums. getDateStyle tries the patterns in enum order and takes the first that consumes
 * the whole trimmed string. StringToDate parses again with that style, and StringToString and
 * isDate build on it. Null or unparsable input yields null, or 0 in getIntervalDays2, rather than
 * an exception.
 */
package com.torvotra.broker.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期的解析、格式转换与计算。
 * 解析字符串时依次尝试 DateStyle 中的各种格式，整串符合的格式即为该日期的格式。
 */
public class DateUtil {

    /**
     * Patterns are tried from the top, and the full-length check in parse keeps a shorter pattern
     * from matching a longer string.
     */
    public enum DateStyle {
        YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
        YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"),
        YYYY_MM_DD("yyyy-MM-dd"),
        YYYY_MM_MY1("yyyy-MM"),
        YYYY_MM_DD_HH_MM_SS_EN("yyyy/MM/dd HH:mm:ss"),
        YYYY_MM_DD_MY1("yyyy.MM.dd"),
        YYYY_MM_DD_MY2("yyyy/MM/dd"),
        YYYY_MM_CN("yyyy年MM月"),
        HH_MM_SS("HH:mm:ss"),
        HH_MM("HH:mm");

        private final String value;

        DateStyle(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SimpleDateFormat getFormat(DateStyle style) {
        // A new formatter per call, since a SimpleDateFormat cannot safely be shared between
        // threads. Non-lenient parsing rejects values such as month 13.
        SimpleDateFormat format = new SimpleDateFormat(style.getValue(), Locale.CHINA);
        format.setLenient(false);
        return format;
    }

    private static Date parse(String date, DateStyle style) {
        ParsePosition position = new ParsePosition(0);
        Date result = getFormat(style).parse(date, position);
        // Parsing stops at the first unmatched character, so a date followed by a time, read as
        // yyyy-MM-dd, stops at index 10 and is rejected.
        return position.getIndex() == date.length() ? result : null;
    }

    private static DateStyle getDateStyle(String date) {
        if (date == null) {
            return null;
        }
        date = date.trim();
        for (DateStyle style : DateStyle.values()) {
            if (parse(date, style) != null) {
                return style;
            }
        }
        return null;
    }

    /**
     * 按其格式解析日期字符串，无法解析时为 null
     */
    public static Date StringToDate(String date) {
        DateStyle style = getDateStyle(date);
        // Trimmed again because getDateStyle trimmed only its own copy.
        return style == null ? null : parse(date.trim(), style);
    }

    public static String DateToString(Date date, DateStyle style) {
        if (date == null || style == null) {
            return null;
        }
        return getFormat(style).format(date);
    }

    /**
     * 把日期字符串转为另一格式，无法解析时为 null
     */
    public static String StringToString(String date, DateStyle style) {
        return DateToString(StringToDate(date), style);
    }

    public static boolean isDate(String date) {
        return StringToDate(date) != null;
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String toNowDateString() {
        return DateToString(new Date(), DateStyle.YYYY_MM_DD_HH_MM_SS);
    }

    public static Date addYear(Date date, int yearAmount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar clamps the day, so the 29th of February plus one year gives the 28th.
        calendar.add(Calendar.YEAR, yearAmount);
        return calendar.getTime();
    }

    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }

    /**
     * 月份，与 Calendar 相同从 0 开始（DatePicker.updateDate 所用）
     */
    public static int getMonth(Date date) {
        // Zero-based, so May is 4.
        return get(date, Calendar.MONTH);
    }

    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    private static int get(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    /**
     * 两个日期相差的天数（date - otherDate），任一无法解析时为 0
     */
    public static int getIntervalDays2(String date, String otherDate) {
        Date d1 = StringToDate(date);
        Date d2 = StringToDate(otherDate);
        if (d1 == null || d2 == null) {
            return 0;
        }
        // Counts calendar days and ignores the time of day: 01:00 on one day minus 23:00 the day
        // before gives 1.
        return (int) (toDays(d1) - toDays(d2));
    }

    private static long toDays(Date date) {
        long time = date.getTime();
        // Adding the zone offset moves to local time before the floor division by 86,400,000 ms,
        // so each local midnight starts a new day number.
        return Math.floorDiv(time + TimeZone.getDefault().getOffset(time), DAY_MILLIS);
    }
}
