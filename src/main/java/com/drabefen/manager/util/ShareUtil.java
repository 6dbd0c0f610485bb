/*
 * Stores and reads strings in the private SharedPreferences file named by SHARE_NAME. apply writes
 * to disk asynchronously, but a following getString already sees the new value.
 */
package com.drabefen.manager.util;

import android.content.Context;

/**
 * SharedPreferences 存取工具
 */
public class ShareUtil {
    private static final String SHARE_NAME = "manager_share";

    public static void setShare(Context context, String key, String value) {
        context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE).getString(key, def);
    }
}
