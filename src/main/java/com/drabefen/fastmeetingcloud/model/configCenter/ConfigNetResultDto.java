/*
 * Network configuration response; resultToMap never returns null, giving a new empty HashMap when
 * result is absent and the held map itself otherwise.
 */
package com.drabefen.fastmeetingcloud.model.configCenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置中心网络配置的应答：{"result":{"key":"value",...}}
 */
public class ConfigNetResultDto {
    private Map<String, String> result;

    public Map<String, String> resultToMap() {
        if (result == null) {
            return new HashMap<>();
        }
        return result;
    }
}
