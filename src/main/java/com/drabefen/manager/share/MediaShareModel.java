/*
 * Receives one remote media share at a time. Room notifications call updateMediaShareState, which
 * creates or updates a single MediaShareBean in ShareBeanManager, tells listeners, and tears
 * reception down when the sharer stops. The start and stop methods open or close the audio and
 * video receive streams. The bean is the shared record of which streams are open and which ids to
 * stop them with. The singleton is created lazily, and releaseObj stops both streams and drops
 * listeners, so the next getInstance starts fresh.
 */
package com.drabefen.manager.share;

import android.view.SurfaceView;

import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.interfaces.AudioDevice;
import com.drabefen.nativeapi.interfaces.MultiAvmp;
import com.drabefen.nativeapi.interfaces.VideoRenderManager;
import com.drabefen.nativeapi.interfaces.VideoRenderNotify;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 接收远端媒体文件共享的音频和视频
 */
public class MediaShareModel {
    private static MediaShareModel instance;

    /**
     * Copy-on-write, so a listener may add or remove listeners while mediaShareStateChange is
     * being dispatched without disturbing the loop, which iterates a snapshot.
     */
    private final List<MediaStateChangeListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Checked only when video starts; turning it off does not stop a stream that is already open.
     */
    private boolean isVideoEnable = true;

    public interface MediaStateChangeListener {
        /**
         * 用户的媒体共享状态改变
         */
        void mediaShareStateChange(BaseUser user, byte audioID, byte videoID);
    }

    public static MediaShareModel getInstance() {
        if (instance == null) {
            instance = new MediaShareModel();
        }
        return instance;
    }

    public void setVideoEnable(boolean videoEnable) {
        isVideoEnable = videoEnable;
    }

    public void addMediaStateChangeListener(MediaStateChangeListener listener) {
        listeners.add(listener);
    }

    public void removeMediaStateChangeListener(MediaStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * 会议室通知用户媒体共享状态改变：共享开始时登记共享，通知监听后，共享结束时移除
     */
    public void updateMediaShareState(BaseUser user, byte audioId, byte videoId) {
        // A paused share still counts as sharing, so a pause keeps the bean and its open streams;
        // only a state that is neither done nor paused ends the share.
        boolean isSharing = user.isMediaShareDone() || user.isMediaSharePause();
        MediaShareBean bean = getBean();
        if (isSharing) {
            // At most one media bean exists; a second sharer overwrites the userId and ids of the
            // existing bean instead of adding another.
            if (bean == null) {
                bean = new MediaShareBean();
                bean.setType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);
                ShareBeanManager.add(bean);
            }
            // Ids are stored before listeners run, so a listener can start reception for this bean
            // right away.
            bean.userId = user.getUserID();
            bean.audioId = audioId;
            bean.videoId = videoId;
        }
        for (MediaStateChangeListener listener : listeners) {
            listener.mediaShareStateChange(user, audioId, videoId);
        }
        // 监听停止收音视频时还要读取共享的id，所以最后移除
        if (!isSharing && bean != null && bean.userId == user.getUserID()) {
            stopMediaAudio();
            stopMediaVideo();
            ShareBeanManager.removeByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);
        }
    }

    public void startMediaVideo(long userId, byte videoId, SurfaceView view, VideoRenderNotify notify) {
        MediaShareBean bean = getBean();
        // Each guard makes the call a no-op: no share registered, video already open, video
        // disabled, or videoId 0.
        if (bean == null || bean.openingVideo || !isVideoEnable || videoId == 0) {
            return;
        }
        // renderId is kept on the bean because stopMediaVideo removes the render by it.
        long renderId = VideoRenderManager.getInstance().addRemoteRender(userId, videoId, view, notify);
        // 3 = 保持比例显示
        VideoRenderManager.getInstance().setRemoteRenderDisplayMode(renderId, 3);
        MultiAvmp.getInstance().startRecvMedia(userId, (byte) 2, videoId, renderId);
        bean.renderId = renderId;
        bean.openingVideo = true;
    }

    public void stopMediaVideo() {
        MediaShareBean bean = getBean();
        if (bean == null || !bean.openingVideo) {
            return;
        }
        // Stops with the userId and videoId stored on the bean by updateMediaShareState, not those
        // passed to startMediaVideo, so callers pass the bean's own ids for the stop to match the
        // start.
        MultiAvmp.getInstance().stopRecvMedia(bean.userId, (byte) 2, bean.videoId);
        VideoRenderManager.getInstance().removeRemoteRender(bean.renderId);
        // Clearing the flag lets a later startMediaVideo open the stream again.
        bean.openingVideo = false;
    }

    public void startMediaAudio(long userId, byte audioId) {
        MediaShareBean bean = getBean();
        // Mirrors the video guards, with audioId -1 rejected as well as 0; there is no enable
        // switch for audio.
        if (bean == null || bean.openingAudio || audioId == 0 || audioId == -1) {
            return;
        }
        // A new audio source is added on each start. Its id is not kept on the bean, so
        // stopMediaAudio only stops the receive stream.
        int sourceID = AudioDevice.getInstance().addSource();
        MultiAvmp.getInstance().startRecvMedia(userId, (byte) 1, audioId, sourceID);
        bean.openingAudio = true;
    }

    public void stopMediaAudio() {
        MediaShareBean bean = getBean();
        if (bean == null || !bean.openingAudio) {
            return;
        }
        MultiAvmp.getInstance().stopRecvMedia(bean.userId, (byte) 1, bean.audioId);
        bean.openingAudio = false;
    }

    public void setMediaShareShowing() {
        // Makes the media share the only displayed share; it has no effect when none is
        // registered.
        ShareBeanManager.setShowByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);
    }

    private MediaShareBean getBean() {
        // Assumes every entry of this type is a MediaShareBean, as updateMediaShareState creates
        // them; only the first is used.
        List<BaseShareBean> beans = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_MEDIASHARE);
        return beans.isEmpty() ? null : (MediaShareBean) beans.get(0);
    }

    /**
     * 停止接收并清除监听，下次 getInstance 重新创建
     */
    public static void releaseObj() {
        // Stopping goes through getBean, so streams are closed only while the bean is still in
        // ShareBeanManager; the bean itself is left in the list.
        if (instance != null) {
            instance.stopMediaAudio();
            instance.stopMediaVideo();
            instance.listeners.clear();
            instance = null;
        }
    }
}
