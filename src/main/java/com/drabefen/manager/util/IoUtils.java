/*
 * Small stream helpers: close methods that accept null and log instead of throwing, and Java
 * serialization of one object to or from a file built on them.
 */
package com.drabefen.manager.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class IoUtils {
    private static final String TAG = "IoUtils";

    public static void closeInputStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    public static void closeOutStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                LogUtil.e(TAG, e);
            }
        }
    }

    /**
     * 读取序列化的对象，文件不存在或读取失败时返回null
     */
    public static Object readObject(File file) {
        // A null result can mean a missing file, a failed read or a stored null object; callers
        // cannot tell these apart.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream inputStream = null;
        try {
            inputStream = new ObjectInputStream(new FileInputStream(file));
            return inputStream.readObject();
        } catch (Exception e) {
            LogUtil.e(TAG, e);
            return null;
        } finally {
            // Runs on every path; when the ObjectInputStream constructor fails, inputStream is
            // still null and the close is skipped.
            closeInputStream(inputStream);
        }
    }

    /**
     * 序列化保存对象
     */
    public static void writeObject(Object object, File file) throws IOException {
        ObjectOutputStream outputStream = null;
        try {
            // FileOutputStream creates or truncates the file, so an existing file is replaced even
            // if writeObject then fails.
            outputStream = new ObjectOutputStream(new FileOutputStream(file));
            outputStream.writeObject(object);
        } finally {
            // Exceptions from writing propagate to the caller, but an IOException from close is
            // only logged.
            closeOutStream(outputStream);
        }
    }
}
