/*
 * Request body for fetching local feature configuration, filled at construction from the app key,
 * client product ID, app version name and stored feature version. Gson reads the fields by
 * reflection when AnalysisRequest posts it, so field names become the JSON keys.
 */
package com.drabefen.fastmeetingcloud.model.configCenter;

import com.drabefen.fastmeetingcloud.util.UmsUtils;
import com.drabefen.nativeapi.interfaces.ConfConfig;

/**
 * 本地功能配置的请求体，featureVersion 为本地已保存的版本
 */
public class ConfigLocalRequestDto {
    private String appkey;
    private String productId;
    private String version;
    private String platform = "android";
    private int featureVersion;

    public ConfigLocalRequestDto() {
        appkey = UmsUtils.getAppKey();
        productId = ConfConfig.getInstance().readClientConfig().productID;
        version = UmsUtils.getVersionName();
        featureVersion = ConfigModel.getInstance().getFeatureVersion();
    }
}
