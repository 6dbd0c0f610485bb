/*
 * Keeps the user's saved servers as a Gson JSON list in a private preferences file, most recently
 * used first, plus a flag for whether a custom server is in use. Each change reads the whole list,
 * edits it in memory and writes it all back.
 */
package com.drabefen.fastmeetingcloud.model.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 保存用户设置的服务器（最近使用的在前）及是否使用自定义服务器
 */
class ServerHelper {
    private static final String XML_NAME = "server_setting";
    private static final String KEY_SERVERS = "saved_servers";
    private static final String KEY_USER_SERVER_SETTING = "user_server_setting";

    static void saveAddressAndPortToLocal(String addr, String port) {
        // Moves an existing entry to the front: saving b:80 into [a:80, b:80] gives [b:80, a:80],
        // with no duplicate.
        List<ServerParam> servers = getSavedServers();
        removeServer(servers, addr, port);
        servers.add(0, new ServerParam(addr, port));
        saveServers(servers);
    }

    static boolean getUserServerSetting() {
        return getPreferences().getBoolean(KEY_USER_SERVER_SETTING, false);
    }

    static void setUserServerSetting(boolean isUserSetServer) {
        getPreferences().edit().putBoolean(KEY_USER_SERVER_SETTING, isUserSetServer).apply();
    }

    static List<ServerParam> getSavedServers() {
        // A missing key means nothing has been saved yet, so callers get an empty list they can
        // add to.
        String json = getPreferences().getString(KEY_SERVERS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<ServerParam>>() {
        }.getType());
    }

    static void deleteServer(ServerParam serverParam) {
        List<ServerParam> servers = getSavedServers();
        removeServer(servers, serverParam.mServerAddress, serverParam.mServerPort);
        saveServers(servers);
    }

    private static void removeServer(List<ServerParam> servers, String addr, String port) {
        Iterator<ServerParam> iterator = servers.iterator();
        while (iterator.hasNext()) {
            ServerParam param = iterator.next();
            // Address matching ignores case but the port must match exactly, so A.example:80 and
            // a.example:80 count as the same server.
            if (param.mServerAddress.equalsIgnoreCase(addr) && param.mServerPort.equals(port)) {
                iterator.remove();
            }
        }
    }

    private static void saveServers(List<ServerParam> servers) {
        // apply writes to disk asynchronously, but a following getSavedServers in the same process
        // already sees the new value.
        getPreferences().edit().putString(KEY_SERVERS, new Gson().toJson(servers)).apply();
    }

    private static SharedPreferences getPreferences() {
        return HstApplication.getContext().getSharedPreferences(XML_NAME, Context.MODE_PRIVATE);
    }
}
