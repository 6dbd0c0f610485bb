/*
 * Returns the application's label as given by the package manager, using the application context
 * from HstApplication.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;

public class AppUtils {

    /**
     * 应用名称
     */
    public static String getAppName() {
        Context context = HstApplication.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
