package com.drabefen.nativeapi.adaptor;

/**
 * Describes one document in a directory listing: its GUID, name and local file path.
 */
public class FileListItem {
    public String guidFile;
    public String fileName;
    public String filePath;
}
