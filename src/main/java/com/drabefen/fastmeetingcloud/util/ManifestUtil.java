/*
 * Reads string values from the application's manifest meta-data; each public getter passes a fixed
 * key to getMetaData, which loads this package's ApplicationInfo with GET_META_DATA.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取清单中的 meta-data
 */
public class ManifestUtil {
    private static final String TAG = "ManifestUtil";

    public static String getKeyAnalysisBaseUrl(Context context) {
        return getMetaData(context, "ANALYSIS_BASE_URL");
    }

    public static String getUmsAppKey(Context context) {
        return getMetaData(context, "UMS_APPKEY");
    }

    public static String getCloudBaseUrl(Context context) {
        return getMetaData(context, "CLOUD_BASE_URL");
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the manifest has no meta-data block or the key is missing, so
            // callers must handle null.
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e);
            return null;
        }
    }
}
