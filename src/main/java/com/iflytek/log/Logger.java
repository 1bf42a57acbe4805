/*
 * Sends tagged messages to logcat and, for loggers made by log2File, also appends them to a log
 * file. Every call checks the shared logFlag, so changing it affects loggers that already exist.
 * The default logger and logByTag loggers never write files. File loggers look up the global
 * Context at write time.
 */
package com.iflytek.log;

import android.content.Context;
import android.util.Log;

import com.iflytek.app.BaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志：logFlag 为 false 时什么也不输出；log2File 得到的日志同时追加到 log/log.txt。
 */
public class Logger {

    /** 日志总开关，CommonConfig 按 log_switch 设置 */
    public static boolean logFlag = false;

    /**
     * Shared by every log() call: its tag is "Logger" and it writes to logcat only.
     */
    private static final Logger sDefault = new Logger("Logger", false, null);

    private final String mTag;
    private final boolean mToFile;
    /**
     * Null for every instance the factories create, so file writes fall back to the application
     * context.
     */
    private final Context mContext;

    protected Logger(String tag, boolean toFile, Context context) {
        mTag = tag;
        mToFile = toFile;
        mContext = context;
    }

    public static Logger log() {
        return sDefault;
    }

    public static Logger logByTag(String tag) {
        return new Logger(tag, false, null);
    }

    public static Logger log2File(String tag) {
        return new Logger(tag, true, null);
    }

    /** 子类可换用自己的开关 */
    protected boolean enabled() {
        return logFlag;
    }

    public void d(String msg) {
        print(Log.DEBUG, "D", msg, null);
    }

    public void w(String msg) {
        print(Log.WARN, "W", msg, null);
    }

    public void e(String msg) {
        print(Log.ERROR, "E", msg, null);
    }

    public void e(String msg, Throwable tr) {
        print(Log.ERROR, "E", msg, tr);
    }

    private void print(int priority, String level, String msg, Throwable tr) {
        // Checked before any string work, so disabled logging costs only reading the flag.
        if (!enabled()) return;
        if (tr != null) msg = msg + '\n' + Log.getStackTraceString(tr);
        // String.valueOf turns a null message into "null" instead of passing null to logcat.
        Log.println(priority, mTag, String.valueOf(msg));
        // The file line carries level and tag, for example "E/Net: timeout"; appendLine adds the
        // timestamp in front.
        if (mToFile) append(level + "/" + mTag + ": " + msg);
    }

    /**
     * Static and synchronized, so lines from all loggers and threads are written whole, one at a
     * time, into the single shared file.
     */
    private static synchronized void appendLine(Context ctx, String line) {
        File dir = ctx.getExternalFilesDir("log");
        // Uses internal storage when the external files directory is unavailable. If the directory
        // cannot be created, the line is silently dropped.
        if (dir == null) dir = new File(ctx.getFilesDir(), "log");
        if (!dir.exists() && !dir.mkdirs()) return;
        FileWriter w = null;
        try {
            // The true flag opens the file in append mode so earlier lines are kept. The file is
            // reopened and closed for every line.
            w = new FileWriter(new File(dir, "log.txt"), true);
            w.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + line + "\n");
        } catch (IOException e) {
            Log.w("Logger", "log2File failed", e);
        } finally {
            try {
                if (w != null) w.close();
            } catch (IOException e) {
                /* ignore */
            }
        }
    }

    private void append(String line) {
        Context ctx = mContext != null ? mContext : BaseApplication.globalContext();
        // Before the Application has been created there is no context, so the line reaches logcat
        // only.
        if (ctx != null) appendLine(ctx, line);
    }
}
