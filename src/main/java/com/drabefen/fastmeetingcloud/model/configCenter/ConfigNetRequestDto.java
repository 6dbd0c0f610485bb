/*
 * Request body for the configuration network call. The constructor fills every field from the
 * running app: the partner id from its argument, the app key, the version name, and the product id
 * from the client config. It then signs the request. The sign and timestamp are computed only
 * once, at construction, and the setters do not recompute them.
 */
package com.drabefen.fastmeetingcloud.model.configCenter;

import com.drabefen.fastmeetingcloud.model.login.ServerManager;
import com.drabefen.fastmeetingcloud.util.UmsUtils;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.wbtech.ums.common.MD5Utility;

public class ConfigNetRequestDto {
    /**
     * sign : MD5(appKey + appkey + version + timeStamp)
     */
    private int bpartnerId;
    private String appkey;
    private String sign;
    private String version;
    private String productid;
    private long timestamp;


    public ConfigNetRequestDto(int businessId) {
        setBpartnerId(businessId);
        // ServerManager.isCurFMServer always returns false, so the fixed key in the else branch is
        // the one used.
        if (ServerManager.getInstance().isCurFMServer()) {
            setAppkey(UmsUtils.getAppKey());
        } else {
            setAppkey("APP_KEY_PLACEHOLDER");
        }
        setVersion(UmsUtils.getVersionName());
        setProductid(ConfConfig.getInstance().readClientConfig().productID);
        // The millisecond timestamp is appended as decimal digits. For example, key K, version 1.0
        // and time 1000 hash the string "KK1.01000", and the hex digest is then uppercased.
        timestamp = System.currentTimeMillis();
        sign = MD5Utility.md5Appkey(appkey + appkey + version + timestamp);
        sign = sign.toUpperCase();
    }

    public int getBpartnerId() {
        return bpartnerId;
    }

    public void setBpartnerId(int bpartnerId) {
        this.bpartnerId = bpartnerId;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }
}
