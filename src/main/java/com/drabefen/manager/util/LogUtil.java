/*
 * Thin wrappers over android.util.Log under the caller's tag; e logs a fixed message together with
 * the exception's stack trace.
 */
package com.drabefen.manager.util;

import android.util.Log;

/**
 * manager 模块的日志工具
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, Exception e) {
        Log.e(tag, "catch exception", e);
    }
}
