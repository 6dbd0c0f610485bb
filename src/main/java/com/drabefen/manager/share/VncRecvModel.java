/*
 * Tracks a remote user's screen share and its audio on the receiving side, held as a lazily
 * created singleton. updateVncState is the entry point: for a remote user whose main-speaker flag
 * is done, it ensures an APPSHARE share bean exists in ShareBeanManager and starts audio receive,
 * or stops audio and removes the bean, then tells each listener. startShareScreen, startVncAudio
 * and stopVncAudio all work on the first APPSHARE bean, so they do nothing until updateVncState
 * has added one. Video is drawn into the held SurfaceView, and each frame notification from
 * VncViewMP fans out to listeners through onVncViewMPNotify.
 */
package com.drabefen.manager.share;

import android.content.Context;
import android.view.SurfaceView;

import com.drabefen.manager.application.BaseApplication;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.interfaces.AudioDevice;
import com.drabefen.nativeapi.interfaces.MultiAvmp;
import com.drabefen.nativeapi.interfaces.VncViewMP;
import com.drabefen.nativeapi.interfaces.VncViewMPNotify;

import java.util.ArrayList;
import java.util.List;

public class VncRecvModel implements VncViewMPNotify {
    private static VncRecvModel instance;

    /**
     * Set true only after startVncMP is called and reset by stopShareScreen; it stays false when
     * video is disabled.
     */
    private boolean isStartShareScreen = false;

    private SurfaceView surfaceView = null;

    /**
     * Null after releaseObj; every use below checks for null first.
     */
    private List<VNCStateChangeListener> vncStateChangeListenerList = null;

    /**
     * When false, startShareScreen still updates the bean title but does not start the video
     * receiver.
     */
    private boolean isVideoEnable = true;

    public interface VNCStateChangeListener {
        /**
         * 检测VNC 已经连接用户的界面改变
         * @param user
         */
        public void vncStateChange(BaseUser user);

        /**
         * VNC接收器返回数据
         */
        public void vncViewMPNotify();
    }

    private VncRecvModel(Context context) {
        surfaceView = new SurfaceView(context);
        vncStateChangeListenerList = new ArrayList<>();
    }

    @Override
    public void onVncViewMPNotify(long userId, long frames) {
        if (vncStateChangeListenerList != null) {
            for (VNCStateChangeListener item : vncStateChangeListenerList) {
                item.vncViewMPNotify();
            }
        }
    }

    public static VncRecvModel getInstance() {
        if (instance == null) {
            // The SurfaceView is built from the application context that BaseApplication supplies.
            instance = new VncRecvModel(BaseApplication.getContext());
        }
        return instance;
    }

    public void setVncStateChangeListener(VNCStateChangeListener vncStateChangeListener) {
        if (vncStateChangeListenerList == null) {
            return;
        }
        vncStateChangeListenerList.add(vncStateChangeListener);
    }

    public void removeVncStateChangeListener(VNCStateChangeListener vncStateChangeListener) {
        if (vncStateChangeListenerList != null) {
            vncStateChangeListenerList.remove(vncStateChangeListener);
        }
    }

    /**
     * 用户的VNC状态改变
     *
     * @param user 用户
     */
    public void updateVncState(BaseUser user) {
        // Null, local, or not-yet-main-speaker users return here, so neither the bean nor the
        // listeners are touched.
        if (user == null || !user.isMainSpeakerDone() || user.isLocalUser()) {
            return;
        }

        if (user.isVncDone()) {
            List<BaseShareBean> vncShareBeans = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
            // A null list returns before listeners are notified.
            if (vncShareBeans == null) {
                return;
            }
            VncShareBean vncShareBean;
            // Only one APPSHARE bean is used; it starts hidden with id 0 and a default title that
            // startShareScreen later replaces.
            if (vncShareBeans.size() <= 0) {
                vncShareBean = new VncShareBean();
                vncShareBean.setType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
                vncShareBean.setTitle("屏幕共享");
                vncShareBean.setId(0L);
                vncShareBean.setShow(false);

                ShareBeanManager.add(vncShareBean);
            } else {
                // The cast relies on APPSHARE beans being VncShareBean instances.
                vncShareBean = (VncShareBean) vncShareBeans.get(0);
            }
            // 0 and -1 count as no audio stream, and isOpeningAudio blocks a second start; for
            // example audio id 3 with audio not yet open calls startVncAudio.
            if (user.getVncAudioId() != 0 && user.getVncAudioId() != -1 &&!vncShareBean.isOpeningAudio) {
                startVncAudio(user.getUserID(),user.getVncAudioId());
            }
        } else {
            // Audio is stopped before the bean is removed because stopVncAudio finds the bean by
            // type; the reverse order would return early and leave audio receiving.
            stopVncAudio();
            ShareBeanManager.removeByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
        }
        if (vncStateChangeListenerList != null) {
            for (VNCStateChangeListener item : vncStateChangeListenerList) {
                item.vncStateChange(user);
            }
        }

    }


    /**
     * 开始屏幕共享
     */
    public void startShareScreen(long userId, String vncName) {
        List<BaseShareBean> vncShareBeans = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
        if (vncShareBeans == null || vncShareBeans.size() <= 0) {
            return;
        }
        BaseShareBean baseShareBean = vncShareBeans.get(0);
        // The title is updated before the video check, so it changes even when video is disabled.
        baseShareBean.setTitle(vncName);
        if(!isVideoEnable) {
            return;
        }
        // Passing this makes frame notifications arrive at onVncViewMPNotify.
        VncViewMP.getInstance().startVncMP(userId, surfaceView, this);
        isStartShareScreen = true;
    }

    public void startVncAudio(long userId, byte vncAudioID) {
        List<BaseShareBean> vncShareBeans = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
        if (vncShareBeans == null || vncShareBeans.size() <= 0) {
            return;
        }
        VncShareBean baseShareBean = (VncShareBean) vncShareBeans.get(0);
        // audioId and userId are stored even if the start below is skipped; stopVncAudio later
        // uses them.
        baseShareBean.audioId = vncAudioID;
        baseShareBean.userId = userId;

        if (!baseShareBean.isOpeningAudio && baseShareBean.audioId != -1&& baseShareBean.audioId != 0 && baseShareBean.userId != 0L){

            // Each start takes a new source id from AudioDevice; stop passes the same byte 1 as
            // here.
            int sourceID = AudioDevice.getInstance().addSource();
            MultiAvmp.getInstance().startRecvMedia(userId,(byte) 1, vncAudioID,sourceID);
            baseShareBean.isOpeningAudio = true;
        }
    }

    public void stopVncAudio() {
        List<BaseShareBean> vncShareBeans = ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
        if (vncShareBeans == null || vncShareBeans.size() <= 0) {
            return;
        }
        VncShareBean baseShareBean = (VncShareBean) vncShareBeans.get(0);

        // Only stops audio that was started; resetting audioId to 0 makes a repeated call a no-op,
        // while userId is kept.
        if (baseShareBean.isOpeningAudio && baseShareBean.audioId != -1&& baseShareBean.audioId != 0 && baseShareBean.userId != 0L){

            MultiAvmp.getInstance().stopRecvMedia(baseShareBean.userId,(byte) 1, baseShareBean.audioId);
            baseShareBean.isOpeningAudio = false;
            baseShareBean.audioId = 0;
        }
    }

    /**
     * 停止屏幕共享
     */
    public void stopShareScreen() {
        // Stops the receiver whether or not it was started.
        VncViewMP.getInstance().stopVncViewMP();
        isStartShareScreen = false;
    }

    public void setShareScreenIsShowing() {
        ShareBeanManager.setShowByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
    }

    public void setVideoEnable(boolean videoEnable) {
        isVideoEnable = videoEnable;
    }

    public boolean isStartShareScreen() {
        return isStartShareScreen;
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void onDestroy() {
        // getSurfaceView returns null until setSurfaceView supplies a new view.
        this.surfaceView = null;
    }

    public static void releaseObj() {
        // Clears the listeners and drops the singleton; the next getInstance builds a fresh model
        // with a new SurfaceView and an empty list.
        if (instance != null) {
            instance.vncStateChangeListenerList.clear();
            instance.vncStateChangeListenerList = null;
            instance = null;
        }
    }
}
