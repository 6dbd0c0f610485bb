/*
 * Builds and sends a user feedback package in three steps that must run in order:
 * createFeedbackXML writes the form to files/feedback, zipLogFile bundles that XML with .log files
 * into a zip beside it, and uploadFTP sends the zip and reports the result to a Handler. xmlFile
 * and zipFile carry state between steps, so each later step needs the file set by the one before.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;
import android.os.Handler;
import android.util.Xml;

import com.drabefen.fastmeetingcloud.R;
import com.drabefen.manager.util.FtpUtils;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 意见反馈：生成反馈 XML，与日志一起压缩，通过 FTP 上传
 */
public class Feedback {
    private static final String TAG = "Feedback";
    private static final String FEEDBACK_DIR = "feedback";
    private static final String FEEDBACK_XML = "Feedback.xml";
    /**
     * 发给 Handler 的结果：上传失败
     */
    private static final int MSG_UPLOAD_FAIL = 102;
    /**
     * 发给 Handler 的结果：上传成功
     */
    private static final int MSG_UPLOAD_SUCCESS = 103;

    private Context context;
    private File xmlFile;
    private File zipFile;

    public Feedback(Context context) {
        // The application context is kept so this object does not hold on to the caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 在 files/feedback 下生成反馈 XML
     *
     * @param localUser 会议中的本地用户，不在会议中时为 null
     */
    public void createFeedbackXML(String text, String phone, String title, RoomUserInfo localUser)
            throws IOException {
        File dir = new File(context.getFilesDir(), FEEDBACK_DIR);
        // If the directory cannot be created, the FileOutputStream below throws IOException to the
        // caller.
        dir.mkdirs();
        xmlFile = new File(dir, FEEDBACK_XML);
        CrashUtils crashUtils = new CrashUtils(context);

        try (OutputStream out = new FileOutputStream(xmlFile)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "Feedback");
            addTag(serializer, "Title", title);
            addTag(serializer, "Time", crashUtils.getCurrentTime());
            addTag(serializer, "Text", text);
            addTag(serializer, "Phone", phone);
            addTag(serializer, "OSVersion", crashUtils.getOSVersion());
            if (localUser != null) {
                addTag(serializer, "RunInfo", crashUtils.getRunInfoByState(localUser));
            }
            serializer.endTag(null, "Feedback");
            serializer.endDocument();
        }
    }

    /**
     * 把反馈 XML 和 files 目录（及 files/log）下的 .log 文件压缩成一个 zip
     */
    public void zipLogFile() throws IOException {
        List<File> files = new ArrayList<>();
        // The XML must already exist; createFeedbackXML sets xmlFile.
        files.add(xmlFile);
        addLogFiles(files, context.getFilesDir());
        // Only those two directories are scanned, without subdirectories, and the zip sits in
        // files/feedback, so neither the XML nor earlier zips are picked up as logs.
        addLogFiles(files, new File(context.getFilesDir(), "log"));

        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // Named Feedback_<device ID>_<14-digit local timestamp>.zip, so uploads from different
        // devices and times do not collide.
        zipFile = new File(xmlFile.getParentFile(),
                "Feedback_" + DeviceUtils.getDeviceId(context) + "_" + time + ".zip");
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                // Entries use bare file names, so the directory layout is flattened inside the
                // zip.
                zout.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        zout.write(buffer, 0, len);
                    }
                }
                zout.closeEntry();
            }
        }
    }

    /**
     * 上传压缩包到反馈 FTP 服务器，成功发送 103，失败发送 102
     */
    public void uploadFTP(Handler handler) {
        // Blocks the calling thread for the whole upload, so call it off the main thread and take
        // the result from the handler.
        boolean success = false;
        try (InputStream in = new FileInputStream(zipFile)) {
            success = FtpUtils.upload(context.getString(R.string.feedback_ftp_server),
                    Integer.parseInt(context.getString(R.string.feedback_ftp_port)),
                    context.getString(R.string.feedback_ftp_user),
                    context.getString(R.string.feedback_ftp_password),
                    context.getString(R.string.feedback_ftp_dir), zipFile.getName(), in);
        } catch (IOException e) {
            LogUtil.e(TAG, "upload feedback failed", e);
        }
        // The zip is deleted whether or not the upload succeeded, so a retry needs zipLogFile
        // again.
        zipFile.delete();
        LogUtil.i(TAG, "uploadFTP success=" + success);
        handler.sendEmptyMessage(success ? MSG_UPLOAD_SUCCESS : MSG_UPLOAD_FAIL);
    }

    private void addLogFiles(List<File> files, File dir) {
        File[] list = dir.listFiles();
        // listFiles returns null for a missing directory, such as a device with no log folder.
        if (list == null) {
            return;
        }
        for (File file : list) {
            if (file.isFile() && file.getName().endsWith(".log")) {
                files.add(file);
            }
        }
    }

    private void addTag(XmlSerializer serializer, String name, String value) throws IOException {
        serializer.startTag(null, name);
        // Null values are written as empty elements.
        serializer.text(value == null ? "" : value);
        serializer.endTag(null, name);
    }
}
