// Stand-in for the native media engine's JNI class ConfigChannel (config channel): keeps the local
// feature config and evaluates it through the property inquiry.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.LocalConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigChannel {
    private static ConfigChannel instance = new ConfigChannel();

    private PropInquiryInterface propInquiry;
    private volatile List<LocalConfig> localConfigs = new ArrayList<>();

    public static ConfigChannel getInstance() {
        return instance;
    }

    public void setPropInquiryInterface(PropInquiryInterface propInquiry) {
        this.propInquiry = propInquiry;
    }

    public void setLocalConfig(List<LocalConfig> localConfigs) {
        this.localConfigs = new ArrayList<>(localConfigs);
    }

    /** 网络配置：桩中没有用到它的功能 */
    public void setConfig(Map<String, String> config) {
    }

    /** 第一个条件全部满足的取值，没有时为 null */
    public String localGet(String code) {
        for (LocalConfig localConfig : localConfigs) {
            if (!code.equals(localConfig.getCode())) {
                continue;
            }
            for (LocalConfig.Value value : localConfig.getValues()) {
                if (matches(value.getConditions())) {
                    return value.getValue();
                }
            }
        }
        return null;
    }

    private boolean matches(LocalConfig.Condition[] conditions) {
        for (LocalConfig.Condition condition : conditions) {
            String actual = propInquiry.getProperty(condition.getProperty());
            if (actual == null || !actual.equals(condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
