/*
 * Brings the app back from the home screen during screen sharing and tracks whether it is there.
 */
package com.drabefen.manager.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 屏幕共享时回到桌面与返回应用
 */
public class ScreenDeskUtil {

    /**
     * 应用是否已退到桌面，由会议界面在进入后台和回到前台时设置
     */
    public static boolean isBackDesk = false;

    /**
     * 将指定的界面带回前台
     */
    public static void returnApp(Activity activity, String activityClassName) {
        Intent intent = new Intent();
        // The class name is resolved in this app's package through the activity context.
        intent.setClassName(activity, activityClassName);
        // REORDER_TO_FRONT moves an existing instance of that activity to the top instead of
        // creating a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        isBackDesk = false;
    }
}
