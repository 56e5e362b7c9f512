package com.torvotra.broker.util;

import java.math.BigDecimal;

/**
 * 金额、百分比、佣金等数值的计算与显示格式（四舍五入）
 */
public class Arith {

    private static final double TEN_THOUSAND = 10000;

    /**
     * 字符串转 double，无法解析时为 0
     */
    public static double toDouble(String value) {
        try {
            // A null value throws on trim and also ends as 0, as does text like "abc".
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String round(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            value = 0;
        }
        // Going through Double.toString keeps the short decimal form, so 1.005 rounds to 1.01,
        // whereas the exact binary value would round to 1.00. NaN and infinities print as 0.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 保留两位小数
     */
    public static double keep2Decimal(double value) {
        return Double.parseDouble(round(value, 2));
    }

    /**
     * 金额，两位小数：1234.5 → 1234.50
     */
    public static String valueOfMoney(double money) {
        return valueOfMoney(money, 2);
    }

    public static String valueOfMoney(double money, int scale) {
        return round(money, scale);
    }

    public static String valueOfMoney(String money) {
        return valueOfMoney(toDouble(money));
    }

    /**
     * 金额（中文单位）：不足一万以“元”为单位，否则以“万”为单位
     */
    public static String valueOfMoneyZH(String money) {
        double value = toDouble(money);
        if (Math.abs(value) < TEN_THOUSAND) {
            return valueOfMoney(value) + "元";
        }
        // Example: 12345 becomes 1.2345 and shows as 1.23万. -5000 stays under the threshold and
        // gives -5000.00元.
        return valueOfMoney(value / TEN_THOUSAND) + "万";
    }

    /**
     * 分数：85.50 → 85.5分
     */
    public static String valueOfScoreZH(String score) {
        // "100" rounds to 100.00; stripping zeros gives 1E+2, and toPlainString turns that back
        // into 100.
        return new BigDecimal(round(toDouble(score), 2)).stripTrailingZeros().toPlainString() + "分";
    }

    /**
     * 小数转为百分数的数值：0.1234 → 12.34
     */
    public static String valueOf100(double value) {
        return round(value * 100, 2);
    }

    /**
     * 小数转为百分数：0.1234 → 12.34%
     */
    public static String valueOf100Percentage(double value) {
        return valueOf100(value) + "%";
    }

    /**
     * 已是百分数的数值：12.345 → 12.35%
     */
    public static String valueOfPercentage(double value) {
        return round(value, 2) + "%";
    }

    /**
     * 佣金比例（万分之）：0.00025 → 万分之2.5
     */
    public static String valueOfCommissionZH(double commission) {
        // Uses scale 1: 0.00025 × 10000 = 2.5.
        return "万分之" + round(commission * TEN_THOUSAND, 1);
    }

    /**
     * 佣金比例的千分数值（两位小数）：0.0003 → 0.30
     */
    public static String valueOfCommission2(double commission) {
        return round(commission * 1000, 2);
    }
}
