/*
 * Bridges native entrance-config notifications onto an Android Handler. Each callback packs its
 * outcome into a Bundle under the public key constants and sends one Message whose what is
 * handlerWhat. Success carries the address, the platform type and a true flag; failure carries a
 * false flag and the numeric result. With releaseAfterCallback set, the handler is dropped after
 * the first delivery, so every later callback of either kind returns early.
 */
package com.drabefen.fastmeetingcloud.model.configCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.nativeapi.interfaces.EntranceConfigNotify;

public class ConfigCenterCallBack implements EntranceConfigNotify {
    /**
     * 收到配置中心返回结果的Handler
     */
    Handler handler = null;
    /**
     * 向handler发送Message时需要携带的参数.
     */
    int handlerWhat = 0;
    /**
     * 回调后是否释放handler
     */
    boolean releaseAfterCallback = true;


    /**
     * Caller-supplied extras. Only the failure path writes into this Bundle, so its existing
     * entries travel with a failure message but never with a success message.
     */
    private Bundle bundle = null;

    public static final String CONFIG_CENTER_RESULT = "isSuccess";
    public static final String CONFIG_CENTER_ADDRESS = "address";
    public static final String RESULT_NUMBER = "result";
    public static final String SERVER_TYPE = "server";


    /**
     * Both shorter constructors default releaseAfterCallback to true, which makes the callback
     * one-shot.
     */
    public ConfigCenterCallBack(Handler handler, int handlerWhat) {
        this(handler, handlerWhat, true, null);
    }

    public ConfigCenterCallBack(Handler handler, int handlerWhat, Bundle bundle) {
        this(handler, handlerWhat, true, bundle);
    }

    public ConfigCenterCallBack(Handler handler, int handlerWhat, boolean releaseAfterCallback, Bundle bundle) {
        this.handler = handler;
        this.handlerWhat = handlerWhat;
        this.releaseAfterCallback = releaseAfterCallback;
        this.bundle = bundle;
    }

    @Override
    public void onEntranceConfigFailed(int result) {
        if (handler == null) {
            return;
        }
        LogUtil.i("ConfigCenter", "onEntranceConfigFailed result: " + result);
        Message msg = new Message();
        msg.what = handlerWhat;
        // The Bundle is created lazily and kept in the field. With releaseAfterCallback false,
        // repeated failures reuse this same Bundle and overwrite its flag and result.
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putBoolean(CONFIG_CENTER_RESULT, false);
        bundle.putInt(RESULT_NUMBER, result);
        msg.setData(bundle);
        handler.sendMessage(msg);
        if (releaseAfterCallback) {
            handler = null;
        }

    }

    @Override
    public void onEntranceConfigRep(String platformType, String address) {
        if (handler == null) {
            return;
        }
        LogUtil.i("ConfigCenter", "onEntranceConfigRep platformType: " + platformType + ". address: " + address);
        Message msg = new Message();
        msg.what = handlerWhat;
        // This local Bundle shadows the field, so extras passed to the constructor are left out of
        // the success message.
        Bundle bundle = new Bundle();
        bundle.putString(CONFIG_CENTER_ADDRESS, address);
        bundle.putString(SERVER_TYPE, platformType);
        bundle.putBoolean(CONFIG_CENTER_RESULT, true);
        msg.setData(bundle);
        handler.sendMessage(msg);
        if (releaseAfterCallback) {
            handler = null;
        }
    }

}
