/*
 * Extracts a zip archive bundled in assets into a folder, streaming every entry through one 8 KB
 * buffer.
 */
package com.drabefen.fastmeetingcloud.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * 把 assets 中的 zip 解压到 outDir，条目按其名称放在 outDir 下
     *
     * @param overwrite 已存在的文件是否覆盖
     */
    public static void unZip(Context context, String assetName, String outDir, boolean overwrite)
            throws IOException {
        byte[] buffer = new byte[8192];
        try (ZipInputStream zin = new ZipInputStream(context.getAssets().open(assetName))) {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                // Entry names are used as relative paths under outDir; no parent folders are
                // created here, so outDir must already exist.
                File file = new File(outDir, entry.getName());
                // With overwrite false an existing file is skipped, and getNextEntry then moves
                // past the unread data of that entry.
                if (file.exists() && !overwrite) {
                    continue;
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    int len;
                    // On a ZipInputStream, read returns -1 at the end of the current entry, not at
                    // the end of the whole archive.
                    while ((len = zin.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
