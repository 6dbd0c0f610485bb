/*
 * Keeps an ordered, synchronized list of VideoInfo entries, one per user and media channel, and
 * reports every change to java.util.Observable observers. Entries are added from users' channel
 * state, removed by user or channel, reordered from synced window data or local actions, and
 * marked full screen. Each change goes through notifyVideoMessage, which renumbers positions to
 * match list indices and notifies observers unless the meeting is audio-only. When the local user
 * is main speaker, the current window state is also pushed through meetingRoomConfState, so
 * setMeetingRoomConfState must be called before any of those paths run. A lazily built shared
 * instance comes from getInstance, and releaseObj resets it.
 */
package com.drabefen.manager.model;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.util.LogUtil;
import com.drabefen.nativeapi.adaptor.RecordVideoItemPos;
import com.drabefen.nativeapi.adaptor.RoomUserInfo;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.adaptor.State;
import com.drabefen.nativeapi.adaptor.VideoChannel;
import com.drabefen.nativeapi.adaptor.VideoChannelManager;
import com.drabefen.nativeapi.interfaces.MeetingRoomConfState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

public class VideoModel extends Observable {
    private static final String TAG = "VideoModel";

    /**
     * Shared instance created on first getInstance call and dropped by releaseObj, so the next
     * getInstance builds a fresh, empty model.
     */
    private static VideoModel instance;

    /**
     * 用户信息管理
     */
    private UserModel userModel = UserModel.getInstance();

    /**
     * 会议接口
     */
    private MeetingRoomConfState meetingRoomConfState;

    /**
     * 记录数据用户视频状态的数据结构
     */
    private List<VideoInfo> videoInfos;

    /**
     * 是否是接收视频状态
     */
    private boolean isReceiveVideo = true;

    /**
     * Last full-screen state this model applied or pushed; broadcastVideoFullScreen ignores a
     * request equal to it, and setVideoInfoFullScreen, cancelFullScreen and
     * clearVideoFullScreenMark keep it in step.
     */
    private boolean preFullScreen = false;

    public static VideoModel getInstance(){
        if (instance == null)
            instance = new VideoModel();
        return instance;
    }

    public VideoModel() {
        videoInfos = Collections.synchronizedList(new ArrayList<VideoInfo>());
    }

    /**
     * Updates the flag on every existing entry and on the shared field that createVideoInfo copies
     * into new entries. Observers get a fresh VideoInfo that carries only the flag, not a real
     * list entry.
     */
    public void broadcastVideoReceiveState(boolean isReceive){
        isReceiveVideo = isReceive;
        for (VideoInfo videoInfo : videoInfos) {
            videoInfo.isReceiveVideo = isReceiveVideo;
        }
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.isReceiveVideo = isReceiveVideo;
        notifyVideoMessage(VideoNotifyType.VIDEO_UPDATE_RECEIVE_STATE, videoInfo,
                videoInfos);
    }

    void setMeetingRoomConfState(MeetingRoomConfState state){
        meetingRoomConfState = state;
    }

    /**
     * 根据userID和mediaID添加一个视频
     * @param userID
     * @param mediaID
     */
    void addVideoById(long userID, byte mediaID){
        // Unknown users are ignored, so no entry is added and no notification is sent.
        BaseUser user = UserModel.getInstance().getUserById(userID);
        if (user == null) return;
        VideoInfo videoInfo;
        if (user.isLocalUser()){
            videoInfo = createVideoInfo(user, mediaID, true);
        } else {
            videoInfo = createVideoInfo(user, mediaID, false);
        }
        // Appended at the end, then broadcastRemoteVideoToFirst may move the first remote video to
        // index 0, and broadcastVideoStatus pushes the window state when the local user is main
        // speaker.
        videoInfos.add(videoInfo);
        notifyVideoMessage(VideoNotifyType.VIDEO_ADD, videoInfo, videoInfos);
        broadcastRemoteVideoToFirst();
        broadcastVideoStatus();
    }

    /**
     * 添加一个用户的所有已建立的视频
     * @param userInfo
     */
    void addVideoByUser(RoomUserInfo userInfo){
        VideoChannelManager vclmgr = userInfo.vclmgr;
        long videoChannelCount = vclmgr.getChannelCount();
        // Walks channel indices up to the reported count and adds only channels whose state equals
        // State_Done; each added channel triggers its own notifications.
        for (int i = 0; i< videoChannelCount; i++){
            VideoChannel channel = vclmgr.getChannelList().get(i);
            if (channel == null) continue;
            if (vclmgr.getChannelState(channel.id) == State.State_Done.getValue()){
                addVideoById(userInfo.userID, channel.id);
            }
        }
    }

    /**
     * 根据数组添加视频
     * @param userInfos
     */
    void addVideoByUsers(RoomUserInfo[] userInfos){
        for (RoomUserInfo info : userInfos) {
            addVideoByUser(info);
        }
    }

    /**
     * 根据同步的信息，更新本地videoInfo的顺序
     * @param dataBlocks
     */
    void updateVideoPosition(RoomWndState.DataBlock[] dataBlocks){
        // Reorders the local list to match the synced blocks, where dataID holds the user id and
        // userData the media id, as built by videoInfosCastIntoDataBlock. Example: list [A,B],
        // blocks [B,A]: at i=0 A does not match, B is found at j=1 and moved to 0, giving [B,A];
        // at i=1 A matches. Blocks shorter than the list abort the update, and extra blocks are
        // ignored.
        boolean positionHasChanged = false;
        if (dataBlocks == null)
            return;
        for (int i = 0; i < videoInfos.size(); i++) {
            if (dataBlocks.length < videoInfos.size()){
                return;
            }
            RoomWndState.DataBlock dataBlock = dataBlocks[i];
            if (videoInfos.size() > 0
                    && (videoInfos.get(i).userId != dataBlock.dataID || videoInfos.get(i).mediaId != dataBlock.userData)) {
                for (int j = 0; j < videoInfos.size(); j++) {
                    VideoInfo videoInfo = videoInfos.get(j);
                    if (videoInfo.userId == dataBlock.dataID && videoInfo.mediaId == dataBlock.userData) {
                        videoInfos.add(i, videoInfos.remove(j));
                        positionHasChanged = true;
                        LogUtil.d(TAG, j+"--------->"+i);
                    }
                }
            }
        }
        // Observers are notified once, only if at least one entry moved.
        if (positionHasChanged)
            notifyVideoMessage(VideoNotifyType.VIDEO_CHANGE_POS, null, videoInfos);
    }

    /**
     * 切换窗口的位置
     * @param userid
     */
    public void setAudioEnergy(long userid) {
        // A negative id selects the main speaker instead of a specific user.
        final BaseUser mBaseUser = (userid < 0)?UserModel.getInstance().getMainSpeakerUser():UserModel.getInstance().getUserById(userid);
        if (mBaseUser == null)
            return;
        for (int i = 0; i < mBaseUser.getVideoManager().getChannelCount(); i++) {
            // Only the first channel in state 2 is used, because the break below stops the loop
            // after it. Channels are looked up by their id, not their index in the list.
            byte channelId = mBaseUser.getVideoManager().getChannelList().get(i).id;
            if (mBaseUser.getVideoManager().getChannelState(channelId) == State.State_Done.getValue()) {
                final VideoInfo videoInfo = getSameIdVideoInfo(mBaseUser.getUserID(), channelId);
                // The swap is posted to the main looper, so the list change and observer callbacks
                // happen there. If no entry matched, null is posted, and
                // broadcastSwitchWithFirstVideo returns because indexOf gives -1.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        broadcastSwitchWithFirstVideo(videoInfo);
                    }
                });
                break;
            }
        }
    }

    private VideoInfo getSameIdVideoInfo(long userId, int mediaId){
        // Iterating the synchronized list needs its lock, as setAudioEnergy may run off the main
        // thread.
        synchronized (videoInfos) {
            for (VideoInfo info : videoInfos) {
                if (info.userId == userId && info.mediaId == mediaId){
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Removes the first entry matching both ids. The break right after removal stops the loop
     * before the iterator advances over the changed list.
     */
    void removeVideoById(long userId, byte mediaId){
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.userId == userId && videoInfo.mediaId == mediaId){
                videoInfos.remove(videoInfo);
                notifyVideoMessage(VideoNotifyType.VIDEO_REMOVE, videoInfo, videoInfos);
                broadcastVideoStatus();
                break;
            }
        }
    }

    private void removeVideoByVideoInfo(VideoInfo videoInfo){
        for (VideoInfo info : videoInfos) {
            if (info.equals(videoInfo)){
                videoInfos.remove(videoInfo);
                notifyVideoMessage(VideoNotifyType.VIDEO_REMOVE, info, videoInfos);
                broadcastVideoStatus();
                break;
            }
        }
    }

    /**
     * Matches are collected first and removed in a second pass, because removing inside the first
     * loop would disturb its iteration; each removal sends its own notification.
     */
    void removeVideoByUser(long userId){
        ArrayList<VideoInfo> videoInfoList = new ArrayList<>();
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.userId == userId){
                videoInfoList.add(videoInfo);
            }
        }
        for (VideoInfo videoInfo : videoInfoList) {
            removeVideoByVideoInfo(videoInfo);
        }
    }

    /**
     * Returns false without changes when the requested video (non-zero user id) is already full
     * screen. Otherwise any current full-screen entry is cleared first, then the match is marked;
     * if nothing matches, the old full screen stays cancelled and false is returned.
     */
    boolean setVideoInfoFullScreen(long userId, long mediaId){
        VideoInfo fullScreenInfo = getFullScreenVideoInfo();
        if (!(userId != 0 && fullScreenInfo != null && userId == fullScreenInfo.userId
                && fullScreenInfo.mediaId == mediaId)){
            cancelFullScreen();
        } else {
            return false;
        }
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.userId == userId && videoInfo.mediaId == mediaId){
                videoInfo.isFullScreen = true;
                notifyVideoMessage(VideoNotifyType.VIDEO_FULL_SCREEN, videoInfo,
                        videoInfos);
                preFullScreen = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Clears at most one entry, the first one flagged full screen, and notifies for it;
     * preFullScreen is reset even when no entry was flagged.
     */
    void cancelFullScreen(){
        preFullScreen = false;
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.isFullScreen){
                videoInfo.isFullScreen = false;
                notifyVideoMessage(VideoNotifyType.VIDEO_FULL_SCREEN, videoInfo,
                        videoInfos);
                break;
            }
        }
    }

    public VideoInfo getFullScreenVideoInfo(){
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.isFullScreen) return videoInfo;
        }
        return null;
    }

    public boolean hasVideoFullScreen(){
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.isFullScreen) return true;
        }
        return false;
    }

    public VideoInfo isLocalVideoFullScreen(){
        VideoInfo localVideoInfo = getLocalVideoInfo();
        if (localVideoInfo != null && localVideoInfo.isFullScreen) return localVideoInfo;
        return null;
    }

    /**
     * Returns the first entry created for the local user, or null.
     */
    private VideoInfo getLocalVideoInfo(){
        for (VideoInfo videoInfo : videoInfos) {
            if (videoInfo.isLocalUser) return videoInfo;
        }
        return null;
    }

    void onMainSpeakChange(long userId){
        BaseUser user = userModel.getUserById(userId);
        if (user == null)
            return;
        // The local video is moved to the front only when the new main speaker is the local user
        // and isMainSpeakerDone holds.
        if (user.isLocalUser() && user.isMainSpeakerDone()){
            VideoInfo localVideoInfo = getLocalVideoInfo();
            if (localVideoInfo != null)
                broadcastVideoToFirst(localVideoInfo);
        }
    }

    /**
     * With zero or one entry nothing happens. Otherwise the first entry not owned by the local
     * user moves to index 0, e.g. [L,R1,R2] becomes [L→R1 first] [R1,L,R2].
     */
    public void broadcastRemoteVideoToFirst() {
        if (videoInfos.size() > 1) {
            VideoInfo newFirst = null;
            long localUserID = userModel.getLocalUser().getUserID();
            for (VideoInfo videoInfo: videoInfos) {
                if (videoInfo.userId != localUserID) {
                    newFirst = videoInfo;
                    break;
                }
            }
            // 没有远端视频时不调整顺序
            if (newFirst == null) return;
            videoInfos.remove(newFirst);
            videoInfos.add(0, newFirst);
            RoomWndState wndState = MeetingModel.getInstance().getCurrentRoomWndState();
            notifyVideoMessage(VideoNotifyType.VIDEO_CHANGE_POS, null, videoInfos);
            if (UserModel.getInstance().getLocalUser().isMainSpeakerDone()) {
                meetingRoomConfState.wndState(wndState, true);
            }
        }
    }

    public void broadcastVideoToFirst(VideoInfo videoInfo){
        int position = videoInfos.indexOf(videoInfo);
        if (position == -1) return;
        // Moves the entry to the front and shifts the ones before it back by one; an entry not in
        // the list changes nothing.
        videoInfos.add(0, videoInfos.remove(position));
        RoomWndState wndState = MeetingModel.getInstance().getCurrentRoomWndState();
        notifyVideoMessage(VideoNotifyType.VIDEO_CHANGE_POS, null, videoInfos);
        if (UserModel.getInstance().getLocalUser().isMainSpeakerDone()) {
            meetingRoomConfState.wndState(wndState, true);
        }
    }

    /**
     * Swaps the given entry with the one at index 0, leaving others in place. Example: [A,B,C,D]
     * with C at 2: remove C and insert at 0 gives [C,A,B,D]; remove index 1 (A) gives [C,B,D];
     * insert A at 2 gives [C,B,A,D]. Position 0 or absent returns early.
     */
    public void broadcastSwitchWithFirstVideo(VideoInfo videoInfo){
        int position = videoInfos.indexOf(videoInfo);
        if (position <= 0) return;
        videoInfos.add(0, videoInfos.remove(position));
        videoInfos.add(position, videoInfos.remove(1));
        RoomWndState wndState = MeetingModel.getInstance().getCurrentRoomWndState();
        notifyVideoMessage(VideoNotifyType.VIDEO_CHANGE_POS, null, videoInfos);
        if (UserModel.getInstance().getLocalUser().isMainSpeakerDone()) {
            meetingRoomConfState.wndState(wndState, true);
        }
    }

    private void broadcastVideoStatus(){
        RoomWndState wndState = MeetingModel.getInstance().getCurrentRoomWndState();
        if (UserModel.getInstance().getLocalUser().isMainSpeakerDone()) {
            meetingRoomConfState.wndState(wndState, true);
        }
    }

    /**
     * A repeat of the last applied state or a null entry is ignored. Otherwise the room window
     * state's full-screen block is set to this video, or cleared, before observers are told and
     * the state is pushed.
     */
    public void broadcastVideoFullScreen(VideoInfo videoInfo, boolean isFullScreen){
        if (preFullScreen == isFullScreen || videoInfo == null)
            return;
        preFullScreen = isFullScreen;
        RoomWndState wndState = MeetingModel.getInstance().getCurrentRoomWndState();
        if (isFullScreen){
            wndState.fullDataBlock.dataType = RoomWndState.DataType.DATA_TYPE_VIDEO.ordinal();
            wndState.fullDataBlock.dataID = videoInfo.userId;
            wndState.fullDataBlock.userData = videoInfo.mediaId;
        } else {
            wndState.fullDataBlock.dataType = RoomWndState.DataType.DATA_TYPE_NONE.ordinal();
            wndState.fullDataBlock.dataID = 0;
            wndState.fullDataBlock.userData = 0;
        }
        LogUtil.d(TAG, videoInfo.toString() + "  isFullScreen:   " + isFullScreen);
        videoInfo.isFullScreen = isFullScreen;
        notifyVideoMessage(VideoNotifyType.VIDEO_FULL_SCREEN, videoInfo,
                videoInfos);
        if (UserModel.getInstance().getLocalUser().isMainSpeakerDone()) {
            meetingRoomConfState.wndState(wndState, true);
        }
    }

    /**
     * Resets the full-screen block and preFullScreen without touching any VideoInfo flag,
     * notifying observers or pushing the window state.
     */
    public void clearVideoFullScreenMark(){
        preFullScreen = false;
        RoomWndState wndState = MeetingModel.getInstance().getCurrentRoomWndState();
        wndState.fullDataBlock.dataType = RoomWndState.DataType.DATA_TYPE_NONE.ordinal();
        wndState.fullDataBlock.dataID = 0;
        wndState.fullDataBlock.userData = 0;
    }

    /**
     * 开始广播VideoInfo
     * @param videoInfo
     */
    public void broadcastVideoByVideoInfo(VideoInfo videoInfo){
        meetingRoomConfState.userVideoState(videoInfo.userId, videoInfo.mediaId,
                (byte) 2);
    }

    /**
     * 切换用户第一个视频通道的广播状态
     * @param baseUser
     */
    public void broadcastVideoByUser(BaseUser baseUser){
        // Only the first channel in the user's list is toggled, and a null user, manager or first
        // channel does nothing.
        if (baseUser == null)
            return;
        VideoChannelManager vclmgr = baseUser.getVideoManager();
        if (vclmgr == null)
            return;
        List<VideoChannel> channelList = vclmgr.getChannelList();
        if (channelList.size() > 0){
            VideoChannel channel = channelList.get(0);
            if (channel != null){
                switchVideoState(baseUser, channel.id);
            }
        }
    }

    /**
     * 切换baseUser 和 mediaID 的广播状态
     * @param baseUser
     * @param mediaID
     */
    public void switchVideoState(BaseUser baseUser, byte mediaID){
        // Sends 2 when the channel is not done and 0 when it is, so repeated calls alternate the
        // requested state.
        if (!baseUser.isVideoChannelDone(mediaID))
            meetingRoomConfState.userVideoState(baseUser.getUserID(), mediaID,
                    (byte) 2);
        else
            meetingRoomConfState.userVideoState(baseUser.getUserID(), mediaID,
                    (byte) 0);
    }

    /**
     * 取消广播VideoInfo
     * @param videoInfo
     */
    public void cancelBroadcastVideoByVideoInfo(VideoInfo videoInfo){
        meetingRoomConfState.userVideoState(videoInfo.userId, videoInfo.mediaId,
                (byte) 0);
    }

    /**
     * Changes only the flag used for new entries; existing entries keep theirs and observers are
     * not notified.
     */
    public void setVideoEnable(boolean isReceiveVideo){
        this.isReceiveVideo = isReceiveVideo;
    }

    public RecordVideoItemPos[] getVideoItemPos(){
        return castVideoInfosToRecord(videoInfos);
    }

    public int getVideoCount() {
        // Guards against a null list, which the constructor does not produce, and returns 0 in
        // that case.
        if (videoInfos == null){
            return 0;
        }
        return videoInfos.size();
    }

    public RoomWndState.DataBlock[] getVideosDataBlock(){
        return videoInfosCastIntoDataBlock(videoInfos);
    }

    /**
     * Each block's pos is the list index cast to byte, so an index of 128 would become -128. Null
     * entries leave a null slot at their index.
     */
    private RoomWndState.DataBlock[] videoInfosCastIntoDataBlock(List<VideoInfo> videoInfos){
        RoomWndState.DataBlock[] dataBlocks = new RoomWndState.DataBlock[videoInfos.size()];
        if (videoInfos.size() > 0){
            for (int i = 0; i < videoInfos.size(); i++) {
                VideoInfo videoInfo = videoInfos.get(i);
                if (videoInfo == null) continue;
                dataBlocks[i] = new RoomWndState.DataBlock();
                dataBlocks[i].userData = videoInfo.mediaId;
                dataBlocks[i].dataID = videoInfo.userId;
                dataBlocks[i].pos = (byte) i;
                dataBlocks[i].dataType = RoomWndState.DataType.DATA_TYPE_VIDEO.ordinal();
            }
        }
        return dataBlocks;
    }

    private RecordVideoItemPos[] castVideoInfosToRecord(List<VideoInfo> videoInfos){
        // Same mapping as the data blocks: media id, user id and index as a byte position, for
        // each entry in list order.
        RecordVideoItemPos[] recordVideoItemsPos = new RecordVideoItemPos[videoInfos.size()];
        if (videoInfos.size() > 0) {
            for (int i = 0; i < videoInfos.size(); i++){
                VideoInfo videoInfo = videoInfos.get(i);
                if (videoInfo == null) continue;
                recordVideoItemsPos[i] = new RecordVideoItemPos();
                recordVideoItemsPos[i].mediaID = videoInfo.mediaId;
                recordVideoItemsPos[i].userID = videoInfo.userId;
                recordVideoItemsPos[i].pos = (byte) i;
            }
        }
        return recordVideoItemsPos;
    }

    /**
     * Position starts at 0 and is corrected by verifyPosition when the add is notified; the
     * receive flag is copied from the model's current setting.
     */
    private VideoInfo createVideoInfo(BaseUser baseUser, byte mediaID, boolean isLocal) {
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.isLocalUser = isLocal;
        videoInfo.setUser(baseUser);
        videoInfo.mediaId = mediaID;
        videoInfo.position = 0;
        videoInfo.userId = baseUser.getUserID();
        videoInfo.isFullScreen = false;
        videoInfo.isReceiveVideo = isReceiveVideo;
        return videoInfo;
    }

    static void releaseObj(){
        if (instance != null){
            instance.videoInfos.clear();
            instance = null;
        }
    }

    /**
     * Debug dump of every entry, run after each notification whether or not observers were
     * notified.
     */
    private void displayMediaInfo() {
        Log.d(TAG, "----------------------");
        for (VideoInfo videoInfo : videoInfos) {
            Log.d(TAG, "size :" + videoInfos.size() + " userid:"
                    + videoInfo.userId + "  mediaid:" + videoInfo.mediaId);
        }
    }

    /**
     * 通知观察者
     * @param message
     */
    private void notifyVideoMessage(VideoNotifyType type, VideoInfo videoInfo, List<VideoInfo> message) {
        // Positions are renumbered before observers run so each entry's position equals its index.
        // The list passed is videoInfos itself, not a copy.
        verifyPosition();
        VideoObserverMessage msg = new VideoObserverMessage();
        msg.setMessageType(type);
        msg.setMessage(message);
        msg.setChangedVideoInfo(videoInfo);
        // In an audio meeting observers are skipped, but positions are still renumbered and the
        // list is still logged.
        if (!MeetingModel.getInstance().isAudioMeeting()){
            setChanged();
            notifyObservers(msg);
        }
        displayMediaInfo();
    }

    /**
     * 确认视频的顺序
     */
    private void verifyPosition(){
        for (int i = 0; i < videoInfos.size(); i++){
            videoInfos.get(i).position = i;
        }
    }

    public enum VideoNotifyType{
        VIDEO_ADD,
        VIDEO_REMOVE,
        VIDEO_CHANGE_POS,
        VIDEO_FULL_SCREEN,
        VIDEO_UPDATE_RECEIVE_STATE
    }

    /**
     * Payload passed to observers: the change type, the whole ordered list, and the single entry
     * that changed, which is null for position changes.
     */
    public class VideoObserverMessage{
        private VideoNotifyType messageType;
        private List<VideoInfo> message;
        private VideoInfo changedVideoInfo;

        void setChangedVideoInfo(VideoInfo changedVideoInfo) {
            this.changedVideoInfo = changedVideoInfo;
        }

        void setMessageType(VideoNotifyType messageType) {
            this.messageType = messageType;
        }

        void setMessage(List<VideoInfo> message) {
            this.message = message;
        }

        public VideoNotifyType getMessageType() {
            return messageType;
        }

        public List<VideoInfo> getMessage() {
            return message;
        }

        public VideoInfo getChangedVideoInfo() {
            return changedVideoInfo;
        }
    }
}
