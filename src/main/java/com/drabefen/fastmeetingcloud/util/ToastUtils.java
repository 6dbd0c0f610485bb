/*
 * Shows toasts with the application Context from any thread; the public methods resolve the text
 * and pass it to show, which posts to the main looper when called off the main thread.
 */
package com.drabefen.fastmeetingcloud.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.manager.util.ScreenUtil;

/**
 * 用应用的 Context 显示 Toast，非主线程调用时转到主线程
 */
public class ToastUtils {

    public static void shortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void shortToast(int resId) {
        // The string is resolved on the calling thread, before any posting.
        show(HstApplication.getContext().getString(resId), Toast.LENGTH_SHORT);
    }

    public static void longToast(int resId) {
        show(HstApplication.getContext().getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        if (ScreenUtil.isMainThread()) {
            Toast.makeText(HstApplication.getContext(), text, duration).show();
        } else {
            // Toast needs a thread with a Looper; posting to the main Looper lets worker threads
            // call these methods.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HstApplication.getContext(), text, duration).show();
                }
            });
        }
    }
}
