/*
 * Callbacks for the entrance configuration request: an error code on failure, or the platform type
 * and server address.
 */
package com.drabefen.nativeapi.interfaces;

public interface EntranceConfigNotify {
    void onEntranceConfigFailed(int errorCode);

    /**
     * @param platformType 服务器类型，"public" 为公有云
     * @param address      服务器地址
     */
    void onEntranceConfigRep(String platformType, String address);
}
