/*
 * Sets up the process-wide meeting runtime; the work is done in initHstApplication, which must be
 * called with a Context, because onCreate only defers to the base class. It fixes the platform to
 * phone and turns on logging. Then initJni unpacks the native files, starts MeetingCore and caches
 * login and network parameters from the saved server config. After that come the crash handler,
 * the server reset and UMS statistics. The static context and SharedPreferences fields are shared
 * state written here and read later by the rest of the process.
 */
package com.drabefen.fastmeetingcloud.receiver;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.drabefen.fastmeetingcloud.model.login.ServerManager;
import com.drabefen.fastmeetingcloud.util.AssetsUtil;
import com.drabefen.fastmeetingcloud.util.DeviceUtils;
import com.drabefen.fastmeetingcloud.util.LogUtil;
import com.drabefen.fastmeetingcloud.util.ManifestUtil;
import com.drabefen.fastmeetingcloud.util.UmsUtils;
import com.drabefen.fastmeetingcloud.util.ZipUtils;
import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.config.ConfigEntity;
import com.drabefen.manager.config.ConfigService;
import com.drabefen.manager.config.DevicePlatform;
import com.drabefen.manager.crash.CrashUploadParam;
import com.drabefen.nativeapi.adaptor.LoginParam;
import com.drabefen.nativeapi.adaptor.NetworkParam;
import com.drabefen.nativeapi.interfaces.ConfConfig;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingCore;
import com.wbtech.ums.UmsAgent;

import java.io.IOException;

public class HstApplication extends BaseApplication {
    private static final String TAG = "HstApplication";
    /**
     * Opened in initJni under the name held by TAG in private mode, and null until initJni has
     * run.
     */
    private static SharedPreferences sharedPreferences; // 启动时使用的SharedPreferences
    private static final String HAS_SHOW_GUIDE = "has_show_guide";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The order matters: mContext is set first, and initJni runs before the crash handler and the
     * server reset, so the native core and the login cache exist before they run. UMS is
     * configured before the device-info upload is attempted.
     */
    public static void initHstApplication(Context context) {
        mContext = context;
        // 设置-----这里决定所有使用SDK的项目为手机版本,需要增加对于平板的处理

        DevicePlatform.setPlatform(DevicePlatform.Platform.PHONE);
        LogUtil.setDebug(true); // 进入:Log的控制
        LogUtil.i(TAG, "HstApplication is created!!!");

        initJni(context);

        // 初始化内抓崩溃
        initCrashHandler(context, true, true, null, createCrashUploadParam(context));

        // 重新设置一次服务器地址
        ServerManager.getInstance().resetServerByLastConfig();
        initUMS(context);
        UmsUtils.uploadDeviceInfoIfNeed();
    }


    // 初始化手机JNI底层
    public static void initJni(Context context) {
        // Loads the android_server_config entry; its isSaveDefaultServer and serverIp fields
        // decide the login server address further down.
        ConfigEntity config = ConfigService.loadConfig("android_server_config", context);

        String filesDirPath = context.getFilesDir().getAbsolutePath() + "/";

        // 初始化第一次启动引导界面的sharedPrefences
        try {
            sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            sharedPreferences.getBoolean(HAS_SHOW_GUIDE, false);

            // ZIP解压缩
            ZipUtils.unZip(context, "armeabi.zip", filesDirPath, true);
        } catch (IOException e) {
            // A failed unzip is only printed, so initialisation goes on and MeetingCore still
            // starts with the same files directory.
            e.printStackTrace();
        }

        // 初始化JNI底层
        MeetingCore.getInstance().init(
                filesDirPath,
                AssetsUtil.getAssertFile(context, "config.xml"),
                filesDirPath,
                MeetingCore.MeetingCorePlatform.App);

        // 读取登陆的数据
        LoginParam loginParam = ConfConfig.getInstance().readLoginParam();
        // When the default server is kept, setServerAddr is cleared and the stored address is left
        // as read. When it is not kept, for example isSaveDefaultServer false, config.serverIp is
        // copied into lastServerAddr before the param is cached.
        if (config.isSaveDefaultServer) {
            loginParam.setServerAddr = false;
        } else {
            loginParam.setServerAddr = true;
            loginParam.lastServerAddr = config.serverIp;
        }

        // 将LoginParam设置成全局的缓存
        ConfDataContainer.getInstance().setLoginInfoToCache(loginParam);

        // 读取网络参数并设置服务器的端口--默认设置为不用设置服务器端口
        NetworkParam networkParam = ConfConfig.getInstance().readNetworkParam();
        // The port flag is always cleared here, whatever value the stored network parameters hold.
        networkParam.setServerPort = false;
        ConfDataContainer.getInstance().setLoginNetworkParamToCache(networkParam);

        // 初始化手机的唯一标识
        ConfConfig.getInstance().setDeviceID(DeviceUtils.getDeviceId(context));
    }

    /**
     * 初始化UMS统计相关数据
     */
    private static void initUMS(Context context) {
        // Any failure is caught and logged, such as NameNotFoundException from the package lookup
        // or a problem with the metadata bundle. Statistics then stay unconfigured and startup
        // still completes.
        try {

            // 获取版本号
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            UmsUtils.initUMSData(context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData, versionName);


            // 设置Debug模式 false则不打印Log日志
            UmsAgent.setBaseURL(UmsUtils.getBaseUrl());
            UmsAgent.setDebugMode(false);
            UmsAgent.setDefaultReportPolicy(context, 1);
            // Client data is posted only after the base URL, debug mode and report policy have
            // been set.
            UmsAgent.postClientData(context);


        } catch (Exception e) {
            LogUtil.e(TAG, "catch exception");
        }
    }

    /**
     * Combines two values read from the manifest, the analysis base URL and the UMS app key, with
     * fixed upload settings; a new object is built on every call.
     */
    @NonNull
    private static CrashUploadParam createCrashUploadParam(Context context) {
        CrashUploadParam param = new CrashUploadParam();
        param.analysisBaseUrl = ManifestUtil.getKeyAnalysisBaseUrl(context);
        param.appkey = ManifestUtil.getUmsAppKey(context);
        param.ftpServer = "er.example";
        param.ftpCrashDir = "android/crash";
        param.ftpUserName = "errorreport";
        param.ftpUserPwd = "YOUR_FTP_PASSWORD";
        param.ftpReportName = "Report.xml";
        return param;
    }
}
