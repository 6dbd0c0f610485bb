/*
 * Wraps the response body whose result member holds the ConfigLocalDto.
 */
package com.drabefen.fastmeetingcloud.model.configCenter;

/**
 * 配置中心本地功能配置的应答：{"result":{...}}
 */
public class ConfigLocalResultDto {
    private ConfigLocalDto result;

    public ConfigLocalDto getResult() {
        return result;
    }
}
