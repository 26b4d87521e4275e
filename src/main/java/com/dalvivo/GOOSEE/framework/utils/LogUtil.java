/*
 * Thin wrappers over android.util.Log, and each one checks BuildConfig.LOG_DEBUG before writing.
 * The one-argument i, e and d use the fixed tag "LogUtil"; i and e with two arguments take the
 * caller's tag.
 */
package com.dalvivo.GOOSEE.framework.utils;

import android.util.Log;

import com.dalvivo.GOOSEE.BuildConfig;

/****
 * 日志工具，BuildConfig.LOG_DEBUG 为 false 时不输出；null 的 tag 或信息按 "null" 输出
 ****/
public class LogUtil {

    private static final String TAG = "LogUtil";

    private LogUtil() {
    }

    public static void i(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.i(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
