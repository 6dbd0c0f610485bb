/*
 * Initialises the HstApplication SDK once per process at application start, before any activity is
 * created.
 */
package com.zenranex.hsttest;

import android.app.Application;
import android.util.Log;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;

public class MyApplication extends Application{

    @Override
    public void onCreate() {

        Log.e("MyApplication", "context = " + getApplicationContext());
        // 初始化SDK，单例全局
        HstApplication.initHstApplication(this);
        super.onCreate();
    }
}
