package com.drabefen.manager.model;

import android.os.Handler;

import com.drabefen.nativeapi.interfaces.EntranceConfig;
import com.drabefen.nativeapi.interfaces.EntranceConfigNotify;

/**
 * Only one native request is held at a time; a new request releases the previous one and its
 * timeout first.
 */
public final class EntranceConfigModel {

    private static EntranceConfigModel instance = new EntranceConfigModel();

    private EntranceConfigModel() {}

    public static EntranceConfigModel getInstance() {
        return instance;
    }

    private EntranceConfig entranceConfig = null;

    public void requestEntranceConfig(EntranceConfigNotify entranceConfigNotify) {
        cancel();
        ProxyEntranceConfigNotify proxyNotify = new ProxyEntranceConfigNotify(entranceConfigNotify);
        // If no reply arrives within timeOut (3000 ms) and the request is not canceled, the runnable
        // releases the request and reports failure code 666.
        handler.postDelayed(proxyNotify.runnable, timeOut);
        entranceConfig = new EntranceConfig();
        entranceConfig.requestEntranceConfig(proxyNotify);
    }

    private void release() {
        if (entranceConfig != null) {
            entranceConfig.release();
            entranceConfig = null;
        }
    }

    public void cancel() {
        // The pending timeout goes with the request, so it cannot fail a later one.
        handler.removeCallbacksAndMessages(null);
        release();
    }

    private class ProxyEntranceConfigNotify implements EntranceConfigNotify {

        // 超时后取消请求并回调失败
        public Runnable runnable = new Runnable() {
            @Override
            public void run() {
                cancel();
                if (notify != null) {
                    notify.onEntranceConfigFailed(666);
                }
            }
        };

        private EntranceConfigNotify notify;

        ProxyEntranceConfigNotify(EntranceConfigNotify notify) {
            this.notify = notify;
        }

        @Override
        public void onEntranceConfigFailed(int errorCode) {
            // Removing the timeout first means the caller is notified once, either with the reply
            // or with the timeout.
            handler.removeCallbacks(runnable);
            release();
            if (notify != null) {
                notify.onEntranceConfigFailed(errorCode);
            }
        }

        @Override
        public void onEntranceConfigRep(String confIp, String confPort) {
            handler.removeCallbacks(runnable);
            release();
            if (notify != null) {
                notify.onEntranceConfigRep(confIp, confPort);
            }
        }
    }

    int timeOut = 3000;

    /**
     * Bound to the looper of the thread that loads this class, because the instance is created at
     * class initialization.
     */
    private Handler handler = new Handler();
}
