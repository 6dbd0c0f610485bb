/*
 * Singleton list of room users keyed by userID in insertion order. MeetingModel's handlers add,
 * refresh and remove users from native RoomUserInfo, then call the notify methods. Observers
 * receive a fresh list copy, and UserStateChangedListener instances receive main speaker, VNC and
 * user count events. The map is guarded by synchronized blocks on itself, and callers always
 * iterate over copies. releaseObj drops the singleton so that the next room starts with an empty
 * list.
 */
package com.drabefen.manager.model;

import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.interfaces.UserManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 会议室用户列表。用户进出及状态变化时以当前用户列表(ArrayList<BaseUser>)通知观察者；
 * 通知与监听回调由 MeetingModel 在主线程发出
 */
public class UserModel extends Observable {
    private static UserModel instance;

    /**
     * Insertion order makes the iteration order the join order, with the local user first when
     * getLocalUser ran before any enter notification.
     */
    private final Map<Long, BaseUser> users = new LinkedHashMap<>();

    /**
     * Copy-on-write lets a listener remove itself during a notification loop without an exception.
     */
    private final List<UserStateChangedListener> listeners = new CopyOnWriteArrayList<>();

    public interface UserStateChangedListener {
        void onUserMainSpeakerChanged(BaseUser user);

        void onUserVncStateChanged(BaseUser user);

        void onMeetingUserNumberChanged(int userNumber);
    }

    /**
     * 空实现，按需覆盖
     */
    public static class SimpleUserStateChangedListener implements UserStateChangedListener {
        @Override
        public void onUserMainSpeakerChanged(BaseUser user) {
        }

        @Override
        public void onUserVncStateChanged(BaseUser user) {
        }

        @Override
        public void onMeetingUserNumberChanged(int userNumber) {
        }
    }

    public static synchronized UserModel getInstance() {
        if (instance == null) {
            instance = new UserModel();
        }
        return instance;
    }

    /**
     * 本地用户，未进入会议室时为null
     */
    public BaseUser getLocalUser() {
        RoomUserInfo localInfo = UserManager.getInstance().getLocalUser();
        if (localInfo == null) {
            return null;
        }
        // Lookup and insertion happen under one lock, so two threads cannot create two instances
        // for the local user.
        synchronized (users) {
            BaseUser localUser = users.get(localInfo.userID);
            // 本地用户先于进入通知被使用时直接加入列表
            if (localUser == null) {
                localUser = new BaseUser(localInfo);
                users.put(localInfo.userID, localUser);
            }
            return localUser;
        }
    }

    public BaseUser getUserById(long userId) {
        synchronized (users) {
            return users.get(userId);
        }
    }

    public BaseUser getMainSpeakerUser() {
        // The first main speaker in join order is returned, or null when there is none.
        for (BaseUser user : getUsers()) {
            if (user.isMainSpeakerDone()) {
                return user;
            }
        }
        return null;
    }

    /**
     * PC端的虚拟屏幕共享用户
     */
    public BaseUser getVncVirtualUser() {
        for (BaseUser user : getUsers()) {
            if (user.isVirtualShareScreen()) {
                return user;
            }
        }
        return null;
    }

    /**
     * 在线人数，不含虚拟共享用户
     */
    public int getOnlineUserNumber() {
        int number = 0;
        for (BaseUser user : getUsers()) {
            // For example, three users of whom one is a virtual share user give 2.
            if (!user.isVirtualShareScreen()) {
                number++;
            }
        }
        return number;
    }

    public boolean isUserInMeeting(BaseUser user) {
        synchronized (users) {
            return users.containsValue(user);
        }
    }

    public void addUserStateChangedListener(UserStateChangedListener listener) {
        // Adding the same listener twice has no effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeUserStateChangedListener(UserStateChangedListener listener) {
        listeners.remove(listener);
    }

    ArrayList<BaseUser> getUsers() {
        synchronized (users) {
            // A snapshot, so callers iterate without holding the lock and are unaffected by later
            // additions or removals.
            return new ArrayList<>(users.values());
        }
    }

    /**
     * 加入用户，已存在时更新其信息
     */
    BaseUser addUser(RoomUserInfo userInfo) {
        synchronized (users) {
            BaseUser user = users.get(userInfo.userID);
            if (user == null) {
                user = new BaseUser(userInfo);
                users.put(userInfo.userID, user);
            } else {
                // An existing user keeps its BaseUser instance, so references held elsewhere stay
                // valid.
                user.setUserInfo(userInfo);
            }
            return user;
        }
    }

    void removeUser(long userId) {
        synchronized (users) {
            users.remove(userId);
        }
    }

    /**
     * 从 UserManager 取最新的用户信息，用户不在列表中时返回null
     */
    BaseUser refreshUser(long userId) {
        BaseUser user = getUserById(userId);
        RoomUserInfo userInfo = UserManager.getInstance().getUser(userId);
        // When UserManager no longer knows the user, the old info is kept rather than cleared.
        if (user != null && userInfo != null) {
            user.setUserInfo(userInfo);
        }
        return user;
    }

    void notifyUsersChanged() {
        setChanged();
        // Observers get a copy, not the live map.
        notifyObservers(getUsers());
    }

    void notifyUserNumberChanged() {
        int number = getOnlineUserNumber();
        for (UserStateChangedListener listener : listeners) {
            listener.onMeetingUserNumberChanged(number);
        }
    }

    void notifyMainSpeakerChanged(BaseUser user) {
        for (UserStateChangedListener listener : listeners) {
            listener.onUserMainSpeakerChanged(user);
        }
    }

    void notifyVncStateChanged(BaseUser user) {
        for (UserStateChangedListener listener : listeners) {
            listener.onUserVncStateChanged(user);
        }
    }

    /**
     * 离开会议室时清空用户、观察者与监听
     */
    static synchronized void releaseObj() {
        if (instance != null) {
            instance.deleteObservers();
            // Listeners are cleared explicitly; the users go with the dropped instance, and the
            // next getInstance creates an empty one.
            instance.listeners.clear();
            instance = null;
        }
    }
}
