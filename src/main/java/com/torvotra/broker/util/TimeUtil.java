/*
 * Parses and formats the times of follow-up records. Each string input goes through stringToDate
 * with the full pattern and is then reformatted, mostly by convert, into a shorter pattern, so
 * input that does not parse yields null, 0 or an empty string instead of an exception. Formatting
 * uses the China locale and the default time zone.
 */
package com.torvotra.broker.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 跟进记录所用的时间格式：完整时间为 yyyy-MM-dd HH:mm:ss
 */
public class TimeUtil {

    private static final String FULL = "yyyy-MM-dd HH:mm:ss";
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, where Sunday is 1, so Sunday maps to "日".
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private static String format(Date date, String pattern) {
        // A new SimpleDateFormat on each call means no formatter instance is shared between
        // threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 完整时间字符串转为 Date，无法解析时为 null
     */
    public static Date stringToDate(String time) {
        if (time == null) {
            return null;
        }
        try {
            // A date without the time part does not match the full pattern and gives null.
            return new SimpleDateFormat(FULL, Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 完整时间字符串转为毫秒数，无法解析时为 0
     */
    public static long getStringToDate(String time) {
        Date date = stringToDate(time);
        // Null and unparseable input both give 0.
        return date == null ? 0 : date.getTime();
    }

    public static String getDateToString(Date date) {
        // Null gives an empty string rather than the text "null".
        return date == null ? "" : format(date, FULL);
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentD() {
        return format(new Date(), FULL);
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String getCurrentDate() {
        return format(new Date(), "yyyy-MM-dd");
    }

    /**
     * 当前月份 yyyy-MM
     */
    public static String getCurrentMonth() {
        return format(new Date(), "yyyy-MM");
    }

    private static String convert(String time, String pattern) {
        Date date = stringToDate(time);
        // Shared by the shorter-format methods: a null or malformed time gives "".
        return date == null ? "" : format(date, pattern);
    }

    /**
     * 日期部分 yyyy-MM-dd
     */
    public static String getDate(String time) {
        return convert(time, "yyyy-MM-dd");
    }

    /**
     * 几号 dd
     */
    public static String getDay(String time) {
        return convert(time, "dd");
    }

    /**
     * yyyy年MM月
     */
    public static String getYearMonth(String time) {
        return convert(time, "yyyy年MM月");
    }

    /**
     * yyyy.MM.dd（证件有效期的显示格式）
     */
    public static String getYearMonthDay(String time) {
        return convert(time, "yyyy.MM.dd");
    }

    /**
     * HH:mm
     */
    public static String getTime(String time) {
        return convert(time, "HH:mm");
    }

    /**
     * 星期几：一 … 日
     */
    public static String getWeek(String time) {
        Date date = stringToDate(time);
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A Monday has DAY_OF_WEEK 2 and returns WEEK[1], "一".
        return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
