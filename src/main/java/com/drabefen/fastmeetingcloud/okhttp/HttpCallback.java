package com.drabefen.fastmeetingcloud.okhttp;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络请求回调，运行在 OkHttp 的线程中，更新界面需自行切换到主线程
 */
public interface HttpCallback {
    /**
     * 请求成功（2xx），response 的 body 尚未读取
     */
    void success(Call call, Response response);

    /**
     * 请求失败：errorCode 为 HTTP 状态码，网络异常时为 -1
     */
    void fail(Call call, int errorCode);
}
