/*
 * Returns the absolute path of the config folder inside the app's private files directory,
 * creating the folder first when it is absent.
 */
package com.drabefen.fastmeetingcloud.util;

import com.drabefen.fastmeetingcloud.receiver.HstApplication;

import java.io.File;

public class SDUtils {

    /**
     * 配置文件目录（应用 files 目录下的 config），不存在时创建
     */
    public static String getConfigDir() {
        File dir = new File(HstApplication.getContext().getFilesDir(), "config");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
