/*
 * Decides whether a file name is a picture the whiteboard opens directly, by a case-insensitive
 * match of its ending against a fixed list of extensions.
 */
package com.drabefen.manager.util;

import java.util.Locale;

public class FileShareUtils {
    private static final String[] PICTURE_FORMATS = {".jpg", ".jpeg", ".png", ".bmp"};

    /**
     * 是否为白板可直接打开的图片格式
     */
    public static boolean isSupportFormatByFileName(String name) {
        String lowerName = name.toLowerCase(Locale.US);
        for (String format : PICTURE_FORMATS) {
            if (lowerName.endsWith(format)) {
                return true;
            }
        }
        return false;
    }
}
