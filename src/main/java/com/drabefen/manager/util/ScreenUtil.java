/*
 * Reports whether the calling thread runs the main looper, by comparing Looper instances.
 */
package com.drabefen.manager.util;

import android.os.Looper;

public class ScreenUtil {

    /**
     * 当前线程是否为主线程
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
