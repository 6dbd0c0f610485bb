/*
 * Process-wide flag for the last update check's result, false until setUpdatable is called.
 */
package com.drabefen.fastmeetingcloud.model.update;

/**
 * 记录最近一次升级检查是否有新版本
 */
public class CheckUpdateHelper {
    private static boolean updatable = false;

    public static void setUpdatable(boolean isUpdatable) {
        updatable = isUpdatable;
    }
}
