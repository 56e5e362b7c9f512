/*
 * Returns a 32-character hex ID from StringUtil.generateID, a random UUID without hyphens.
 */
package com.torvotra.broker.util;

/**
 * 本地生成的记录标识
 */
public class SecureUtil {

    /**
     * 新建跟进（待办/动态）记录的唯一标识
     */
    public static String getBappceid() {
        return StringUtil.generateID();
    }
}
