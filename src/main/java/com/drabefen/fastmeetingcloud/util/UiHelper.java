/*
 * Checks that an Activity reference is non-null and still alive before UI work.
 */
package com.drabefen.fastmeetingcloud.util;

import android.app.Activity;

public class UiHelper {

    /**
     * Activity 不为空且未结束、未销毁
     */
    public static boolean isActivityActive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
