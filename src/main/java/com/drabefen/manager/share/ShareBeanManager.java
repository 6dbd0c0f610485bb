/*
 * Keeps the process-wide list of open shares behind the class lock. Model classes add entries,
 * look them up by DataType, remove a whole type at once, and choose the displayed entry by id or
 * type. getActiveType then reports the type of the displayed one. The show flags live on the beans
 * themselves, so the list and the flags together describe what is on screen.
 */
package com.drabefen.manager.share;

import com.drabefen.nativeapi.adaptor.RoomWndState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 打开的共享列表；同一时间最多一个共享处于显示状态
 */
public class ShareBeanManager {
    /**
     * Changed only inside synchronized methods; no method hands this list itself to a caller.
     */
    private static final List<BaseShareBean> shareBeans = new ArrayList<>();

    public static synchronized List<BaseShareBean> getByType(RoomWndState.DataType type) {
        // Returns a new list, so callers can iterate without the lock; the beans inside are still
        // the shared instances.
        List<BaseShareBean> result = new ArrayList<>();
        for (BaseShareBean bean : shareBeans) {
            if (bean.type == type) {
                result.add(bean);
            }
        }
        return result;
    }

    public static synchronized void add(BaseShareBean bean) {
        shareBeans.add(bean);
    }

    /**
     * Removing the displayed entry does not show another one, so getActiveType returns
     * DATA_TYPE_NONE until a setShow method runs again.
     */
    public static synchronized void removeByType(RoomWndState.DataType type) {
        Iterator<BaseShareBean> iterator = shareBeans.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().type == type) {
                iterator.remove();
            }
        }
    }

    public static synchronized boolean isEmpty() {
        return shareBeans.isEmpty();
    }

    /**
     * 显示指定id的共享；没有该id(如打开失败的负数id)时不改变
     */
    public static synchronized void setShowById(long id) {
        for (BaseShareBean bean : shareBeans) {
            // Ids are not checked for uniqueness across types, and beans never given an id keep 0,
            // so the first match in insertion order wins.
            if (bean.id == id) {
                showOnly(bean);
                return;
            }
        }
    }

    /**
     * 显示该类型的第一个共享
     */
    public static synchronized void setShowByType(RoomWndState.DataType type) {
        for (BaseShareBean bean : shareBeans) {
            if (bean.type == type) {
                showOnly(bean);
                return;
            }
        }
    }

    /**
     * 正在显示的共享类型，没有时为 DATA_TYPE_NONE
     */
    public static synchronized RoomWndState.DataType getActiveType() {
        for (BaseShareBean bean : shareBeans) {
            // When show flags are set only through showOnly there is at most one match; otherwise
            // the first in insertion order wins.
            if (bean.show) {
                return bean.type;
            }
        }
        return RoomWndState.DataType.DATA_TYPE_NONE;
    }

    /**
     * 离开会议室时清空
     */
    public static synchronized void clear() {
        shareBeans.clear();
    }

    /**
     * Not synchronized itself; it relies on callers already holding the class lock. It sets show
     * to false on every other bean.
     */
    private static void showOnly(BaseShareBean shown) {
        for (BaseShareBean bean : shareBeans) {
            bean.show = bean == shown;
        }
    }
}
