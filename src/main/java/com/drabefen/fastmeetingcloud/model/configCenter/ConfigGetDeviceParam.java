/*
 * Answers device-property queries: only sdk_version is known, returned as the API level in
 * decimal, such as "29"; any other name yields null.
 */
package com.drabefen.fastmeetingcloud.model.configCenter;

import android.os.Build;

import com.drabefen.nativeapi.interfaces.PropInquiryInterface;

/**
 * 回答本地配置条件中的设备属性：sdk_version
 */
public class ConfigGetDeviceParam implements PropInquiryInterface {

    @Override
    public String getProperty(String propName) {
        return "sdk_version".equals(propName) ? String.valueOf(Build.VERSION.SDK_INT) : null;
    }
}
