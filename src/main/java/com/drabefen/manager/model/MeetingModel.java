/*
 * Singleton that runs one meeting room session. enterRoom creates the MeetingRoomConfState, hands
 * it to the audio, video, chat, camera and VNC-send models, and then registers itself for room
 * notifications. Every notification is moved to the main thread by runOnMain and dropped if the
 * room has been left. The handlers update UserModel, VideoModel and the share models, then
 * recompute which data is shown (dataActive) and which layout is used. Observers receive a
 * MeetingInfo whenever either of these changes. Window state is broadcast only when the local user
 * is main speaker; otherwise incoming window state from the room is applied. leaveRoom releases
 * everything and clears observers.
 */
package com.drabefen.manager.model;

import android.os.Handler;
import android.os.Looper;

import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.share.BaseShareBean;
import com.drabefen.manager.share.MediaShareModel;
import com.drabefen.manager.share.ShareBeanManager;
import com.drabefen.manager.share.VncRecvModel;
import com.drabefen.manager.share.VncSendModel;
import com.drabefen.manager.share.VncShareBean;
import com.drabefen.manager.share.WhiteBoardModel;
import com.drabefen.manager.util.LogUtil;
import com.drabefen.manager.util.ScreenUtil;
import com.drabefen.nativeapi.adaptor.ChatMsgInfo;
import com.drabefen.nativeapi.adaptor.RecordVideoItemPos;
import com.drabefen.nativeapi.adaptor.RoomInfo;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.adaptor.State;
import com.drabefen.nativeapi.interfaces.ConfDataContainer;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfStateNotify;

import java.util.List;
import java.util.Observable;

/**
 * 会议室运行时：持有会议室接口并分发会议室通知给各model；布局或当前数据改变时以 MeetingInfo 通知观察者。
 * 会议室通知都在主线程处理。
 */
public class MeetingModel extends Observable implements MeetingRoomConfStateNotify {
    private static final String TAG = "MeetingModel";

    private static MeetingModel instance;

    /**
     * 数据区在 fullArea.idSet 中的编号
     */
    private static final byte AREA_DATA = 1;

    public enum LayoutType {
        STANDARD_LAYOUT,
        VIDEO_LAYOUT,
        CULTIVATE_LAYOUT
    }

    public enum DataActive {
        DATA_NONE,
        DATA_WHITE_BOARD,
        DATA_SHARE_SCREEN,
        DATA_MEDIA_SHARE
    }

    public enum FullType {
        NOT_FULL_SCREEN,
        DATA_FULL_SCREEN
    }

    /**
     * 与会议室的连接断开
     */
    public interface OnSessionClosedListener {
        void onSessionClosed();
    }

    /**
     * Non-null exactly between enterRoom and leaveRoom; runOnMain uses it as the gate for
     * delivering notifications.
     */
    private MeetingRoomConfState meetingRoomConfState;

    /**
     * One object is mutated in place and handed out by getCurrentRoomWndState. It is replaced only
     * by resetState.
     */
    private RoomWndState roomWndState = new RoomWndState();

    private LayoutType layoutType = LayoutType.STANDARD_LAYOUT;

    private DataActive dataActive = DataActive.DATA_NONE;

    private OnSessionClosedListener sessionClosedListener;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The first call creates the instance, and later calls return the same one. leaveRoom does not
     * clear it.
     */
    public static synchronized MeetingModel getInstance() {
        if (instance == null) {
            instance = new MeetingModel();
        }
        return instance;
    }

    /**
     * 进入会议室后调用(主线程)：创建会议室接口并交给各model，然后接收会议室通知
     */
    public void enterRoom() {
        // A second enterRoom without leaveRoom does nothing, so the models keep the first
        // interface.
        if (meetingRoomConfState != null) {
            return;
        }
        resetState();
        meetingRoomConfState = new MeetingRoomConfState();
        AudioModel.getInstance().setMeetingRoomConfState(meetingRoomConfState);
        VideoModel.getInstance().setMeetingRoomConfState(meetingRoomConfState);
        ChatModel.getInstance().setMeetingRoomConfState(meetingRoomConfState);
        CameraDeviceController.getInstance().setMeetingRoomConfState(meetingRoomConfState);
        VncSendModel.getInstance().setMeetingRoomConfState(meetingRoomConfState);
        // 本地用户要先于其他用户的视频加入列表
        UserModel.getInstance().getLocalUser();
        // Registration comes last, after every model holds the interface and the local user is
        // listed, so the first notifications find them ready.
        meetingRoomConfState.initAction(this);
    }

    /**
     * 离开会议室：释放会议室接口与各model，清除观察者和监听
     */
    public void leaveRoom() {
        if (meetingRoomConfState != null) {
            meetingRoomConfState.release();
            // After this becomes null, runnables that runOnMain has already posted do nothing when
            // they run.
            meetingRoomConfState = null;
        }
        // The camera controller is not released like the other models; it only loses its room
        // interface.
        CameraDeviceController.getInstance().setMeetingRoomConfState(null);
        AudioModel.releaseObj();
        VideoModel.releaseObj();
        ChatModel.releaseObj();
        UploadFileModel.releaseObj();
        VncRecvModel.releaseObj();
        VncSendModel.releaseObj();
        MediaShareModel.releaseObj();
        WhiteBoardModel.releaseObj();
        ShareBeanManager.clear();
        UserModel.releaseObj();
        sessionClosedListener = null;
        // Observers must register again after the next enterRoom.
        deleteObservers();
        resetState();
    }

    private void resetState() {
        // A new object is created, so a RoomWndState obtained earlier is no longer updated.
        roomWndState = new RoomWndState();
        layoutType = LayoutType.STANDARD_LAYOUT;
        dataActive = DataActive.DATA_NONE;
    }

    public void setOnSessionClosedListener(OnSessionClosedListener listener) {
        sessionClosedListener = listener;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }

    public DataActive getMeetingDataActive() {
        return dataActive;
    }

    /**
     * 设置当前显示的数据(本地开始共享时)，改变时通知观察者
     */
    public void setMeetingDataActive(DataActive active) {
        // Setting the same value again sends no notification.
        if (active != dataActive) {
            dataActive = active;
            notifyMeetingInfo();
        }
    }

    public boolean isCultivate() {
        return layoutType == LayoutType.CULTIVATE_LAYOUT;
    }

    /**
     * 会议室没有纯音频类型
     */
    public boolean isAudioMeeting() {
        return false;
    }

    /**
     * 视频布局，或标准布局下没有数据时只显示视频
     */
    public boolean isInVideoLayout() {
        // For example, STANDARD with DATA_NONE gives true, STANDARD with DATA_WHITE_BOARD gives
        // false, and CULTIVATE gives false whatever the data.
        return layoutType == LayoutType.VIDEO_LAYOUT
                || (layoutType == LayoutType.STANDARD_LAYOUT && dataActive == DataActive.DATA_NONE);
    }

    public String getMeetingName() {
        RoomInfo roomInfo = ConfDataContainer.getInstance().getCurrentRoomInfo();
        // Outside a room these return "" and 0 instead of failing.
        return roomInfo == null ? "" : roomInfo.roomName;
    }

    public long getMeetingId() {
        RoomInfo roomInfo = ConfDataContainer.getInstance().getCurrentRoomInfo();
        return roomInfo == null ? 0 : roomInfo.roomID;
    }

    /**
     * 当前窗口状态(同一个对象)，视频块为 VideoModel 当前的顺序
     */
    public RoomWndState getCurrentRoomWndState() {
        // Each call refreshes the video blocks and layout mode on the shared object, so the caller
        // gets current values in the same instance.
        roomWndState.videoDataBlocks = VideoModel.getInstance().getVideosDataBlock();
        roomWndState.layoutMode = toLayoutMode(layoutType);
        return roomWndState;
    }

    public void broadcastLayoutMode(RoomWndState.LayoutMode layoutMode) {
        // The local layout changes and observers are notified even when sendWndState then sends
        // nothing because the local user is not main speaker.
        changeLayout(toLayoutType(layoutMode));
        sendWndState();
    }

    public void broadcastFullScreenMode(FullType fullType, boolean b) {
        // Changes only the full-screen area; the layout is left as it is.
        roomWndState.fullArea.idSet = toIdSet(fullType);
        sendWndState();
    }

    public void broadcastFullScreenMode(RoomWndState.LayoutMode layoutMode, FullType fullType) {
        // idSet is set before broadcastLayoutMode so that the state sent there already carries the
        // new full-screen area.
        roomWndState.fullArea.idSet = toIdSet(fullType);
        broadcastLayoutMode(layoutMode);
    }

    /**
     * 只有主讲人发送窗口状态
     */
    private void sendWndState() {
        BaseUser localUser = UserModel.getInstance().getLocalUser();
        // Nothing is sent outside a room, before the local user exists, or when the local user is
        // not main speaker.
        if (meetingRoomConfState != null && localUser != null && localUser.isMainSpeakerDone()) {
            meetingRoomConfState.wndState(getCurrentRoomWndState(), true);
        }
    }

    private byte[] toIdSet(FullType fullType) {
        // Full-screen data gives the single entry AREA_DATA; any other type gives an empty set.
        return fullType == FullType.DATA_FULL_SCREEN ? new byte[]{AREA_DATA} : new byte[0];
    }

    /**
     * VIDEO maps to VIDEO_LAYOUT and DATA maps to CULTIVATE_LAYOUT. Every other mode, including an
     * unknown one, falls back to STANDARD_LAYOUT.
     */
    private static LayoutType toLayoutType(RoomWndState.LayoutMode layoutMode) {
        if (layoutMode == RoomWndState.LayoutMode.LAYOUT_MODE_VIDEO) {
            return LayoutType.VIDEO_LAYOUT;
        } else if (layoutMode == RoomWndState.LayoutMode.LAYOUT_MODE_DATA) {
            return LayoutType.CULTIVATE_LAYOUT;
        }
        return LayoutType.STANDARD_LAYOUT;
    }

    /**
     * Inverse of toLayoutType, so a layout survives a round trip through the room unchanged.
     */
    private static RoomWndState.LayoutMode toLayoutMode(LayoutType layoutType) {
        if (layoutType == LayoutType.VIDEO_LAYOUT) {
            return RoomWndState.LayoutMode.LAYOUT_MODE_VIDEO;
        } else if (layoutType == LayoutType.CULTIVATE_LAYOUT) {
            return RoomWndState.LayoutMode.LAYOUT_MODE_DATA;
        }
        return RoomWndState.LayoutMode.LAYOUT_MODE_NORMAL;
    }

    private void changeLayout(LayoutType type) {
        if (type != layoutType) {
            layoutType = type;
            notifyMeetingInfo();
        }
    }

    /**
     * @param started 刚开始的共享；null 时当前数据已结束才切换到仍存在的共享
     */
    private void updateDataActive(DataActive started) {
        // A started share always wins. Otherwise the current data is kept while it still exists,
        // and only after it ends does findActiveData choose again. For example, when the screen
        // share ends while a whiteboard is open, the result is DATA_WHITE_BOARD.
        DataActive active = started;
        if (active == null) {
            active = isDataAlive(dataActive) ? dataActive : findActiveData();
        }
        setMeetingDataActive(active);
    }

    private DataActive findActiveData() {
        // Priority order: screen share, then media share, then whiteboard or document. DATA_NONE
        // is returned when none of them exists.
        for (DataActive active : new DataActive[]{DataActive.DATA_SHARE_SCREEN,
                DataActive.DATA_MEDIA_SHARE, DataActive.DATA_WHITE_BOARD}) {
            if (isDataAlive(active)) {
                return active;
            }
        }
        return DataActive.DATA_NONE;
    }

    private boolean isDataAlive(DataActive active) {
        switch (active) {
            case DATA_SHARE_SCREEN:
                BaseUser mainSpeaker = UserModel.getInstance().getMainSpeakerUser();
                // Alive when the local device is sending VNC or when the current main speaker has
                // VNC in the done state. A sharing user who is not main speaker does not count.
                return VncSendModel.getInstance().isVnc() || (mainSpeaker != null && mainSpeaker.isVncDone());
            case DATA_MEDIA_SHARE:
                for (BaseUser user : UserModel.getInstance().getUsers()) {
                    // Any user, done or paused, keeps media share alive.
                    if (user.isMediaShareDone() || user.isMediaSharePause()) {
                        return true;
                    }
                }
                return false;
            case DATA_WHITE_BOARD:
                // Documents count as whiteboard data.
                return !ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_WHITEBOARD).isEmpty()
                        || !ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_DOCUMENT).isEmpty();
            default:
                return false;
        }
    }

    private void notifyMeetingInfo() {
        setChanged();
        // setChanged is needed first, because Observable skips notifyObservers otherwise.
        notifyObservers(new MeetingInfo(layoutType, dataActive));
    }

    private boolean hasVideo(long userId, byte mediaId) {
        for (RecordVideoItemPos pos : VideoModel.getInstance().getVideoItemPos()) {
            // Null entries in the position list are skipped.
            if (pos != null && pos.userID == userId && pos.mediaID == mediaId) {
                return true;
            }
        }
        return false;
    }

    /**
     * 会议室通知在主线程处理；离开会议室后的通知被忽略
     */
    private void runOnMain(final Runnable runnable) {
        // On the main thread the runnable runs at once; otherwise it is posted. In both cases the
        // room check is made when it actually runs.
        if (ScreenUtil.isMainThread()) {
            if (meetingRoomConfState != null) {
                runnable.run();
            }
        } else {
            mainHandler.post(() -> {
                if (meetingRoomConfState != null) {
                    runnable.run();
                }
            });
        }
    }

    // ###################################################
    // ------------------ RoomNotify Callback ------------
    // ###################################################

    @Override
    public void onUserEnter(RoomUserInfo user) {
        runOnMain(() -> handleUserEnter(user));
    }

    @Override
    public void onUserLeave(long userId) {
        runOnMain(() -> handleUserLeave(userId));
    }

    @Override
    public void onUserAudioState(long userId, byte mediaId, byte state) {
        // Audio changes only refresh the user and the list; layout and data are not touched.
        runOnMain(() -> {
            UserModel.getInstance().refreshUser(userId);
            UserModel.getInstance().notifyUsersChanged();
        });
    }

    @Override
    public void onUserVideoState(long userId, byte mediaId, byte state) {
        runOnMain(() -> handleUserVideoState(userId, mediaId, state));
    }

    @Override
    public void onUserDataState(long userId, byte state) {
        runOnMain(() -> handleUserDataState(userId));
    }

    @Override
    public void onUserVNCState(long userId, byte state) {
        runOnMain(() -> handleUserVncState(userId));
    }

    @Override
    public void onUserMediaShareState(long userId, byte audioId, byte videoId, byte state) {
        runOnMain(() -> handleMediaShareState(userId, audioId, videoId));
    }

    @Override
    public void onWndState(RoomWndState state) {
        runOnMain(() -> handleWndState(state));
    }

    @Override
    public void onChatMsg(ChatMsgInfo msg) {
        runOnMain(() -> ChatModel.getInstance().onChatMsg(msg));
    }

    @Override
    public void onRoomEnableChat(boolean enable) {
        runOnMain(() -> ChatModel.getInstance().onRoomEnableChat(enable));
    }

    @Override
    public void onRoomEnableP2PChat(boolean enable) {
        runOnMain(() -> ChatModel.getInstance().onRoomEnableP2PChat(enable));
    }

    @Override
    public void onRoomEnablePubChat(boolean enable) {
        runOnMain(() -> ChatModel.getInstance().onRoomEnablePubChat(enable));
    }

    @Override
    public void onUserEnableChat(long userId, boolean enable) {
        runOnMain(() -> ChatModel.getInstance().onUserEnableChat(userId, enable));
    }

    @Override
    public void onSessionClosed() {
        // Logged on the calling thread; the listener is read on the main thread and is skipped
        // after leaveRoom has cleared it.
        LogUtil.i(TAG, "room session closed");
        runOnMain(() -> {
            if (sessionClosedListener != null) {
                sessionClosedListener.onSessionClosed();
            }
        });
    }

    private void handleUserEnter(RoomUserInfo userInfo) {
        UserModel userModel = UserModel.getInstance();
        // Computed before addUser, which creates the entry, so a repeated enter for a known user
        // is not treated as new.
        boolean isNewUser = userModel.getUserById(userInfo.userID) == null;
        BaseUser user = userModel.addUser(userInfo);
        VideoModel.getInstance().addVideoByUser(userInfo);
        userModel.notifyUsersChanged();
        userModel.notifyUserNumberChanged();
        // 进入时已在共享的用户
        if (isNewUser && user.isVncDone()) {
            handleUserVncState(userInfo.userID);
        }
        if (isNewUser && (user.isMediaShareDone() || user.isMediaSharePause())) {
            handleMediaShareState(userInfo.userID, userInfo.mediaShareAudioId, userInfo.mediaShareVideoId);
        }
    }

    private void handleUserLeave(long userId) {
        UserModel userModel = UserModel.getInstance();
        // 共享屏幕的用户离开时停止接收共享的声音（之后共享被移除，无法再停止）
        List<BaseShareBean> vncShares = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
        // Only the first screen share bean is checked, and it is assumed to be a VncShareBean.
        if (!vncShares.isEmpty() && ((VncShareBean) vncShares.get(0)).userId == userId) {
            VncRecvModel.getInstance().stopVncAudio();
        }
        VideoModel.getInstance().removeVideoByUser(userId);
        userModel.removeUser(userId);
        userModel.notifyUsersChanged();
        userModel.notifyUserNumberChanged();
        // Runs after the user is removed, so shares owned by the departed user no longer count as
        // alive.
        updateDataActive(null);
    }

    private void handleUserVideoState(long userId, byte mediaId, byte state) {
        UserModel.getInstance().refreshUser(userId);
        // Any state other than done removes the video.
        if (state == State.State_Done.getValue()) {
            // hasVideo prevents a second entry when a done state repeats.
            if (!hasVideo(userId, mediaId)) {
                VideoModel.getInstance().addVideoById(userId, mediaId);
            }
        } else {
            VideoModel.getInstance().removeVideoById(userId, mediaId);
        }
        UserModel.getInstance().notifyUsersChanged();
    }

    private void handleUserDataState(long userId) {
        BaseUser user = UserModel.getInstance().refreshUser(userId);
        // Users not in the list are ignored; refreshUser does not add them.
        if (user == null) {
            return;
        }
        // Video order and listeners are updated for every data state change, whether the user
        // gained or lost the main speaker role.
        VideoModel.getInstance().onMainSpeakChange(userId);
        UserModel.getInstance().notifyMainSpeakerChanged(user);
        UserModel.getInstance().notifyUsersChanged();
        // 已在共享屏幕的用户成为主讲人
        if (user.isMainSpeakerDone() && user.isVncDone() && !user.isLocalUser()) {
            VncRecvModel.getInstance().updateVncState(user);
            updateDataActive(DataActive.DATA_SHARE_SCREEN);
        } else {
            updateDataActive(null);
        }
    }

    private void handleUserVncState(long userId) {
        BaseUser user = UserModel.getInstance().refreshUser(userId);
        if (user == null) {
            return;
        }
        VncRecvModel.getInstance().updateVncState(user);
        UserModel.getInstance().notifyVncStateChanged(user);
        UserModel.getInstance().notifyUsersChanged();
        // For example, a remote user who shares without being main speaker gives false, so the
        // current data is kept or re-chosen through findActiveData.
        boolean started = user.isVncDone() && (user.isMainSpeakerDone() || user.isLocalUser());
        updateDataActive(started ? DataActive.DATA_SHARE_SCREEN : null);
    }

    private void handleMediaShareState(long userId, byte audioId, byte videoId) {
        BaseUser user = UserModel.getInstance().refreshUser(userId);
        if (user == null) {
            return;
        }
        // Read before the update, so only a change from no media share at all to a running or
        // paused one forces DATA_MEDIA_SHARE. A second sharer goes through the null path.
        boolean wasSharing = !ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE).isEmpty();
        MediaShareModel.getInstance().updateMediaShareState(user, audioId, videoId);
        boolean started = !wasSharing && (user.isMediaShareDone() || user.isMediaSharePause());
        updateDataActive(started ? DataActive.DATA_MEDIA_SHARE : null);
    }

    private void handleWndState(RoomWndState state) {
        // 主讲人自己的窗口状态以本地为准
        BaseUser localUser = UserModel.getInstance().getLocalUser();
        if (localUser != null && localUser.isMainSpeakerDone()) {
            return;
        }
        // Fields are copied into the existing object instead of replacing it, so the instance
        // returned by getCurrentRoomWndState stays current.
        roomWndState.fullDataBlock.dataType = state.fullDataBlock.dataType;
        roomWndState.fullDataBlock.dataID = state.fullDataBlock.dataID;
        roomWndState.fullDataBlock.userData = state.fullDataBlock.userData;
        roomWndState.fullArea.idSet = state.fullArea.idSet;

        VideoModel videoModel = VideoModel.getInstance();
        videoModel.updateVideoPosition(state.videoDataBlocks);
        // dataType is compared with the enum's ordinal, so the enum order must match the values
        // used by the room.
        if (state.fullDataBlock.dataType == RoomWndState.DataType.DATA_TYPE_VIDEO.ordinal()) {
            videoModel.setVideoInfoFullScreen(state.fullDataBlock.dataID, state.fullDataBlock.userData);
        } else {
            videoModel.cancelFullScreen();
        }
        // The layout is changed last, after the videos are positioned, and observers are notified
        // only if the layout actually differs.
        changeLayout(toLayoutType(state.layoutMode));
    }
}
