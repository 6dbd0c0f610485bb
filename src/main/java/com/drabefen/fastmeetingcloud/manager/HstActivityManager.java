/*
 * Lazily created singleton that keeps a list of activities: they are appended when added, and
 * removed and finished together.
 */
package com.drabefen.fastmeetingcloud.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK 界面的 Activity 栈
 */
public class HstActivityManager {
    private static HstActivityManager instance;
    /**
     * A plain ArrayList with no locking; duplicates are allowed and remove drops only the first
     * match.
     */
    private final List<Activity> activities = new ArrayList<>();

    private HstActivityManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized HstActivityManager getInstance() {
        if (instance == null) {
            instance = new HstActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 移出栈并结束，已在结束中的 Activity 只移出
     */
    public void finishActivity(Activity activity) {
        // Removal works even for an activity that was never added; finish is skipped when the
        // activity is already finishing.
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
