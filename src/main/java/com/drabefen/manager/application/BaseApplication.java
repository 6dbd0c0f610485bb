/*
 * Holds the app-wide Context and installs a default uncaught-exception handler. The handler turns
 * a crash into an XML report, optionally writes it to files/crash, optionally uploads it over FTP,
 * and then passes the exception on. initCrashHandler builds one CrashHandler that captures the
 * flags, the CrashUploadParam and the next handler. uncaughtException then runs buildReport,
 * saveReport and uploadReport in that order. mContext is only read in this class, so subclasses
 * must assign it.
 */
package com.drabefen.manager.application;

import android.app.Application;
import android.content.Context;

import com.drabefen.fastmeetingcloud.util.CrashUtils;
import com.drabefen.manager.R;
import com.drabefen.manager.crash.CrashUploadParam;
import com.drabefen.manager.util.FtpUtils;
import com.drabefen.manager.util.IoUtils;
import com.drabefen.manager.util.LogUtil;
import com.drabefen.nativeapi.interfaces.UserManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    /**
     * Set by subclasses; getContext returns null until then.
     */
    protected static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    /**
     * 安装崩溃捕获：生成崩溃报告(XML)，按需保存到 files/crash 并通过FTP上传，然后交给下一个处理器
     *
     * @param saveLocal   是否保存报告到本地
     * @param upload      是否上传报告
     * @param nextHandler 处理完后交给的处理器，null 时使用之前的默认处理器
     */
    public static void initCrashHandler(Context context, boolean saveLocal, boolean upload,
                                        Thread.UncaughtExceptionHandler nextHandler, CrashUploadParam param) {
        // 设置了 crash_ftp_server 时用它代替参数中的上传服务器
        String ftpServer = context.getString(R.string.crash_ftp_server);
        // An empty resource string leaves param.ftpServer as passed in; otherwise the caller's
        // param object is changed in place.
        if (ftpServer.length() > 0) {
            param.ftpServer = ftpServer;
        }
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // 重复初始化时替换而不是叠加
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).next;
        }
        // Only the application Context is kept, so the handler holds no Activity.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext(),
                saveLocal, upload, nextHandler != null ? nextHandler : previous, param));
    }

    private static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Context context;
        private final boolean saveLocal;
        private final boolean upload;
        private final Thread.UncaughtExceptionHandler next;
        private final CrashUploadParam param;

        CrashHandler(Context context, boolean saveLocal, boolean upload,
                     Thread.UncaughtExceptionHandler next, CrashUploadParam param) {
            this.context = context;
            this.saveLocal = saveLocal;
            this.upload = upload;
            this.next = next;
            this.param = param;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                CrashUtils crashUtils = new CrashUtils(context);
                // The file name is the current time text with spaces turned into underscores, plus
                // the configured report name; for example, time "A B" and name "r.xml" give
                // "A_B_r.xml".
                final String name = crashUtils.getCurrentTime().replace(' ', '_') + "_" + param.ftpReportName;
                // Encoded once as UTF-8 to match the XML declaration, and the same bytes are both
                // saved and uploaded.
                final byte[] report = buildReport(crashUtils, thread, ex).getBytes(Charset.forName("UTF-8"));
                if (saveLocal) {
                    saveReport(name, report);
                }
                if (upload) {
                    // 网络操作不能在主线程进行，单独线程上传并等待其结束
                    Thread uploadThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            uploadReport(name, report);
                        }
                    });
                    uploadThread.start();
                    // Waits at most 20000 ms, so an unreachable server can hold up the crashing
                    // thread for no longer than that before the exception moves on to next.
                    uploadThread.join(20000);
                }
            } catch (Exception e) {
                // Any failure while reporting is logged and swallowed, so the exception still
                // reaches next.
                LogUtil.e(TAG, e);
            }
            // next receives the same thread and exception whether or not reporting succeeded.
            if (next != null) {
                next.uncaughtException(thread, ex);
            }
        }

        private String buildReport(CrashUtils crashUtils, Thread thread, Throwable ex) {
            StringWriter stack = new StringWriter();
            ex.printStackTrace(new PrintWriter(stack));

            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CrashReport>\n");
            appendItem(sb, "Time", crashUtils.getCurrentTime());
            appendItem(sb, "AppKey", param.appkey);
            // Device details go through safeGet, so one failing probe leaves an empty element
            // instead of losing the whole report.
            appendItem(sb, "ProductID", safeGet(crashUtils::getProductId));
            appendItem(sb, "ProductName", safeGet(crashUtils::getProductName));
            appendItem(sb, "AppVersion", safeGet(crashUtils::getAPPVersion));
            appendItem(sb, "OSVersion", crashUtils.getOSVersion());
            appendItem(sb, "CPU", safeGet(crashUtils::getCPUInfo));
            appendItem(sb, "Memory", safeGet(crashUtils::getMemoryInfo));
            appendItem(sb, "Camera", safeGet(crashUtils::getCameraInfo));
            appendItem(sb, "RunInfo", safeGet(() -> crashUtils.getRunInfoByState(UserManager.getInstance().getLocalUser())));
            appendItem(sb, "Thread", thread.getName());
            appendItem(sb, "Exception", stack.toString());
            sb.append("</CrashReport>\n");
            return sb.toString();
        }

        private void saveReport(String name, byte[] report) {
            File dir = new File(context.getFilesDir(), "crash");
            // If the folder can't be created, nothing is saved, but the upload still goes ahead.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(new File(dir, name));
                outputStream.write(report);
            } catch (Exception e) {
                LogUtil.e(TAG, e);
            } finally {
                // Closed in finally, so a failed write does not leave the stream open.
                IoUtils.closeOutStream(outputStream);
            }
        }

        private void uploadReport(String name, byte[] report) {
            String host = param.ftpServer;
            int port = 21;
            // An optional :port suffix overrides 21, so "host:2121" gives host "host" and port
            // 2121; lastIndexOf takes the final colon, and index > 0 ignores a leading colon.
            int index = host.lastIndexOf(':');
            if (index > 0) {
                port = Integer.parseInt(host.substring(index + 1));
                host = host.substring(0, index);
            }
            boolean ok = FtpUtils.upload(host, port, param.ftpUserName, param.ftpUserPwd, param.ftpCrashDir,
                    name, new ByteArrayInputStream(report));
            LogUtil.i(TAG, "crash report upload " + name + " : " + ok);
        }
    }

    /**
     * Catches every Throwable, Errors included, and returns null, so that item is written as an
     * empty element.
     */
    private static String safeGet(Callable<String> callable) {
        try {
            return callable.call();
        } catch (Throwable e) {
            return null;
        }
    }

    private static void appendItem(StringBuilder sb, String tag, String value) {
        // Escapes &, < and > so that stack traces with angle brackets stay well-formed XML; & is
        // replaced first, or the entities added for < and > would be escaped again.
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        sb.append("  <").append(tag).append('>').append(text).append("</").append(tag).append(">\n");
    }
}
