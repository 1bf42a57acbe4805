/*
 * Builds the pull-to-refresh header text: 0 gives "never refreshed", and any other timestamp is
 * formatted by TimestampUtil.getTimeState after a "last refresh time" prefix.
 */
package com.iflytek.musicsearching.util;

import com.iflytek.utils.common.TimestampUtil;

public class PullToRefreshTimeUtil {
    private static String REFRESH_HEADER = "上次刷新时间：";
    private static String NO_REFRESH = "从未刷新";

    public static String getRefreshTime(long refreshTime) {
        if (0 == refreshTime) {
            return NO_REFRESH;
        }

        String time = TimestampUtil.getTimeState(String.valueOf(refreshTime), "");
        return REFRESH_HEADER + time;
    }
}
