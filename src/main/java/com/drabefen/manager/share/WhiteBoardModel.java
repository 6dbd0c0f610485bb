/*
 * Opens pictures and documents as whiteboard sessions. Both openWb forms go through open, which
 * refuses when the shared limit is reached. Otherwise it registers a new entry under the next
 * session id, makes it the only displayed share and switches meeting data to whiteboard. Callers
 * get the id, or -1 on failure.
 */
package com.drabefen.manager.share;

import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.util.LogUtil;
import com.drabefen.nativeapi.adaptor.FileListItem;
import com.drabefen.nativeapi.adaptor.RoomWndState;

import java.io.File;

/**
 * 打开图片白板和文档：每个打开的白板注册一个共享(会话id > 0)并显示
 */
public class WhiteBoardModel {
    private static final String TAG = "WhiteBoardModel";

    private static WhiteBoardModel instance;

    /**
     * Starts at 1 and only increases, so session ids never take the default 0 of beans without an
     * id; a new instance after releaseObj counts from 1 again.
     */
    private long nextSessionId = 1;

    public static WhiteBoardModel getInstance() {
        if (instance == null) {
            instance = new WhiteBoardModel();
        }
        return instance;
    }

    /**
     * 在白板中打开图片
     */
    public long openWb(String filePath, int width, int height) {
        LogUtil.i(TAG, "open picture " + filePath + " " + width + "x" + height);
        return open(RoomWndState.DataType.DATA_TYPE_WHITEBOARD);
    }

    /**
     * 打开转换好的文档，失败时返回负数
     */
    public long openWb(FileListItem fileItem) {
        // fileItem.filePath must be non-null, since File rejects a null path with a
        // NullPointerException before the existence check.
        if (!new File(fileItem.filePath).exists()) {
            return -1;
        }
        return open(RoomWndState.DataType.DATA_TYPE_DOCUMENT);
    }

    private long open(RoomWndState.DataType type) {
        if (WhiteBoardManager.isFull()) {
            return -1;
        }
        BaseShareBean bean = new BaseShareBean();
        bean.setType(type);
        // Post-increment: the first bean gets 1 and the counter becomes 2.
        bean.setId(nextSessionId++);
        ShareBeanManager.add(bean);
        ShareBeanManager.setShowById(bean.id);
        MeetingModel.getInstance().setMeetingDataActive(MeetingModel.DataActive.DATA_WHITE_BOARD);
        return bean.id;
    }

    public static void releaseObj() {
        // Entries stay in ShareBeanManager, and setShowById takes the first matching id, so a
        // restarted counter can match an older entry unless that list is cleared.
        instance = null;
    }
}
