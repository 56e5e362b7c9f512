/*
 * Collects string helpers used across the app: empty checks, resource lookup, HTML colour
 * wrapping, ID generation, phone extraction, first-letter indexing, and password and nickname
 * rules. Phone checks run extractPhoneNumber first and hand the result to ValidateUtil. The first
 * letter of a Chinese character comes from encoding it in GB2312 and locating that code in
 * letterTable, which getPinyinLetter builds on first use from LETTER_CHARS. The password methods
 * are separate predicates that callers combine.
 */
package com.torvotra.broker.util;

import android.text.Html;

import com.torvotra.broker.app.App;

import java.nio.charset.Charset;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 字符串工具：判空、手机号提取、拼音首字母、密码规则、html 着色、资源字符串
 */
public class StringUtil {

    private static final String RED = "#f55754";
    private static final String GREEN = "#2fb34b";

    /**
     * Printable ASCII from '!' to '~', so no spaces, 6 to 12 characters long.
     */
    private static final Pattern PASSWORD_RULE = Pattern.compile("^[\\x21-\\x7E]{6,12}$");
    /**
     * The back-references match any character followed by two copies of itself, such as "aaa" or
     * "111".
     */
    private static final Pattern SAME_CHARACTER_3 = Pattern.compile("(.)\\1\\1");
    private static final Pattern ALL_NUMBER = Pattern.compile("^[0-9]+$");
    private static final Pattern ALL_LETTER = Pattern.compile("^[a-zA-Z]+$");
    private static final Pattern NICK_NAME = Pattern.compile("^[\\u4e00-\\u9fa5a-zA-Z0-9_\\-]+$");

    // GB2312 一级汉字按拼音排序，各声母第一个汉字的区位码；I、U、V 无汉字，取下一声母的字（区间为空）
    private static final char[] LETTER_CHARS = {'啊', '芭', '擦', '搭', '蛾', '发', '噶', '哈', '击', '击', '喀', '垃', '妈', '拿', '哦', '啪', '期', '然', '撒', '塌', '挖', '挖', '挖', '昔', '压', '匝', '座'};
    /**
     * GB2312 codes of LETTER_CHARS in the same order, entry i marking where letter 'A' + i starts;
     * filled on first use by getPinyinLetter.
     */
    private static int[] letterTable;

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isTrimEmpty(CharSequence str) {
        // Unlike isEmpty, whitespace-only input counts as empty.
        return str == null || str.toString().trim().length() == 0;
    }

    public static String getString(int resId) {
        return App.getApp().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return App.getApp().getString(resId, formatArgs);
    }

    public static CharSequence htmlFormat(String html) {
        return Html.fromHtml(html);
    }

    public static String redWrap(String str) {
        return "<font color=\"" + RED + "\">" + str + "</font>";
    }

    public static String greenWrap(String str) {
        return "<font color=\"" + GREEN + "\">" + str + "</font>";
    }

    /**
     * 负数金额标红
     */
    public static String redMoneyIfNeed(double money) {
        String value = Arith.valueOfMoney(money);
        // Only negative amounts are wrapped; zero and positive values keep the plain text from
        // Arith.valueOfMoney.
        return money < 0 ? redWrap(value) : value;
    }

    public static String generateID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 新建客户的cid
     */
    public static String generateCID() {
        return "c" + generateID();
    }

    /**
     * 从输入或通讯录的号码中提取手机号：去掉空格、横线、括号及 +86/0086 国家码
     */
    public static String extractPhoneNumber(String phone) {
        if (phone == null) {
            return null;
        }
        // Keeps only digits and plus signs, so "+86 138-0013-8000" becomes "+8613800138000", which
        // the +86 branch trims to "13800138000".
        String number = phone.replaceAll("[^0-9+]", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        } else if (number.startsWith("0086")) {
            number = number.substring(4);
        } else if (number.length() == 13 && number.startsWith("86")) {
            number = number.substring(2);
        }
        // Any plus sign left inside the number is dropped.
        return number.replace("+", "");
    }

    /**
     * 是否为手机号（可带空格、横线、国家码）
     */
    public static boolean isPhone(String phone) {
        return !isTrimEmpty(phone) && ValidateUtil.isMobile(extractPhoneNumber(phone));
    }

    public static boolean isEmail(String email) {
        return ValidateUtil.isEmail(email);
    }

    public static boolean isCaseAtoZ(char c) {
        return c >= 'A' && c <= 'Z';
    }

    /**
     * 首字母（大写）：英文取首字母，汉字取拼音首字母，其他为 #
     */
    public static String getFirstLetter(String str) {
        if (isTrimEmpty(str)) {
            return "#";
        }
        char c = str.trim().charAt(0);
        char upper = Character.toUpperCase(c);
        // Letters are upper-cased first, so "apple" and "Apple" both give "A"; other characters go
        // to the pinyin lookup.
        if (isCaseAtoZ(upper)) {
            return String.valueOf(upper);
        }
        char letter = getPinyinLetter(c);
        return letter == 0 ? "#" : String.valueOf(letter);
    }

    /**
     * 首字母的序号：A~Z 为 1~26，其他为 0
     */
    public static int convertFirstLetter(String str) {
        if (isTrimEmpty(str)) {
            return 0;
        }
        char c = Character.toUpperCase(str.trim().charAt(0));
        // Unlike getFirstLetter, Chinese characters are not looked up and give 0.
        return isCaseAtoZ(c) ? c - 'A' + 1 : 0;
    }

    private static int gbValue(char c) {
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        // Characters that encode to fewer than two bytes, such as ASCII, give 0, which lies below
        // the table and ends as no letter.
        if (bytes.length < 2) {
            return 0;
        }
        // Joins the two GB2312 bytes as an unsigned big-endian 16-bit value.
        return ((bytes[0] & 0xff) << 8) + (bytes[1] & 0xff);
    }

    private static char getPinyinLetter(char c) {
        if (letterTable == null) {
            int[] table = new int[LETTER_CHARS.length];
            for (int i = 0; i < LETTER_CHARS.length; i++) {
                table[i] = gbValue(LETTER_CHARS[i]);
            }
            letterTable = table;
        }
        int gb = gbValue(c);
        // Codes below the first entry or above the last lie outside the table and give 0, shown as
        // "#".
        if (gb < letterTable[0] || gb > letterTable[letterTable.length - 1]) {
            return 0;
        }
        for (int i = 0; i < letterTable.length - 1; i++) {
            if (gb >= letterTable[i] && gb < letterTable[i + 1]) {
                return (char) ('A' + i);
            }
        }
        // Only a code equal to the last entry reaches here.
        return 'Z';
    }

    /**
     * 是否含有 emoji 表情
     */
    public static boolean containsEmoji(String str) {
        if (str == null) {
            return false;
        }
        // Walks by code point so a surrogate pair is checked as one character.
        for (int i = 0; i < str.length(); ) {
            int cp = str.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                    || cp == 0x200D || cp == 0xFE0F) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * 昵称只能包含汉字、字母、数字、下划线和横线
     */
    public static boolean limitNickName(String name) {
        return name != null && NICK_NAME.matcher(name).matches();
    }

    /**
     * 长度（汉字计2）在 [min, max] 之间
     */
    public static boolean limitStrZH(String str, int min, int max) {
        if (str == null) {
            return false;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only the range 0x4E00–0x9FA5 counts double: "张三ab" measures 2 + 2 + 1 + 1 = 6.
            len += (c >= 0x4e00 && c <= 0x9fa5) ? 2 : 1;
        }
        return len >= min && len <= max;
    }

    // ---------- 密码规则 ----------

    /**
     * 6~12位字母、数字或符号
     */
    public static boolean isMatchPasswordRule(String password) {
        return password != null && PASSWORD_RULE.matcher(password).matches();
    }

    /**
     * 简单密码：全部为同一字符，或为连续递增/递减的字符（如 123456、abcdef、654321）
     */
    public static boolean isSimplePassword(String password) {
        if (password == null || password.length() < 2) {
            return false;
        }
        // The first two characters fix the step, which must be -1, 0 or 1: "123456" gives 1,
        // "aaaa" 0, "654321" -1.
        int step = password.charAt(1) - password.charAt(0);
        if (step < -1 || step > 1) {
            return false;
        }
        for (int i = 2; i < password.length(); i++) {
            // Any other later step ends the check, so "123457" is not simple.
            if (password.charAt(i) - password.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }

    /**
     * 有同一字符连续出现3次及以上
     */
    public static boolean isSameCharacterMoreThanThree(String password) {
        return password != null && SAME_CHARACTER_3.matcher(password).find();
    }

    /**
     * 至少包含字母、数字、符号中的两种
     */
    public static boolean twoTypeOfPassword(String password) {
        if (password == null) {
            return false;
        }
        boolean letter = false, number = false, symbol = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                letter = true;
            } else if (c >= '0' && c <= '9') {
                number = true;
            } else {
                // Everything that is not an ASCII letter or digit, spaces and Chinese characters
                // included, counts as a symbol.
                symbol = true;
            }
        }
        // "abc123" has letters and digits and passes; "abcdef" has one kind and fails.
        return (letter ? 1 : 0) + (number ? 1 : 0) + (symbol ? 1 : 0) >= 2;
    }

    /**
     * 全部为数字或全部为字母
     */
    public static boolean isAllNumberOrLetter(String password) {
        return password != null && (ALL_NUMBER.matcher(password).matches() || ALL_LETTER.matcher(password).matches());
    }
}
