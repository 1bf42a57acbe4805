/*
 * Null-tolerant string checks, comparisons, defaults and number tests. Null counts as empty or
 * non-matching and never as an error, and the parsing helpers turn every failure into a default or
 * false.
 */
package com.iflytek.utils.string;

/**
 * 字符串工具：所有方法都接受 null。
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** null、空串或只含空白字符 */
    public static boolean isBlank(CharSequence s) {
        if (s == null) return true;
        // Checks each char with Character.isWhitespace, so "" and " \t\n" both count as blank.
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isWhitespace(s.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** null 变为 "" */
    public static String defaultString(String s) {
        return s == null ? "" : s;
    }

    /** null 或空串时返回 def */
    public static String defaultString(String s, String def) {
        // Only null and "" are replaced; "  " is kept, unlike in defaultIfBlank.
        return isEmpty(s) ? def : s;
    }

    public static String defaultIfBlank(String s, String def) {
        return isBlank(s) ? def : s;
    }

    public static String trimToEmpty(String s) {
        return s == null ? "" : s.trim();
    }

    public static boolean contains(String s, String search) {
        // An empty search string matches any non-null s.
        return s != null && search != null && s.contains(search);
    }

    /** 解析整数，失败时返回 def */
    public static int getIntegerFromStr(String s, int def) {
        try {
            // Null input throws on trim and is caught. Surrounding spaces are allowed, so " 42 "
            // gives 42, while "2147483648" overflows and gives def.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static boolean isInteger(String s) {
        try {
            // Same rules as getIntegerFromStr, so "12.0" and "" both give false.
            Integer.parseInt(s.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isLong(String s) {
        try {
            Long.parseLong(s.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
