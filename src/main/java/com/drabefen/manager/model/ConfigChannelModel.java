/*
 * Singleton that collects network configuration key/value pairs and pushes the whole accumulated
 * map to ConfigChannel after every change. Local configuration is passed through to ConfigChannel
 * unchanged.
 */
package com.drabefen.manager.model;

import com.drabefen.nativeapi.adaptor.LocalConfig;
import com.drabefen.nativeapi.interfaces.ConfigChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 配置中心的网络配置与本地配置，设置到底层配置通道
 */
public class ConfigChannelModel {
    private static ConfigChannelModel instance;

    private Map<String, String> configMap = new HashMap<>();

    private ConfigChannelModel() {}

    public static ConfigChannelModel getInstance() {
        // The lazy creation is not synchronized.
        if (instance == null) {
            instance = new ConfigChannelModel();
        }
        return instance;
    }

    /**
     * 清除网络配置(切换服务器后)
     */
    public void clear() {
        configMap.clear();
        // An empty map is pushed so that ConfigChannel also drops the previous entries.
        ConfigChannel.getInstance().setConfig(configMap);
    }

    public void setConfigByMap(Map<String, String> map) {
        // Merges: new keys are added, and keys that already exist are overwritten. Keys missing
        // from the argument are kept until clear is called.
        configMap.putAll(map);
        ConfigChannel.getInstance().setConfig(configMap);
    }

    public Map<String, String> getConfigMap() {
        // Returns the live map, so changes made through it reach ConfigChannel only on the next
        // setConfigByMap or clear.
        return configMap;
    }

    public void setLocalConfig(ArrayList<LocalConfig> localConfigs) {
        ConfigChannel.getInstance().setLocalConfig(localConfigs);
    }
}
