// Stand-in for the native media engine's JNI class RemoteFileConvert and the document server
// behind it: uploads and "converts" a real local file, reporting each state on the main looper,
// and keeps the saved documents per directory guid; a server that stops responding answers nothing.
package com.drabefen.nativeapi.interfaces;

import com.drabefen.nativeapi.adaptor.FileConvertInfo;
import com.drabefen.nativeapi.adaptor.FileListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class RemoteFileConvert {
    private static final String ROOT_DIR_GUID = "{00000000-0000-0000-0000-000000000001}";
    private static final long MAX_FILE_LENGTH = 20L * 1024 * 1024;
    private static final int UPLOAD_STATE_TOO_LONG = 5;
    private static final int UPLOAD_CHUNKS = 4;

    private static final Map<String, List<FileListItem>> docs = new HashMap<>();
    private static long nextFileId = 1;

    private volatile RemoteFileConvertNotify notify;
    private final Set<Long> active = new HashSet<>();

    public static String getRootDirGuid() {
        return ROOT_DIR_GUID;
    }

    public static synchronized FileListItem[] getFileList(String dirGuid) {
        List<FileListItem> list = docs.get(dirGuid);
        return list == null ? new FileListItem[0] : list.toArray(new FileListItem[0]);
    }

    public void init(RemoteFileConvertNotify notify) {
        this.notify = notify;
    }

    public synchronized void release() {
        notify = null;
        active.clear();
    }

    /** @return 文件 ID，文件不存在时为 0 */
    public long convert(String dirGuid, String filePath, boolean b, String imageType, int n) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return 0;
        }
        Job job = new Job();
        synchronized (RemoteFileConvert.class) {
            job.fileId = nextFileId++;
        }
        job.dirGuid = dirGuid;
        job.file = file;
        job.total = file.length();
        job.guid = "{" + UUID.randomUUID().toString() + "}";
        synchronized (this) {
            active.add(job.fileId);
        }
        MeetingServer.post(job);
        return job.fileId;
    }

    public void cancel(final long fileId) {
        synchronized (this) {
            if (!active.remove(fileId)) {
                return;
            }
        }
        MeetingServer.post(new Runnable() {
            @Override
            public void run() {
                RemoteFileConvertNotify n = notify;
                if (n != null && MeetingServer.responding) {
                    n.onFileConvertState(fileId, null,
                            FileConvertInfo.ConvertState.CONVERT_STATE_CANCELED.getValue(), 0, 0);
                }
            }
        });
    }

    static synchronized void clearDocs() {
        docs.clear();
    }

    private class Job implements Runnable {
        long fileId;
        String dirGuid;
        String guid;
        File file;
        long total;
        long uploaded;
        int step;

        @Override
        public void run() {
            RemoteFileConvertNotify n = notify;
            synchronized (RemoteFileConvert.this) {
                if (n == null || !active.contains(fileId) || !MeetingServer.responding) {
                    return;
                }
            }
            boolean more = true;
            if (total > MAX_FILE_LENGTH) {
                n.onFileUploadState(fileId, total, 0, UPLOAD_STATE_TOO_LONG);
                more = false;
            } else if (step == 0) {
                uploaded = Math.min(total, uploaded + Math.max(1, (total + UPLOAD_CHUNKS - 1) / UPLOAD_CHUNKS));
                n.onFileUploadState(fileId, total, uploaded,
                        FileConvertInfo.UploadState.UPLOAD_STATE_UPLOADING.getValue());
                if (uploaded >= total) {
                    step++;
                }
            } else if (step == 1) {
                n.onFileConvertState(fileId, guid, FileConvertInfo.ConvertState.CONVERT_STATE_WAITNG.getValue(), 0, 0);
                step++;
            } else if (step == 2) {
                n.onFileConvertState(fileId, guid, FileConvertInfo.ConvertState.CONVERT_STATE_CONVERTING.getValue(),
                        0, total / 1024);
                step++;
            } else if (total == 0) { // 空文件无法转换
                n.onFileConvertState(fileId, guid, FileConvertInfo.ConvertState.CONVERT_STATE_FAILED.getValue(), 0, 0);
                more = false;
            } else {
                FileListItem item = new FileListItem();
                item.guidFile = guid;
                item.fileName = file.getName();
                item.filePath = file.getAbsolutePath();
                synchronized (RemoteFileConvert.class) {
                    List<FileListItem> list = docs.get(dirGuid);
                    if (list == null) {
                        list = new ArrayList<>();
                        docs.put(dirGuid, list);
                    }
                    list.add(item);
                }
                n.onFileSaveState(fileId, guid, 0);
                more = false;
            }
            synchronized (RemoteFileConvert.this) {
                if (!more) {
                    active.remove(fileId);
                } else if (active.contains(fileId)) {
                    MeetingServer.post(this);
                }
            }
        }
    }
}
