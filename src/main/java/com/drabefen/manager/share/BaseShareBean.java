/*
 * Holds one open share entry: its DataType, session id, show flag and title. ShareBeanManager
 * reads type, id and show directly through package access, and sets show when it chooses the
 * displayed entry.
 */
package com.drabefen.manager.share;

import com.drabefen.nativeapi.adaptor.RoomWndState;

/**
 * 一个打开的共享(屏幕共享、媒体共享、白板、文档)
 */
public class BaseShareBean {
    RoomWndState.DataType type;
    long id;
    boolean show;
    String title;

    public void setType(RoomWndState.DataType type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isShow() {
        return show;
    }
}
