/*
 * Stand-in for the agent of a third-party analytics SDK (com.wbtech.ums) that no package registry
 * here serves. Only the members the app calls: postClientData and onEvent post a small JSON (client
 * data, an event) to the base URL at once on a background thread, ignoring failures; the debug and
 * report-policy settings have no effect here.
 */
package com.wbtech.ums;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

public class UmsAgent {
    private static String baseURL;

    public static void setBaseURL(String url) {
        baseURL = url;
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setDefaultReportPolicy(Context context, int policy) {
    }

    public static void onEvent(Context context, String eventId) {
        try {
            JSONObject json = new JSONObject();
            json.put("appkey", getAppKey(context));
            json.put("event_identifier", eventId);
            json.put("time", System.currentTimeMillis());
            post("postEvent", json);
        } catch (Exception e) {
            // 统计失败不影响应用
        }
    }

    public static void postClientData(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("appkey", getAppKey(context));
            json.put("platform", "android");
            json.put("os_version", Build.VERSION.RELEASE);
            json.put("deviceName", Build.MODEL);
            json.put("version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            json.put("time", System.currentTimeMillis());
            post("postClientData", json);
        } catch (Exception e) {
            // 统计失败不影响应用
        }
    }

    /** Posts the data to the base URL at once, on a background thread, ignoring failures. */
    private static void post(String path, JSONObject json) {
        final String url = baseURL + path;
        final byte[] body = json.toString().getBytes(Charset.forName("UTF-8"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body);
                    outputStream.close();
                    connection.getResponseCode();
                } catch (Exception e) {
                    // 统计失败不影响应用
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private static String getAppKey(Context context) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
        return info.metaData.getString("UMS_APPKEY");
    }
}
