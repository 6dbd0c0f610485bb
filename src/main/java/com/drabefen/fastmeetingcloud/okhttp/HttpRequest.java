/*
 * Sends requests to the cloud server for token login, current user info and room info, and offers
 * jsonBody and enqueue to AnalysisRequest. All calls share one OkHttpClient and run
 * asynchronously: enqueue maps a 2xx reply to HttpCallback.success, any other status to fail with
 * that code, and a network error to fail with -1, then closes the response.
 */
package com.drabefen.fastmeetingcloud.okhttp;

import android.content.Context;

import com.google.gson.Gson;
import com.drabefen.fastmeetingcloud.domain.GlobalData;
import com.drabefen.fastmeetingcloud.domain.HttpLoginInfo;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.fastmeetingcloud.util.ManifestUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 云端服务器的请求（账号登录、用户信息、会议室信息），地址取自清单的 CLOUD_BASE_URL
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Shared by every instance so connections are pooled; connect and read each time out after 15
     * seconds, which ends in fail(call, -1).
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    private String baseUrl;

    public HttpRequest(Context context) {
        baseUrl = ManifestUtil.getCloudBaseUrl(context);
    }

    /**
     * 登录获取 token
     *
     * @param grantType password、third_party_qq 或 third_party_wx（此时 user 为 openId，pwd 为第三方 token）
     */
    public void loginRequest(String user, String pwd, String grantType, HttpCallback callback) {
        // Credentials travel in a JSON body posted to oauth/token, not as form fields.
        Map<String, String> body = new HashMap<>();
        body.put("userName", user);
        body.put("password", pwd);
        body.put("grantType", grantType);
        enqueue(new Request.Builder().url(baseUrl + "oauth/token").post(jsonBody(body)).build(), callback);
    }

    /**
     * 用登录得到的 token 获取当前用户信息
     */
    public void getCurrentUserInfoRequest(HttpCallback callback) {
        HttpLoginInfo loginInfo = GlobalData.getHttpLoginInfo();
        // Without stored login info the header still goes out, holding only the Bearer prefix, and
        // the server decides the outcome.
        String token = loginInfo == null ? "" : loginInfo.getAccessToken();
        enqueue(new Request.Builder().url(baseUrl + "user/current")
                .header("Authorization", "Bearer " + token).get().build(), callback);
    }

    public void getRoomInfo(HttpCallback callback, String roomId) {
        // addQueryParameter encodes the room ID, so characters such as spaces or & cannot break
        // the query.
        HttpUrl url = HttpUrl.parse(baseUrl + "room/info").newBuilder()
                .addQueryParameter("roomId", roomId).build();
        enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    static RequestBody jsonBody(Object dto) {
        return RequestBody.create(JSON, new Gson().toJson(dto));
    }

    /**
     * 2xx 交给 success（body 未读），其余状态码交给 fail(call, 状态码)，网络异常为 fail(call, -1)
     */
    static void enqueue(Request request, final HttpCallback callback) {
        LogUtil.i(TAG, request.method() + " " + request.url());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG, e);
                // Also reached when the call is cancelled, since OkHttp reports cancellation as an
                // IOException.
                callback.fail(call, -1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The body must be read inside success: the finally block closes the
                        // response as soon as the callback returns.
                        callback.success(call, response);
                    } else {
                        LogUtil.i(TAG, "http status = " + response.code() + " " + call.request().url());
                        callback.fail(call, response.code());
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
