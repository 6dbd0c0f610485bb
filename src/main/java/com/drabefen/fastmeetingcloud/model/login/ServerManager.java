/*
 * Chooses which server address and port the native login uses. It writes them into the shared
 * LoginParam and NetworkParam held by ConfDataContainer, then persists that cache. setServer is
 * the common path: with isSave it also stores the pair through ServerHelper, and otherwise it only
 * changes the current login target. The default server is selected by clearing the custom address
 * and port flags rather than by writing an address. The single instance is created eagerly.
 */
package com.drabefen.fastmeetingcloud.model.login;

import android.text.TextUtils;

import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;

import java.util.List;

/**
 * <p>
 * 类加载时即初始化单例
 */
public class ServerManager {
    private static ServerManager instance = new ServerManager();
    private boolean privateLinkAccountServer = false;
    /**
     * Used when the given port string is not a number.
     */
    public static final String DEFAULT_PORT = "1089";

    public static ServerManager getInstance() {
        return instance;
    }

    public void saveServerToGlobalAndLocal(String addr, String port) {
        setServer(addr, port, true);

    }

    public void setCurServer(String addr, String port) {
        setServer(addr, port, false);
    }

    public void setServer(String addr, String port, boolean isSave) {
        // An empty address or port leaves the current server unchanged.
        if (TextUtils.isEmpty(addr) || TextUtils.isEmpty(port)) {
            return;
        }
        int portNum = 0;
        try {
            // A non-numeric port such as "abc" falls back to DEFAULT_PORT, so 1089 is stored.
            portNum = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            portNum = Integer.parseInt(DEFAULT_PORT);
        }
        saveServerToGlobalLoginParam(addr, portNum);
        if (isSave) {
            // The locally saved port is the parsed number, so "abc" is saved as "1089".
            ServerHelper.saveAddressAndPortToLocal(addr, String.valueOf(portNum));
        }
    }

    public void resetServerByLastConfig() {
        // When user server setting is on and at least one server is saved, the first saved entry
        // becomes current without being saved again; otherwise the default server is used.
        if (ServerHelper.getUserServerSetting() && ServerHelper.getSavedServers().size() != 0) {
            ServerParam serverParam = ServerHelper.getSavedServers().get(0);
            setCurServer(serverParam.mServerAddress, serverParam.mServerPort);
        } else {
            setCurDefaultFmServer();
        }
    }

    void setPrivateLinkAccountServer(boolean privateLinkAccountServer) {
        this.privateLinkAccountServer = privateLinkAccountServer;
    }

    void setServerToLatest() {
        // isCurFMServer always returns false, so this picks the first saved server whenever one
        // exists, and the default server only when the list is empty.
        if (isCurFMServer() || ServerHelper.getSavedServers().size() == 0) {
            setCurDefaultFmServer();
        } else {
            ServerParam serverParam = ServerHelper.getSavedServers().get(0);
            setCurServer(serverParam.mServerAddress, serverParam.mServerPort);
        }
    }

    private ServerManager() {
    }

    //save the info of server to global
    private void saveServerToGlobalLoginParam(String strServer, int port) {
        if (TextUtils.isEmpty(strServer) || port < 0 || port > 65535) {
            new Exception("参数不合法");
        }
        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        // The flag marks the address as custom, and loginAddrLink is cleared whenever a plain
        // address is set.
        loginParam.setServerAddr = true;
        loginParam.loginAddrLink = "";
        loginParam.lastServerAddr = strServer;
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);
        NetworkParam networkParam = ConfDataContainer.getInstance().getLoginNetworkParamFromCache();
        networkParam.setServerPort = true;
        networkParam.serverPort = port;
        ConfDataContainer.getInstance().setLoginNetworkParamToCache(networkParam);
        // Both params are persisted in one step, after both have been written back to the cache.
        ConfDataContainer.getInstance().saveLoginParamFromCache();
    }

    public void setCurDefaultFmServer() {
        //sdk 的相关参数
        LoginParam loginParam = ConfDataContainer.getInstance().getLoginInfoFromCache();
        // Only the flags and the address are reset. serverPort keeps its last value while
        // setServerPort is false.
        loginParam.setServerAddr = false;
        loginParam.loginAddrLink = "";
        loginParam.lastServerAddr = "";
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);
        //不再使用自定义port
        NetworkParam networkParam = ConfDataContainer.getInstance().getLoginNetworkParamFromCache();
        networkParam.setServerPort = false;
        ConfDataContainer.getInstance().setLoginNetworkParamToCache(networkParam);
        ConfDataContainer.getInstance().saveLoginParamFromCache();
    }

    public boolean isCurFMServer() {
        return false;
    }

    public boolean isUserServerSetting() {
        return ServerHelper.getUserServerSetting();
    }

    public void setIsUserSetServer(boolean isUserSetServer) {
        ServerHelper.setUserServerSetting(isUserSetServer);
    }

    public List<ServerParam> getSavedServers() {
        return ServerHelper.getSavedServers();
    }

    public void deleteSavedServer(ServerParam serverParam) {
        ServerHelper.deleteServer(serverParam);
    }
}
