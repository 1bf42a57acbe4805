/*
 * Formats a count of seconds as minutes and seconds for display.
 */
package com.iflytek.musicsearching.util;

import java.util.Locale;

public class TimeUtil {

    /** Seconds as "mm:ss", e.g. 75 gives "01:15". */
    public static String getMSFormatTime(int seconds) {
        // Negative input shows "00:00". Minutes are not capped, so 3600 gives "60:00".
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
