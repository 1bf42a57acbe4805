/*
 * encode turns null into "", the same result as an empty array. decode turns both null and
 * malformed input into null.
 */
package com.iflytek.musicsearching.util;

/**
 * Base64 of stored values and request arguments, on top of android.util.Base64 (no line breaks).
 */
public class Base64 {

    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        // NO_WRAP writes the result as one line, so 3 bytes give 4 characters with no trailing
        // newline.
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    /** Returns null when the text is not Base64. */
    public static byte[] decode(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
