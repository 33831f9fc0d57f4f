/*
 * Wraps `android.util.Log` so that each level prints only when `AppConfig.LOG_LEVEL` is that level
 * or a more verbose one. Each method relies on switch fall-through, and any level not listed among
 * a method's cases suppresses the call. For example, with WARN set, `e` and `w` print, while `i`,
 * `d` and `v` print nothing.
 */
package com.prilavia.date.utils;

import android.util.Log;

import com.prilavia.date.AppConfig;

/**
 * 记录日志
 */
public class LogUtils {

    /**
     * Prints for any of the five listed levels.
     */
    public static void e(String tag, String msg) {
        switch (AppConfig.LOG_LEVEL) {
            case VERBOSE:
            case DEBUG:
            case INFO:
            case WARN:
            case ERROR:
                Log.e(tag, msg);
                break;
            default:
                break;
        }
    }


    public static void w(String tag, String msg) {
        switch (AppConfig.LOG_LEVEL) {
            case VERBOSE:
            case DEBUG:
            case INFO:
            case WARN:
                Log.w(tag, msg);
                break;
            default:
                break;
        }
    }

    public static void i(String tag, String msg) {
        switch (AppConfig.LOG_LEVEL) {
            case VERBOSE:
            case DEBUG:
            case INFO:
                Log.i(tag, msg);
                break;
            default:
                break;
        }
    }


    public static void d(String tag, String msg) {
        switch (AppConfig.LOG_LEVEL) {
            case VERBOSE:
            case DEBUG:
                Log.d(tag, msg);
                break;
            default:
                break;
        }
    }

    /**
     * Prints only when the configured level is VERBOSE.
     */
    public static void v(String tag, String msg) {
        switch (AppConfig.LOG_LEVEL) {
            case VERBOSE:
                Log.v(tag, msg);
                break;
            default:
                break;
        }
    }

}
