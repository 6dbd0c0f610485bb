package com.drabefen.nativeapi.interfaces;

/**
 * Progress callbacks for a document: upload byte counts, conversion state with queue length and
 * remaining time, and the save result.
 */
public interface RemoteFileConvertNotify {
    void onFileUploadState(long fileId, long totalBytes, long uploadedBytes, int state);

    void onFileConvertState(long fileId, String fileGuid, int state, int queueFiles, long remainTime);

    void onFileSaveState(long fileId, String guidFile, long state);
}
