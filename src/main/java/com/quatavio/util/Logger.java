/*
 * Static logging front end over android.util.Log with a minimum-level filter. Each level has three
 * overloads: plain message, message with a Throwable, and format with arguments. Each writes only
 * when the current level is at or below its own. logDefault and logPrint go through logEnabled,
 * which adds the enabled switch and writes at verbose level under a fixed tag.
 */
package com.quatavio.util;

import android.util.Log;

/**
 * 日志工具类：按级别输出日志，支持格式化参数和 Throwable。
 *
 */
@SuppressWarnings("unused")
public class Logger {
    /**
     * Starts at 0, which equals VERBOSE, so everything is written until setLevel raises it.
     * Example: after setLevel(WARN), debug and info calls write nothing, while warn, error and wtf
     * still do.
     */
    private static int logLevel;
    // Constants defining the log levels.
    public static final int VERBOSE = 0;

    public static final int DEBUG = 1;

    public static final int INFO = 2;

    public static final int WARN = 3;

    public static final int ERROR = 4;

    public static final int WTF = 5;

    /**
     * Only logEnabled, and through it logDefault and logPrint, checks this flag; the level methods
     * ignore it.
     */
    public static boolean enabled = true;

    public static void setLevel(final int level) {
        Logger.logLevel = level;
    }

    public static void logDefault(String message) {
        logEnabled("quatavioTag", message);

    }

    public static void logEnabled(String TAG, String message) {
        if (enabled) {

            // Two String arguments bind to verbose(String, String), not to the varargs form, so
            // the message is never treated as a format; it is still filtered by logLevel.
            verbose(TAG, message);
        }
    }

    public static void verbose(String tag, String msg, Throwable thr) {
        if(logLevel <= VERBOSE)
            Log.v(tag, msg, thr);
    }

    public static void verbose(String tag, String format, Object... args) {
        // Formatting happens only when arguments are passed, so a lone format string containing %
        // is written unchanged instead of throwing.
        if(logLevel <= VERBOSE)
            Log.v(tag, args.length > 0 ? String.format(format, args)
                : format);
    }

    public static void logPrint(String message) {
        logEnabled("printTag", message);

    }

    public static void verbose(String tag, String msg) {
        if(logLevel <= VERBOSE)
            Log.v(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable thr) {
        if(logLevel <= DEBUG)
            Log.d(tag, msg, thr);
    }

    public static void debug(String tag, String format, Object... args) {
        if(logLevel <= DEBUG)
            Log.d(tag, args.length > 0 ? String.format(format, args)
                : format);
    }

    public static void debug(String tag, String msg) {
        if(logLevel <= DEBUG)
            Log.d(tag, msg);
    }

    public static void info(String tag, String msg, Throwable thr) {
        if(logLevel <= INFO)
            Log.i(tag, msg, thr);
    }

    public static void info(String tag, String format, Object... args) {
        if(logLevel <= INFO)
            Log.i(tag, args.length > 0 ? String.format(format, args)
                : format);
    }

    public static void info(String tag, String msg) {
        if(logLevel <= INFO)
            Log.i(tag, msg);
    }

    public static void warn(String tag, String msg, Throwable thr) {
        if(logLevel <= WARN)
            Log.w(tag, msg, thr);
    }

    public static void warn(String tag, String format, Object... args) {
        if(logLevel <= WARN)
            Log.w(tag, args.length > 0 ? String.format(format, args)
                : format);
    }

    public static void warn(String tag, String msg) {
        if(logLevel <= WARN)
            Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable thr) {
        if(logLevel <= ERROR)
            Log.e(tag, msg, thr);
    }

    public static void error(String tag, String format, Object... args) {
        if(logLevel <= ERROR)
            Log.e(tag, args.length > 0 ? String.format(format, args)
                : format);
    }

    public static void error(String tag, String msg) {
        if(logLevel <= ERROR)
            Log.e(tag, msg);
    }

    // wtf logs.
    public static void wtf(String tag, String msg, Throwable thr) {
        // WTF is the highest level, so any level set above 5 silences even these calls.
        if(logLevel <= WTF)
            Log.wtf(tag, msg, thr);
    }

    public static void wtf(String tag, String format, Object... args) {
        if(logLevel <= WTF)
            Log.wtf(tag, args.length > 0 ? String.format(format, args)
                : format);
    }

    public static void wtf(String tag, String msg) {
        if(logLevel <= WTF)
            Log.wtf(tag, msg);
    }

}
