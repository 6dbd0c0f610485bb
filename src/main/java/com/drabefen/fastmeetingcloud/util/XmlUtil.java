/*
 * Stores and reads the logged-in user's name, ID and level in the private SharedPreferences file
 * user_info; every call fetches the preferences again through getPreferences.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存已登录用户的名称、ID 和级别
 */
public class XmlUtil {
    private static final String XML_NAME = "user_info";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_LEVEL = "user_level";

    public static void saveUserName(Context context, String userName) {
        // apply writes to disk asynchronously but updates memory at once, so a get right after a
        // save in the same process already sees the new value.
        getPreferences(context).edit().putString(KEY_USER_NAME, userName).apply();
    }

    public static void saveUserId(Context context, long userId) {
        getPreferences(context).edit().putLong(KEY_USER_ID, userId).apply();
    }

    public static void saveUserLevel(Context context, int userLevel) {
        getPreferences(context).edit().putInt(KEY_USER_LEVEL, userLevel).apply();
    }

    public static String getUsername(Context context) {
        return getPreferences(context).getString(KEY_USER_NAME, "");
    }

    public static long getUserId(Context context) {
        // -1 means no user ID has been saved; the name falls back to an empty string and the level
        // to 0.
        return getPreferences(context).getLong(KEY_USER_ID, -1);
    }

    public static int getUserLevel(Context context) {
        return getPreferences(context).getInt(KEY_USER_LEVEL, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
    }
}
