/*
 * Holds product identity, client version and the nested RoomConfig video limits.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 客户端配置（config.xml）
 */
public class ClientConfig {
    public String productID;
    public String productName;
    public String clientVersion;
    public RoomConfig config;
}
