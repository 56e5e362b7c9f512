/*
 * Checks the mobile-number and password predicates in the order registration applies them. It uses
 * one password that passes every rule and one failing example per rule.
 */
package com.torvotra.broker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 登录、注册、重置密码所用的手机号与密码规则
 */
public class LoginRegisterRulesTest {

    @Test
    public void mobileNumbersAsLoginAndRegisterAcceptThem() {
        assertTrue(ValidateUtil.isMobile("13800138000"));
        assertTrue(ValidateUtil.isMobile("19912345678"));
        // Ten digits fail, a second digit of 2 fails, and isMobile does not strip spaces.
        assertFalse(ValidateUtil.isMobile("1380013800"));
        assertFalse(ValidateUtil.isMobile("12800138000"));
        assertFalse(ValidateUtil.isMobile("138 0013 8000"));
        // 登录先提取号码再请求；通讯录里的号码也这样提取
        assertEquals("13800138000", StringUtil.extractPhoneNumber("+86 138-0013-8000"));
        assertEquals("13800138000", StringUtil.extractPhoneNumber("0086 (138) 0013 8000"));
        assertEquals("13800138000", StringUtil.extractPhoneNumber("8613800138000"));
        assertTrue(StringUtil.isPhone("138 0013 8000"));
        assertFalse(StringUtil.isPhone("010-12345678"));
    }

    @Test
    public void passwordRulesInTheOrderRegisterChecksThem() {
        String good = "kb2016!x";
        assertFalse(StringUtil.isSimplePassword(good));
        assertFalse(StringUtil.isSameCharacterMoreThanThree(good));
        assertTrue(StringUtil.twoTypeOfPassword(good));
        assertFalse(StringUtil.isAllNumberOrLetter(good));
        assertTrue(StringUtil.isMatchPasswordRule(good));

        assertTrue(StringUtil.isSimplePassword("123456"));      // 您的密码过于简单
        assertTrue(StringUtil.isSimplePassword("fedcba"));
        assertTrue(StringUtil.isSimplePassword("888888"));
        // Three identical characters in a row trip the rule. "ab11c1" also has three 1s, but at
        // most two of them are adjacent.
        assertTrue(StringUtil.isSameCharacterMoreThanThree("ab111c")); // 连续出现2个以上的相同字符
        assertFalse(StringUtil.isSameCharacterMoreThanThree("ab11c1"));
        assertFalse(StringUtil.twoTypeOfPassword("kingbroker"));  // 至少包含两种
        // Symbols with digits count as two kinds.
        assertTrue(StringUtil.twoTypeOfPassword("!@#123"));
        assertTrue(StringUtil.isAllNumberOrLetter("20160713"));    // 重置密码：不可全为数字或字母
        // The space is not an allowed character. The next string has 13 characters, one more than
        // the limit of 12.
        assertFalse(StringUtil.isMatchPasswordRule("ab 12cd"));    // 6~12位字母、数字或符号
        assertFalse(StringUtil.isMatchPasswordRule("abc123def4567"));
    }
}
