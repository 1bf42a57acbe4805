/*
 * Text helpers: mobile-number and Chinese-name checks by regex, pinyin spelling of Chinese text
 * through pinyin4j with one lazily built output format, and query-string building with UTF-8 URL
 * encoding.
 */
package com.iflytek.musicsearching.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class FormatUtil {

    /** 中国大陆手机号：1 开头的 11 位数字，第二位 3-9。 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Only the range 4e00-9fa5 counts, so letters, digits, spaces and a middle dot all fail.
     */
    private static final Pattern CHINESE = Pattern.compile("^[\\u4e00-\\u9fa5]*$");

    private static HanyuPinyinOutputFormat pinyinFormat;

    public static boolean isMobileNumber(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    /** True when the text holds nothing but Chinese characters (an empty text passes). */
    public static boolean checkNameChinest(String name) {
        return name != null && CHINESE.matcher(name).matches();
    }

    /**
     * Full pinyin of a text in lower case without tones, the syllables joined by separator;
     * characters that are not Chinese are kept as they are. A null text gives "".
     */
    public static String getPingYin(String text, String separator) {
        if (text == null) {
            return "";
        }
        if (separator == null) {
            separator = "";
        }
        StringBuilder sb = new StringBuilder();
        boolean lastWasPinyin = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyins = null;
            // The same range as CHINESE; any other character skips the pinyin lookup.
            if (c >= 0x4e00 && c <= 0x9fa5) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format());
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    pinyins = null;
                }
            }
            if (pinyins != null && pinyins.length > 0) {
                // The separator goes only between two pinyin syllables: with "-", "张三a李" gives
                // "zhang-sanali".
                if (lastWasPinyin) {
                    sb.append(separator);
                }
                // A character with several readings takes the first one pinyin4j returns.
                sb.append(pinyins[0]);
                lastWasPinyin = true;
            } else {
                sb.append(c);
                lastWasPinyin = false;
            }
        }
        return sb.toString();
    }

    /**
     * Appends key/value pairs to a URL as a query, each value URL-encoded (UTF-8); a null value
     * is sent empty.
     */
    public static String getURLEncoderAppend(String url, String... keyValues) {
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        if (keyValues == null) {
            return sb.toString();
        }
        // A URL that already has a query gets '&' before the first pair.
        char joiner = sb.indexOf("?") >= 0 ? '&' : '?';
        // Pairs are read two at a time, so a last key without a value is dropped. Keys are
        // appended unencoded: url "/s" with "q", "a b", "n", null gives "/s?q=a+b&n=".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(joiner).append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
            joiner = '&';
        }
        return sb.toString();
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * synchronized, so the format is never built twice; after that, the one shared instance is
     * only read.
     */
    private static synchronized HanyuPinyinOutputFormat format() {
        if (pinyinFormat == null) {
            pinyinFormat = new HanyuPinyinOutputFormat();
            pinyinFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            pinyinFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            // WITH_V writes ü as v, so 绿 becomes lv.
            pinyinFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
        }
        return pinyinFormat;
    }
}
