package com.drabefen.fastmeetingcloud.manager;

import android.app.Activity;

public class HstActivityManager {
    private static HstActivityManager instance;

    private HstActivityManager() {
    }

    public static synchronized HstActivityManager getInstance() {
        if (instance == null) {
            instance = new HstActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
    }

    /**
     * 结束该 Activity，已在结束中时不再结束
     */
    public void finishActivity(Activity activity) {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
