/*
 * Holds the local feature configuration from the config center, saved as a serialized object file.
 * Each feature name maps to a list of ConditionAndValue entries, each pairing a map of device
 * property to expected value with the value that applies when those conditions hold. Only
 * featureVersion has a setter; the other fields come from parsing or deserialization.
 */
package com.drabefen.fastmeetingcloud.model.configCenter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 配置中心的本地功能配置，保存为对象文件
 */
public class ConfigLocalDto implements Serializable {
    /**
     * Kept fixed so saved object files stay readable while field changes remain
     * serialization-compatible.
     */
    private static final long serialVersionUID = 1L;

    private boolean latest;
    private int featureVersion;
    private Map<String, List<ConditionAndValue>> features;

    public boolean isLatest() {
        return latest;
    }

    public int getFeatureVersion() {
        return featureVersion;
    }

    public void setFeatureVersion(int featureVersion) {
        this.featureVersion = featureVersion;
    }

    public Map<String, List<ConditionAndValue>> getFeatures() {
        return features;
    }

    /**
     * 一组条件（设备属性 -> 取值）及满足条件时的配置值
     */
    public static class ConditionAndValue implements Serializable {
        private static final long serialVersionUID = 1L;

        private Map<String, String> conditions;
        private Object value;

        public Map<String, String> getConditions() {
            return conditions;
        }

        public Object getValue() {
            return value;
        }
    }
}
