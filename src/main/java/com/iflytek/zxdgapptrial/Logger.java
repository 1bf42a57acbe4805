/*
 * Loggers that write to a file or log by tag only, all switched by the single static logFlag.
 * enabled() returns the flag's current value, so existing loggers see a later change whenever they
 * ask.
 */
package com.iflytek.zxdgapptrial;

import android.content.Context;

/**
 * 本包的日志：开关 logFlag 由 Config 设定，输出同 com.iflytek.log.Logger。
 */
class Logger extends com.iflytek.log.Logger {

    static boolean logFlag = false;

    private Logger(String tag, boolean toFile, Context context) {
        super(tag, toFile, context);
    }

    static Logger log2File(Context context, String tag) {
        return new Logger(tag, true, context);
    }

    public static Logger logByTag(String tag) {
        return new Logger(tag, false, null);
    }

    @Override
    protected boolean enabled() {
        return logFlag;
    }
}
