/*
 * Posts JSON bodies to the analysis server for update checks, network and local config, and device
 * info uploads. Every call goes through HttpRequest.enqueue, so callbacks follow its rules and run
 * on OkHttp threads.
 */
package com.drabefen.fastmeetingcloud.okhttp;

import com.drabefen.fastmeetingcloud.domain.DeviceInfoRequestDto;
import com.drabefen.fastmeetingcloud.model.configCenter.ConfigLocalRequestDto;
import com.drabefen.fastmeetingcloud.model.configCenter.ConfigNetRequestDto;
import com.drabefen.fastmeetingcloud.model.updatecenter.UpdateRequestDto;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.ManifestUtil;

import okhttp3.Request;

/**
 * 升级、配置中心与统计服务器的请求，地址取自清单的 ANALYSIS_BASE_URL
 */
public class AnalysisRequest {
    private String baseUrl;

    public AnalysisRequest() {
        // Read once per instance; paths are appended directly, so the manifest value must end with
        // a slash, e.g. a base ending in api/ yields api/update/check.
        baseUrl = ManifestUtil.getKeyAnalysisBaseUrl(HstApplication.getContext());
    }

    public void getUpdateRequest(HttpCallback callback, UpdateRequestDto dto) {
        post("update/check", dto, callback);
    }

    public void getNetConfigFromConfigCenter(HttpCallback callback, ConfigNetRequestDto dto) {
        post("config/net", dto, callback);
    }

    public void getLocalConfigFromConfigCenter(HttpCallback callback, ConfigLocalRequestDto dto) {
        post("config/local", dto, callback);
    }

    public void uploadDeviceInfo(DeviceInfoRequestDto dto, HttpCallback callback) {
        post("device/upload", dto, callback);
    }

    private void post(String path, Object dto, HttpCallback callback) {
        // Gson turns the DTO's fields into the JSON body.
        HttpRequest.enqueue(new Request.Builder().url(baseUrl + path)
                .post(HttpRequest.jsonBody(dto)).build(), callback);
    }
}
