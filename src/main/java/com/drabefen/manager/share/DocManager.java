/*
 * Reads the room document directory through RemoteFileConvert: the root GUID, then a directory's
 * files as a fixed-size list that rejects add and remove.
 */
package com.drabefen.manager.share;

import com.drabefen.nativeapi.adaptor.FileListItem;
import com.drabefen.nativeapi.interfaces.RemoteFileConvert;

import java.util.Arrays;
import java.util.List;

/**
 * 会议室文档目录
 */
public class DocManager {

    public static String getRootDirGuid() {
        return RemoteFileConvert.getRootDirGuid();
    }

    public static List<FileListItem> getCurDocList(String dirGuid) {
        return Arrays.asList(RemoteFileConvert.getFileList(dirGuid));
    }
}
