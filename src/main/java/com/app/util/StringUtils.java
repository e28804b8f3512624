package com.app.util;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null or no characters counts as empty.
     */
    public static boolean isEmpty(CharSequence str) {
        // The null check comes first, so length() is never called on null.
        return str == null || str.length() == 0;
    }
}
