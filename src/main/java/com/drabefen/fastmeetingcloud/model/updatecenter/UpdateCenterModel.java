/*
 * Singleton that builds the update-check request from the app key, client product ID, current
 * version name and the given company ID; UpdateRequestDto fixes the platform to android.
 */
package com.drabefen.fastmeetingcloud.model.updatecenter;

import com.drabefen.fastmeetingcloud.util.UmsUtils;
import com.drabefen.nativeapi.interfaces.ConfConfig;

/**
 * 升级中心
 */
public class UpdateCenterModel {
    private static UpdateCenterModel instance;

    private UpdateCenterModel() {
    }

    public static synchronized UpdateCenterModel getInstance() {
        if (instance == null) {
            instance = new UpdateCenterModel();
        }
        return instance;
    }

    public UpdateRequestDto getUpdateRequestDto(int companyId) {
        return new UpdateRequestDto(UmsUtils.getAppKey(),
                ConfConfig.getInstance().readClientConfig().productID,
                UmsUtils.getVersionName(), companyId);
    }
}
