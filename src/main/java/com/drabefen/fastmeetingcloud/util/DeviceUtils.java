/*
 * Provides a stable device ID, preferring ANDROID_ID and otherwise a random UUID stored in private
 * preferences.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {
    private static final String XML_NAME = "device";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * 设备唯一标识：ANDROID_ID，取不到时使用保存在本地的 UUID
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = context.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        // Generated once and saved, so later calls return the same UUID; if ANDROID_ID becomes
        // readable later, it takes over and the returned ID changes.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }
}
