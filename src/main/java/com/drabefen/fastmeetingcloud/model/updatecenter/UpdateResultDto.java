/*
 * Read-only update-check reply: whether a newer version exists, its version string and
 * description, and whether the update is mandatory.
 */
package com.drabefen.fastmeetingcloud.model.updatecenter;

/**
 * 升级检查的应答
 */
public class UpdateResultDto {
    private boolean hasNewVersion;
    private String version;
    private String description;
    private boolean forceUpdate;

    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
