/*
 * Reads screen size, orientation and status bar height from Resources; width and height come from
 * the current DisplayMetrics, so they swap when the device rotates.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕短边的长度
     */
    public static int getScreenShort(Context context) {
        // Takes the smaller side, so a 1080x1920 screen gives 1080 in either orientation.
        return Math.min(getScreenWidth(context), getScreenHeight(context));
    }

    /**
     * @return [0] 宽，[1] 高
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static boolean isPortrait(Context context) {
        // Anything that is not landscape, including an undefined orientation, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getStatusBarHeight() {
        Resources resources = HstApplication.getContext().getResources();
        // Looks up the system status_bar_height dimen by name; a missing id (0) gives a height of
        // 0 instead of throwing.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
