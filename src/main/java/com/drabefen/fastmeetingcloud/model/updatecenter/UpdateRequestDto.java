/*
 * Update-check request body without getters, because Gson reads the fields by reflection when
 * AnalysisRequest posts it, so field names are the JSON keys.
 */
package com.drabefen.fastmeetingcloud.model.updatecenter;

/**
 * 升级检查的请求体，version 为当前应用版本
 */
public class UpdateRequestDto {
    private String appkey;
    private String productId;
    private String version;
    private String platform = "android";
    private int companyId;

    public UpdateRequestDto(String appkey, String productId, String version, int companyId) {
        this.appkey = appkey;
        this.productId = productId;
        this.version = version;
        this.companyId = companyId;
    }
}
