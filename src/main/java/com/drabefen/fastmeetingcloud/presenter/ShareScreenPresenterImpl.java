/*
 * Receives a remote user's screen share and shows it on a ShareScreenView surface that the shared
 * VncRecvModel instance draws into. The constructor attaches a VNC state listener and three
 * Observers (meeting layout, video full screen, user list); start() hands the surface to the model
 * and registers for EventBus; onStop() releases the surface and unregisters; onDestroy() detaches
 * the listener and observers. vncStateChange() starts receiving when a user's VNC becomes done and
 * stops it, posting BaseDto 210, when it becomes none. Layout, pop-up and page-switch flags are
 * combined in isShareScreenShowing() and isNeedShowLoadingDialog() to decide when the loading
 * dialog appears.
 */
package com.drabefen.fastmeetingcloud.presenter;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.drabefen.fastmeetingcloud.EventDto.BaseDto;
import com.drabefen.fastmeetingcloud.contract.IShareScreenContract;
import com.drabefen.fastmeetingcloud.model.ReceiveDataRules;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.view.ShareScreenView;
import com.drabefen.manager.model.MeetingInfo;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.UserModel;
import com.drabefen.manager.model.VideoModel;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.share.BaseShareBean;
import com.drabefen.manager.share.ShareBeanManager;
import com.drabefen.manager.share.VncRecvModel;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.drabefen.nativeapi.interfaces.UserManager;
import com.drabefen.nativeapi.interfaces.VncViewMP;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * @description: 接收远端屏幕共享界面的P层实现类
 */
public class ShareScreenPresenterImpl implements IShareScreenContract.IShareScreenPresenter,
        VncRecvModel.VNCStateChangeListener, ShareScreenView.EventCallBack {

    private ShareScreenView shareScreenView;
    private VncRecvModel shareScreenModel;
    private IShareScreenContract.IShareScreenView shareScreenContractView;

    /**
     * Set by event 202 and cleared by event 105; while true, isShareScreenShowing() is false.
     */
    private boolean isSwitchFragment = false;
    /**
     * True only while the meeting uses the cultivate or standard layout with screen-share data
     * active and no full-screen video; recomputed by both the layout and full-screen observers.
     */
    private boolean isShareScreenLayout = false;
    private boolean isFullVideo = false;
    /**
     * Set by events 206, 207 and 208 and cleared by 215; while true, the loading dialog is not
     * shown.
     */
    private boolean isPopFragment = false;
    /**
     * False from startShareScreen() until vncViewMPNotify() or a stop sets it back, so the loading
     * dialog is only wanted during that wait.
     */
    private boolean isNotify = true;

    /**
     * The sharer whose VNC is currently done, or null when nobody shares;
     * startOrStopShareScreenByVideoEnableState() returns early on null and UserObserver compares
     * it against the user list.
     */
    private BaseUser baseUser = null;

    private LayoutObserver layoutObserver = new LayoutObserver();
    private VideoFullScreenObserver videoFullScreenObserver = new VideoFullScreenObserver();
    private UserObserver userObserver = new UserObserver();

    /**
     * The model is one shared instance. The listener and observers are attached here and removed
     * in onDestroy(), while the surface and EventBus registration wait for start().
     */
    public ShareScreenPresenterImpl(IShareScreenContract.IShareScreenView shareScreenContractView) {
        this.shareScreenContractView = shareScreenContractView;
        this.shareScreenContractView.setPresenter(this);
        shareScreenModel = VncRecvModel.getInstance();
        shareScreenView = new ShareScreenView(HstApplication.getContext());
        shareScreenModel.setVncStateChangeListener(this);
        // Takes the video-receive switch at construction; event 108 updates it later through
        // startOrStopShareScreenByVideoEnableState().
        shareScreenModel.setVideoEnable(ReceiveDataRules.isReceiveVideoEnable());
        addObservers();
    }

    @Override
    public void start() {
        // The surface must be set here before vncStateChange() reads it back through
        // getSurfaceView() for the contract view.
        shareScreenModel.setSurfaceView(shareScreenView);
        shareScreenView.setEventCallBack(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {
        // Releases the surface and stops events, but the observers stay attached until
        // onDestroy().
        shareScreenView.release();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        shareScreenModel.removeVncStateChangeListener(this);
        MeetingModel.getInstance().deleteObserver(layoutObserver);
        VideoModel.getInstance().deleteObserver(videoFullScreenObserver);
        UserModel.getInstance().deleteObserver(userObserver);
    }

    @Override
    public void vncStateChange(BaseUser baseUser) {
        // The done and none checks are separate ifs, so a state that is neither changes nothing.
        if (baseUser.isVncDone()) {
            this.baseUser = baseUser;
            shareScreenContractView.setSurfaceView(shareScreenModel.getSurfaceView());
            startShareScreen();
        }

        // 只有之前PC端有正常分享，然后退了才需要切换界面
        if (baseUser.isVncNone()) {
            this.baseUser = null;
            shareScreenContractView.dismissLoadingDialog();
            // Only a share this presenter had started is stopped; event 210 is posted when the
            // share layout was shown or no share beans remain.
            if (shareScreenModel.isStartShareScreen()) {
                shareScreenModel.stopShareScreen();
                if (isShareScreenLayout || ShareBeanManager.isEmpty()) {
                    EventBus.getDefault().post(new BaseDto(210));
                }
            }
            isNotify = true;
        }
    }

    @Override
    public void vncViewMPNotify() {
        // The model reports that the VNC view has been notified, so the wait is over and isNotify
        // stops later handlers from reopening the dialog.
        shareScreenContractView.dismissLoadingDialog();
        isNotify = true;
    }

    @Override
    public void onPause() {
        shareScreenContractView.dismissLoadingDialog();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        // 切换虚拟用户后如果VNC有最大化显示，则恢复显示，因为新界面是重新new的，所以需要先延时然后再最大化显示
        Handler handler = new Handler(Looper.getMainLooper());
        // The 300 ms delay gives the newly created page time to exist before the virtual-user view
        // is restored; isHidden is the value passed at call time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isHidden && isVncVirtualUserStateDone()) {
                    shareScreenContractView.setVirtualUserVncDefaultView();
                }
            }
        }, 300L);
    }

    @Override
    public void onClick() {
        // Both click callbacks post the same event 217.
        EventBus.getDefault().post(new BaseDto(217));
    }

    @Override
    public void onScreenClick() {
        EventBus.getDefault().post(new BaseDto(217));
    }

    private void startShareScreen() {
        // The title is the sharer's nickname followed by a fixed suffix, looked up through
        // UserManager by baseUser's ID.
        String title = UserManager.getInstance().getUser(baseUser.getUserID()).
                strNickName + "的屏幕共享";

        shareScreenModel.startShareScreen(baseUser.getUserID(), title);
        // When the share layout is already on screen, the model is told at once that the share is
        // showing; otherwise LayoutObserver does it later.
        if (isShareScreenLayout) {
            shareScreenModel.setShareScreenIsShowing();
        }
        isNotify = false;
        // The loading dialog opens only when the active share type is app share and the share is
        // visible and waiting, since isNotify was just cleared.
        if (ShareBeanManager.getActiveType() == RoomWndState.DataType.DATA_TYPE_APPSHARE &&
                isNeedShowLoadingDialog()) {
            shareScreenContractView.showLoadingDialog();
        }
    }

    // 根据视频接收开关开始或停止接收屏幕共享
    private void startOrStopShareScreenByVideoEnableState() {
        boolean isVideoEnable = ReceiveDataRules.isReceiveVideoEnable();
        // The model gets the new switch value first, so it matches before any start or stop below.
        shareScreenModel.setVideoEnable(isVideoEnable);
        // 视频允许接收才去VNC
        if (isVideoEnable) {
            // 如果PC没有共享屏幕,则直接返回
            if (baseUser == null) {
                return;
            }

            // 之前PC端没有发送VNC, 则主动发送
            if (!shareScreenModel.isStartShareScreen()) {
                startShareScreen();
            } else {
                // When a share is already running, it is marked showing again, and the dialog is
                // shown only if the notify is still pending and no pop-up page covers it.
                if (isShareScreenLayout) {
                    shareScreenModel.setShareScreenIsShowing();
                    if (!isNotify && !isPopFragment) {
                        shareScreenContractView.showLoadingDialog();
                    }
                }
            }
        } else {
            // Turning video off stops a running share; after 200 ms the surface gets its default
            // background, and isNotify is reset so no dialog reappears.
            if (shareScreenModel.isStartShareScreen()) {
                shareScreenModel.stopShareScreen();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        shareScreenView.setDefaultBackgroundIfVideoDisable();
                    }
                }, 200L);
                isNotify = true;
            }
        }
    }

    @Subscribe
    public void onEventMainThread(BaseDto baseDto) {
        // Type 108 reapplies the video-receive switch, 202 and 105 toggle isSwitchFragment, 104
        // reattaches the surface, 206 to 208 and 215 toggle isPopFragment; other types are
        // ignored.
        switch (baseDto.getType()) {
            case 108:
                startOrStopShareScreenByVideoEnableState();
                break;

            case 202:

                isSwitchFragment = true;
                // 隐藏SurfaceView，防止滑动跳转至其他界面的时候出现共享界面还是断续往前跳的情况。
                shareScreenContractView.setSurfaceViewVisibility(View.GONE);
                break;

            case 105:
                isSwitchFragment = false;
                // The surface is shown again only for the share layout and only when no virtual
                // user's VNC is taking over the view.
                if (isShareScreenLayout && !isVncVirtualUserStateDone()) {
                    shareScreenContractView.setSurfaceViewVisibility(View.VISIBLE);
                }
                break;

            case 104:
                // Reattaches this surface to VncViewMP when the share is visible and receiving.
                if (isShareScreenShowing() && shareScreenModel.isStartShareScreen() &&
                        shareScreenView != null) {
                    VncViewMP.getInstance().setView(shareScreenView);
                }
                break;

            case 206:
            case 207:
            case 208:
                isPopFragment = true;
                break;

            case 215:
                isPopFragment = false;
                // Closing the pop-up may leave a share still waiting for its first notify, so the
                // dialog is reopened if needed.
                if (isNeedShowLoadingDialog()) {
                    shareScreenContractView.showLoadingDialog();
                }
                break;
        }
    }

    private boolean isNeedShowLoadingDialog() {
        // For example, a visible share with isNotify false gives true; the same share after
        // vncViewMPNotify() gives false.
        return isShareScreenShowing() && !isNotify;
    }

    private boolean isShareScreenShowing() {
        // All five must hold: share layout, no pop-up, a current sharer, video receiving enabled
        // and no page switch in progress.
        return isShareScreenLayout &&
                !isPopFragment &&
                baseUser != null &&
                ReceiveDataRules.isReceiveVideoEnable() &&
                !isSwitchFragment;
    }

    private boolean isVncVirtualUserStateDone() {
        BaseUser virtualUser = UserModel.getInstance().getVncVirtualUser();
        BaseUser mainSpeaker = UserModel.getInstance().getMainSpeakerUser();
        // True when the virtual share user's VNC is done and the main speaker is either absent or
        // not sharing.
        return (virtualUser != null && virtualUser.isVncDone() &&
                (mainSpeaker == null || mainSpeaker.isVncNone()));
    }

    // 记录是否全屏显示视频
    class VideoFullScreenObserver implements Observer {
        @Override
        public void update(Observable observable, Object arg) {
            // Every notification takes the model's current full-screen state, then recomputes
            // isShareScreenLayout, because that check reads isFullVideo.
            isFullVideo = ((VideoModel) observable).hasVideoFullScreen();
            isShareScreenLayout = isShareScreenLayout(MeetingModel.getInstance().getLayoutType(), MeetingModel.getInstance().getMeetingDataActive());
        }
    }

    // 创建视图管理观察类
    class LayoutObserver implements Observer {
        @Override
        public void update(Observable observable, Object arg) {
            // The layout observer expects a MeetingInfo as its argument, and its check also reads
            // the current isFullVideo.
            MeetingInfo meetingInfo = (MeetingInfo) arg;
            if (isShareScreenLayout(meetingInfo.layoutType, meetingInfo.dataActive)) {
                isShareScreenLayout = true;
                // Entering the share layout marks the model as showing and opens the loading
                // dialog if a share is still waiting.
                shareScreenModel.setShareScreenIsShowing();
                if (isNeedShowLoadingDialog()) {
                    shareScreenContractView.showLoadingDialog();
                }
            } else {
                isShareScreenLayout = false;
                // Leaving the share layout only hides the dialog; the share itself keeps running.
                shareScreenContractView.dismissLoadingDialog();
            }
        }
    }

    // 添加视图管理观察类
    private void addObservers() {
        // Attached once in the constructor and detached in onDestroy().
        MeetingModel.getInstance().addObserver(layoutObserver);
        VideoModel.getInstance().addObserver(videoFullScreenObserver);
        UserModel.getInstance().addObserver(userObserver);
    }

    private boolean isShareScreenLayout(MeetingModel.LayoutType layoutType,
                                        MeetingModel.DataActive dataActive) {
        // For example, STANDARD_LAYOUT with DATA_SHARE_SCREEN gives true while isFullVideo is
        // false, and false once a video is full screen.
        if ((layoutType == MeetingModel.LayoutType.CULTIVATE_LAYOUT ||
                layoutType == MeetingModel.LayoutType.STANDARD_LAYOUT) &&
                dataActive == MeetingModel.DataActive.DATA_SHARE_SCREEN && !isFullVideo) {
            return true;
        }
        return false;
    }

    // 主持人断开界面刷新
    private class UserObserver implements Observer {
        @Override
        public void update(Observable observable, Object arg) {
            // 判断是否有共享的用户已被主持人断开
            List<BaseShareBean> baseShares =
                    ShareBeanManager.getByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
            // With no app-share bean there is nothing to tear down, so any user update is ignored.
            if (baseShares == null || baseShares.size() <= 0) {
                return;
            }
            // The first bean is read before removeByType() so its isShow() can still be checked
            // below.
            BaseShareBean baseShare = baseShares.get(0);
            // The argument is expected to be the list of users still present; a current sharer
            // missing from it counts as disconnected.
            ArrayList<BaseUser> baseUsers = (ArrayList<BaseUser>) arg;
            if (baseUser != null && !baseUsers.contains(baseUser)) {
                ShareBeanManager.removeByType(RoomWndState.DataType.DATA_TYPE_APPSHARE);
                baseUser = null;
                shareScreenContractView.dismissLoadingDialog();
                shareScreenModel.stopShareScreen();
                isNotify = true;

                // Event 210 is posted only when other share beans remain and the removed app share
                // was the one shown.
                if (!ShareBeanManager.isEmpty()) {
                    if (baseShare.isShow()) {
                        EventBus.getDefault().post(new BaseDto(210));
                    }
                }
            }
        }
    }
}
