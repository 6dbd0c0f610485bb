/*
 * Wraps android.util.Log so that info and debug output appear only after setDebug(true), while
 * every error overload always logs; all methods read the one static isDebug flag.
 */
package com.drabefen.fastmeetingcloud.util;

import android.util.Log;

/**
 * 日志，i/d 受调试开关控制，e 总是输出
 */
public class LogUtil {
    /**
     * Starts false, so i and d stay silent until setDebug(true) is called.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null msg into the text "null", so Log never receives a null
            // message.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        Log.e(tag, "", tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
