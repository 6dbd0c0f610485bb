/*
 * Sends GET, POST and PUT requests asynchronously through one OkHttp client and delivers every
 * outcome on the Android main thread. Each public method builds a Request, with POST and PUT
 * parameters form-encoded, and hands it to sendRequest. sendRequest enqueues the call. The OkHttp
 * callback then posts exactly one of onSuccess, onError or onFail to the main-thread Handler.
 */
package com.zenranex.hsttest.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * 基于OkHttp进行rest网络请求
 */

public class HttpUtils {
    private enum HttpMethodType // enum定义请求方式
    {
        GET, // get请求
        POST, // post请求
        PUT

    }
    /**
     * Read only in the constructor and applied in seconds, so 2000 gives 2000 s (about 33 minutes)
     * for each of connect, read and write. Because it is non-final, a change affects only
     * instances created afterwards.
     */
    public static int REQUEST_TIME_OUT = 2000;
    private OkHttpClient client = new OkHttpClient(); // OkHttp请求客户端对象

    private Handler mHandler; // 保证handler执行在ui线程
    /**
     * 自定义HttpUtils回调接口
     */
    public interface BaseCallBack {
        public void onFail(Request request, IOException exception);

        /**
         * Called on the main thread; a JSONException thrown here is caught and printed, and is not
         * routed to onFail.
         */
        public void onSuccess(Response response, String result) throws JSONException;

        public void onError(Response response, int code);
    }

    public HttpUtils() {
        client.setConnectTimeout(REQUEST_TIME_OUT, TimeUnit.SECONDS);//设置连接超时
        client.setReadTimeout(REQUEST_TIME_OUT, TimeUnit.SECONDS);  //设置读超时
        client.setWriteTimeout(REQUEST_TIME_OUT, TimeUnit.SECONDS);
        // Binding to the main looper explicitly lets the constructor run on any thread while
        // callbacks still land on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()); // 定义handler运行在ui线程
    }

    public void doget(String url, BaseCallBack baseCallBack) {
        Request request = buildRequest(url, null, HttpMethodType.GET);
        sendRequest(request, baseCallBack);
    }

    public void dopost(String url, HashMap<String, String> paramMap,
                       BaseCallBack baseCallBack) {
        // paramMap may be null, which yields a POST with an empty form body.
        Request request = buildRequest(url, paramMap, HttpMethodType.POST);
        sendRequest(request, baseCallBack);
    }

    public void doput(String url, HashMap<String, String> paramMap, BaseCallBack baseCallBack) {
        Request request = buildRequest(url, paramMap, HttpMethodType.PUT);
        sendRequest(request, baseCallBack);
    }

    /**
     * 构造request
     */
    private Request buildRequest(String url, HashMap<String, String> paramMap, HttpMethodType type) {
        Request.Builder builder = new Request.Builder();
        builder.url(url); // 添加url
        if (type == HttpMethodType.GET) {
            builder.get();
        } else if (type == HttpMethodType.POST) {
            RequestBody body = buildFormData(paramMap);
            builder.post(body); // 添加post请求参数
        } else if (type == HttpMethodType.PUT) {
            RequestBody body = buildFormData(paramMap);
            builder.put(body);
        }
        return builder.build();
    }

    /**
     * 发出请求并对回调进行封装
     */
    private void sendRequest(Request request, final BaseCallBack baseCallBack) {
        // enqueue returns at once and OkHttp runs this Callback on its own worker thread, so every
        // branch goes through mHandler before touching baseCallBack.
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Request failedRequest, IOException exception) {
                callBackFail(baseCallBack, failedRequest, exception);// 请求失败回调
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here on the worker thread, keeping network I/O off the UI
                    // thread. string() consumes the body, so onSuccess should use result rather
                    // than reading response.body() again.
                    String result = response.body().string();
                    callBackSuccess(baseCallBack, response, result);// 请求成功回调
                    // This log runs on the worker thread after the post is queued, so it may
                    // appear before or after onSuccess runs.
                    Log.d("--请求方式--", ""+response.request());
                } else {
                    // Non-2xx replies reach onError with only the status code; their body is closed
                    // unread.
                    response.body().close();
                    callBackError(baseCallBack, response, response.code());// 请求错误回调
                }
            }
        });
    }

    /**
     * 封装post/put请求数据为body
     */
    private RequestBody buildFormData(HashMap<String, String> paramMap) {
        FormEncodingBuilder builder = new FormEncodingBuilder();// 构建表单form
        // A null or empty map produces a form with no fields, so POST and PUT still send a body.
        if (paramMap == null || paramMap.isEmpty()) {

        } else {
            // HashMap iteration order is unspecified, so the order of fields in the encoded body
            // can differ between runs.
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }

    private void callBackSuccess(final BaseCallBack baseCallBack, final Response response,
                                 final String result) {
        mHandler.post(new Runnable() { // 请求完成后回调到ui thread
            @Override
            public void run() {
                try {
                    baseCallBack.onSuccess(response, result);
                } catch (JSONException e) {
                    // The exception is only printed; the caller gets no further callback for this
                    // request.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 返回error，通过handler回调到ui线程,回调方法onError返回错误码
     */
    private void callBackError(final BaseCallBack baseCallBack, final Response response,
                               final int errorCode) {
        mHandler.post(new Runnable() { // 请求完成后回调到ui thread
            @Override
            public void run() {
                baseCallBack.onError(response, errorCode);
            }
        });
    }

    /**
     * 请求失败，返回错误异常，通过handler回调到ui线程,回调方法onFail返回异常request和exception
     */
    private void callBackFail(final BaseCallBack baseCallBack, final Request request,
                              final IOException exception) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                baseCallBack.onFail(request, exception);
            }
        });
    }

}
