/*
 * Request body for the device-info upload, filled entirely in the constructor with the app key, a
 * device id and a fresh DeviceInfo snapshot.
 */
package com.drabefen.fastmeetingcloud.domain;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.DeviceUtils;
import com.drabefen.fastmeetingcloud.util.UmsUtils;

/**
 * 设备信息上传的请求体
 */
public class DeviceInfoRequestDto {
    private String appkey;
    private String deviceId;
    private DeviceInfo deviceInfo;

    public DeviceInfoRequestDto() {
        appkey = UmsUtils.getAppKey();
        deviceId = DeviceUtils.getDeviceId(HstApplication.getContext());
        // Each request builds a new snapshot, so it reflects the device as it is when the request
        // is created.
        deviceInfo = new DeviceInfo();
    }
}
