/*
 * Locks an activity's orientation by screen size, landscape for large screens and portrait
 * otherwise, and then sets its layout.
 */
package com.drabefen.fastmeetingcloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class DeviceUtil {

    /**
     * 设置屏幕的方向并加载布局
     */
    public static void setSceernOrient(Activity mActivity,
                                       int layoutId) {
        // A null activity makes the method do nothing at all, not even set the layout.
        if (mActivity == null) {
            return;
        }
        mActivity.setRequestedOrientation(DeviceUtil.isTabletDevice(mActivity) ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mActivity.setContentView(layoutId);
    }

    /**
     * 判断是否是平板
     */
    private static boolean isTabletDevice(Context mContext) {
        // Masking screenLayout keeps only the size bits. LARGE and XLARGE pass the >= test and
        // give landscape, while SMALL and NORMAL give portrait.
        return (mContext.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
