/*
 * Describes the room window layout as data: the layout mode, the full-screen data block and area,
 * and the blocks shown in video slots. DataType also labels share entries in ShareBeanManager.
 */
package com.drabefen.nativeapi.adaptor;

/**
 * 会议室窗口状态，由主讲人发送
 */
public class RoomWndState {
    public LayoutMode layoutMode = LayoutMode.LAYOUT_MODE_NORMAL;
    public DataBlock fullDataBlock = new DataBlock();
    public FullArea fullArea = new FullArea();
    /**
     * Empty rather than null, so a fresh state can be iterated with no blocks.
     */
    public DataBlock[] videoDataBlocks = new DataBlock[0];

    /**
     * ordinal() 即 DataBlock.dataType 的取值，顺序不能改变
     */
    public enum DataType {
        DATA_TYPE_NONE,
        DATA_TYPE_WHITEBOARD,
        DATA_TYPE_DOCUMENT,
        DATA_TYPE_APPSHARE,
        DATA_TYPE_MEDIASHARE,
        DATA_TYPE_WEB,
        DATA_TYPE_VIDEO
    }

    public enum LayoutMode {
        LAYOUT_MODE_NORMAL,
        LAYOUT_MODE_VIDEO,
        LAYOUT_MODE_DATA
    }

    public static class DataBlock {
        /**
         * Compared against DataType ordinals; for example, 4 is DATA_TYPE_MEDIASHARE, counting
         * DATA_TYPE_NONE as 0.
         */
        public int dataType;
        public long dataID;
        public byte userData;
        public byte pos;
    }

    public static class FullArea {
        public byte[] idSet = new byte[0];
    }
}
