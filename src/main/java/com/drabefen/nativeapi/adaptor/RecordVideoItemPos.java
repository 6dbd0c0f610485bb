package com.drabefen.nativeapi.adaptor;

/**
 * Assigns one user's video, by media id, to recording position pos.
 */
public class RecordVideoItemPos {
    public byte mediaID;
    public long userID;
    public byte pos;
}
