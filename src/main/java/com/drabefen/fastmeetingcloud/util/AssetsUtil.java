/*
 * Copies a bundled asset into the app's files directory so code that needs a real file path can
 * use it.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtil {
    private static final String TAG = "AssetsUtil";

    /**
     * 把 assets 中的文件复制到 files 目录
     *
     * @return 复制后文件的绝对路径
     */
    public static String getAssertFile(Context context, String name) {
        // Overwrites any existing file with the same name on every call.
        File file = new File(context.getFilesDir(), name);
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "copy asset " + name + " failed", e);
        }
        // The path is returned even after an IOException, so the file may be missing or partly
        // written.
        return file.getAbsolutePath();
    }
}
