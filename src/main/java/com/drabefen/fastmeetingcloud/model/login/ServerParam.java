/*
 * Address and port pair; Gson uses these field names as JSON keys for saved server lists, so
 * renaming them breaks reading existing data.
 */
package com.drabefen.fastmeetingcloud.model.login;

/**
 * 服务器地址和端口
 */
public class ServerParam {
    public String mServerAddress;
    public String mServerPort;

    public ServerParam(String serverAddress, String serverPort) {
        mServerAddress = serverAddress;
        mServerPort = serverPort;
    }
}
