/*
 * Enforces one cap on open whiteboards and documents by counting their entries in
 * ShareBeanManager.
 */
package com.drabefen.manager.share;

import com.drabefen.nativeapi.adaptor.RoomWndState;

/**
 * 打开的白板与文档
 */
public class WhiteBoardManager {
    /**
     * 同时打开的白板和文档的最大数量
     */
    private static final int MAX_WB_COUNT = 10;

    /**
     * Both types count against one limit; for example, 6 whiteboards plus 4 documents makes 10, so
     * the result is true.
     */
    public static boolean isFull() {
        return ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_WHITEBOARD).size()
                + ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_DOCUMENT).size() >= MAX_WB_COUNT;
    }
}
