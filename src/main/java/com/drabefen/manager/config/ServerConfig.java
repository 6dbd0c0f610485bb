/*
 * Keeps a history of public cloud server addresses in one preferences key, stored as a single
 * newline-joined string with the most recent address first.
 */
package com.drabefen.manager.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 公有云服务器地址的历史记录，最近使用的在前
 */
public class ServerConfig {
    private static final String SP_NAME = "server_config";
    private static final String KEY_PUBLIC_CLOUD = "public_cloud_servers";

    public static void addPublicCloudServer(Context context, String address) {
        List<String> servers = getPublicCloudServers(context);
        // Removing and then inserting at the head moves an existing address to the front instead
        // of duplicating it. For example, [a, b] plus b gives [b, a].
        servers.remove(address);
        servers.add(0, address);
        getSp(context).edit().putString(KEY_PUBLIC_CLOUD, TextUtils.join("\n", servers)).apply();
    }

    public static List<String> getPublicCloudServers(Context context) {
        // A missing key gives an empty string and therefore an empty list, not a list holding one
        // empty entry.
        String value = getSp(context).getString(KEY_PUBLIC_CLOUD, "");
        List<String> servers = new ArrayList<>();
        if (!TextUtils.isEmpty(value)) {
            // The list is wrapped in an ArrayList so that the add and remove calls in
            // addPublicCloudServer work on it.
            servers.addAll(Arrays.asList(value.split("\n")));
        }
        return servers;
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
