// Stand-in for the native media engine's JNI class ConfigChannel (config channel): keeps the net
// config and the local feature config, and evaluates the latter through the property inquiry.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.LocalConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigChannel {
    private static ConfigChannel instance = new ConfigChannel();

    private PropInquiryInterface propInquiry;
    private List<LocalConfig> localConfigs = new ArrayList<>();
    private Map<String, String> config = new HashMap<>();

    public static ConfigChannel getInstance() {
        return instance;
    }

    public void setPropInquiryInterface(PropInquiryInterface propInquiry) {
        this.propInquiry = propInquiry;
    }

    public void setLocalConfig(List<LocalConfig> localConfigs) {
        this.localConfigs = localConfigs == null ? new ArrayList<LocalConfig>() : new ArrayList<>(localConfigs);
    }

    public void setLocalConfig(LocalConfig[] localConfigs) {
        setLocalConfig(localConfigs == null ? null : Arrays.asList(localConfigs));
    }

    /** 网络配置 */
    public void setConfig(Map<String, String> config) {
        this.config = config == null ? new HashMap<String, String>() : new HashMap<>(config);
    }

    /** 第一个条件全部满足的取值，没有时为 null */
    public String localGet(String code) {
        for (LocalConfig localConfig : localConfigs) {
            if (code == null || !code.equals(localConfig.getCode()) || localConfig.getValues() == null) {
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
        if (conditions == null) {
            return true;
        }
        for (LocalConfig.Condition condition : conditions) {
            String actual = propInquiry == null ? null : propInquiry.getProperty(condition.getProperty());
            if (actual == null || !actual.equals(condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
