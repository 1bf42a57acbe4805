/*
 * Walks the text one code point at a time and stops at the first one isEmoji accepts; null or
 * empty text gives false.
 */
package com.iflytek.musicsearching.util;

/**
 * Tells whether text holds emoji (characters outside the Basic Multilingual Plane, or the
 * symbol, dingbat, variation-selector and joiner blocks emoji are built from).
 */
public class EmojiFilter {

    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); ) {
            // codePointAt joins a surrogate pair into one value above 0xFFFF, and the step below
            // then moves on by 2 chars. A lone surrogate comes back as its own char value and
            // falls into the last range in isEmoji.
            int cp = source.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmoji(int cp) {
        return cp > 0xFFFF
                || (cp >= 0x2600 && cp <= 0x27BF)   // 杂项符号、装饰符号
                || (cp >= 0x2B00 && cp <= 0x2BFF)   // 箭头、星形
                || (cp >= 0xFE00 && cp <= 0xFE0F)   // 变体选择符
                || cp == 0x200D || cp == 0x20E3     // 零宽连接符、键帽
                || (cp >= 0xD800 && cp <= 0xDFFF);  // 落单的代理项
    }
}
