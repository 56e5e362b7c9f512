/*
 * Pins the text that the income, trade-detail, ID-info and follow-up screens get from Arith,
 * DateUtil and TimeUtil, one test per screen group. Fixed inputs make each expected string a
 * worked example of its formatting rule.
 */
package com.torvotra.broker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 收入、交易明细与跟进列表所显示的金额和日期
 */
public class IncomeAndFollowFormatTest {

    @Test
    public void amountsAsTheIncomeAndTradeScreensShowThem() {
        // IncomeListFragment / MyInComeRecord: 两位小数，四舍五入
        assertEquals("1234.50", Arith.valueOfMoney(1234.5));
        // 1.005 is stored as a double just below 1.005, so expecting "1.01" requires rounding that
        // treats the value as written.
        assertEquals("1.01", Arith.valueOfMoney(1.005));
        assertEquals("-20.00", Arith.valueOfMoney(-20));
        // TopTotalTitleView.setSum 对已格式化的金额再格式化，无法解析为 0.00
        assertEquals("1234.50", Arith.valueOfMoney(Arith.valueOfMoney(1234.5)));
        assertEquals("0.00", Arith.valueOfMoney(""));
        // CurrentMonthTradeDetailFragment 的质押金额
        assertEquals("3.14", Arith.valueOfMoney(3.14159, 2));
        // 佣金与组合收益
        assertEquals("万分之2.5", Arith.valueOfCommissionZH(0.00025));
        // 0.0003 reads as 0.30, the rate times 1000 to two decimals. 0.12345 becomes 12.35%, and
        // 12345.6 becomes 1.23 in units of ten thousand. 880 is below that unit, so it keeps two
        // decimals and takes the 元 suffix.
        assertEquals("0.30", Arith.valueOfCommission2(0.0003));
        assertEquals("12.35%", Arith.valueOf100Percentage(0.12345));
        assertEquals("1.23万", Arith.valueOfMoneyZH("12345.6"));
        assertEquals("880.00元", Arith.valueOfMoneyZH("880"));
    }

    @Test
    public void monthsAsTheIncomeListShowsAndRequestsThem() {
        String serverDate = "2016-08-01 00:00:00";
        assertEquals("2016年08月", DateUtil.StringToString(serverDate, DateUtil.DateStyle.YYYY_MM_CN));
        String month = DateUtil.StringToString(serverDate, DateUtil.DateStyle.YYYY_MM_MY1);
        assertEquals("2016-08", month);
        // 2016-07 起的月份看网页明细，之前的看原生明细
        assertTrue(DateUtil.getIntervalDays2(month, "2016-07") >= 0);
        assertTrue(DateUtil.getIntervalDays2("2016-06", "2016-07") < 0);
        assertEquals("2016年06月", DateUtil.StringToString("2016-06", DateUtil.DateStyle.YYYY_MM_CN));
        // A string that no pattern parses gives null rather than throwing.
        assertEquals(null, DateUtil.StringToString("not a date", DateUtil.DateStyle.YYYY_MM_CN));
    }

    @Test
    public void idValidityDatesAsIdInfoChecksThem() {
        String start = TimeUtil.getYearMonthDay("2016-03-01 10:20:00");
        assertEquals("2016.03.01", start);
        assertTrue(DateUtil.isDate(start));
        assertTrue(DateUtil.isDate("3000.12.31"));
        assertFalse(DateUtil.isDate("请选择"));
        // getIntervalDays2 is positive when its first dotted date is later and not positive for
        // the same day, which is what a validity end date must pass against its start.
        assertTrue(DateUtil.getIntervalDays2("2036.03.01", start) > 0);
        assertTrue(DateUtil.getIntervalDays2(start, start) <= 0);
    }

    @Test
    public void followUpTimesAsTheFollowListGroupsThem() {
        String time = "2016-07-13 09:05:00"; // 星期三
        assertEquals("2016-07-13", TimeUtil.getDate(time));
        assertEquals("13", TimeUtil.getDay(time));
        assertEquals("2016年07月", TimeUtil.getYearMonth(time));
        assertEquals("三", TimeUtil.getWeek(time));
        assertEquals("09:05", TimeUtil.getTime(time));
        // 同一天的两条跟进归在同一日期下
        long day = TimeUtil.getStringToDate(TimeUtil.getDate(time) + " 00:00:00");
        assertEquals(day, TimeUtil.getStringToDate(TimeUtil.getDate("2016-07-13 23:59:59") + " 00:00:00"));
        assertEquals(time, TimeUtil.getDateToString(TimeUtil.stringToDate(time)));
        assertTrue(TimeUtil.getStringToDate(TimeUtil.getCurrentD()) <= System.currentTimeMillis());
    }
}
