/*
 * Sends the local device screen through the bound VncSendService. Event 109 calls
 * requestSendVnc(), which binds the service; onServiceConnected() asks for capture permission;
 * onActivityResult() then starts sending, switches off the camera, broadcasts the data layout and
 * goes to the home screen after a second. Sending stops on the stop button, event 111, event 108
 * with video off while in the foreground, a layout change that leaves screen sharing, loss of main
 * speaker or a virtual PC share starting. start() and onStop() attach and detach EventBus, the
 * MeetingModel observer and the user-state listener, and onStop() also stops sending. The contract
 * view is cast to Fragment throughout, so it must be one.
 */
package com.drabefen.fastmeetingcloud.presenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.View;

import com.drabefen.fastmeetingcloud.EventDto.BaseDto;
import com.drabefen.fastmeetingcloud.R;
import com.drabefen.fastmeetingcloud.contract.IShareVncSendContract;
import com.drabefen.fastmeetingcloud.model.ReceiveDataRules;
import com.drabefen.fastmeetingcloud.receiver.HstApplication;
import com.drabefen.fastmeetingcloud.util.AppUtils;
import com.drabefen.fastmeetingcloud.util.MeetingUtils;
import com.drabefen.fastmeetingcloud.util.ServiceNotificationUtils;
import com.drabefen.fastmeetingcloud.util.ToastUtils;
import com.drabefen.manager.model.CameraDeviceController;
import com.drabefen.manager.model.MeetingInfo;
import com.drabefen.manager.model.MeetingModel;
import com.drabefen.manager.model.UserModel;
import com.drabefen.manager.model.user.BaseUser;
import com.drabefen.manager.share.VncSendModel;
import com.drabefen.manager.share.VncSendService;
import com.drabefen.manager.util.ScreenDeskUtil;
import com.drabefen.nativeapi.adaptor.RoomWndState;
import com.wbtech.ums.UmsAgent;

import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 共享界面P层实现类
 */

public class ShareVncSendPresenterImpl implements IShareVncSendContract.IShareVncSendPresenter {

    /**
     * Name of the statistics event sent by toHome(); requestSendVnc() replaces it with the name
     * carried by event 109.
     */
    private String successfulShareEvent = "share_menu_screen_success";
    /**
     * Created on the constructing thread, so the delayed layout broadcast and home jump run on
     * that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Non-null from onServiceConnected() until onServiceDisconnected(); startSendVnc() and
     * stopSendVnc() do nothing while it is null.
     */
    private VncSendService.MyBinder myBinder;
    private IShareVncSendContract.IShareVncSendView shareVncSendView;
    private MeetingModelObserver meetingModelObserver = new MeetingModelObserver();
    private MySimpleUserStateChangedListener userStateChangedListener = new MySimpleUserStateChangedListener();

    public ShareVncSendPresenterImpl(IShareVncSendContract.IShareVncSendView shareVncSendView) {
        this.shareVncSendView = shareVncSendView;
        this.shareVncSendView.setPresenter(this);
    }

    @Override
    public void start() {
        EventBus.getDefault().register(this);
        MeetingModel.getInstance().addObserver(meetingModelObserver);
        UserModel.getInstance().addUserStateChangedListener(userStateChangedListener);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // Leaving the page also ends any running share and unbinds the service.
        stopSendVnc();
        MeetingModel.getInstance().deleteObserver(meetingModelObserver);
        UserModel.getInstance().removeUserStateChangedListener(userStateChangedListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vnc_stop_button:
                stopSendVnc();
                break;
            case R.id.container_ll:
                EventBus.getDefault().post(new BaseDto(217));
                break;
            default:
                break;
        }

    }

    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Stops sending through the binder before dropping it.
            myBinder.stopVnc();
            myBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            myBinder = (VncSendService.MyBinder) service;
            // Sharpness is set before the request and set again in startSendVnc() before sending
            // starts.
            myBinder.setVncSharpness(MeetingUtils.getVncShareResolution(1));
            // Gets the fragment's activity; its result is handled in onActivityResult() under
            // VncSendModel.PERMISSION_CODE.
            myBinder.requestVnc(((Fragment) shareVncSendView).getActivity());
        }
    };

    @Override
    public void onActivityResult(int requestdCode, int resultCode, Intent data) {
        // MediaProjection权限申请成功
        if (requestdCode == VncSendModel.PERMISSION_CODE && resultCode == Activity.RESULT_OK && data != null) {
            startSendVnc(resultCode, data);
            broadcastFullScreenModeDelayed();
        } else {// MediaProjection权限申请失败
            cancelSendVnc();
        }
    }

    private void broadcastFullScreenModeDelayed() {
        // 主讲人共享时，Android发送数据布局全屏
        MeetingModel.getInstance().broadcastLayoutMode(RoomWndState.LayoutMode.LAYOUT_MODE_DATA);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // VNC共享时且自己仍是主讲人，广播数据全屏
                if (UserModel.getInstance().getLocalUser().isMainSpeakerDone() &&
                        VncSendModel.getInstance().isVnc()) {
                    // 接收端以文档全屏接收
                    MeetingModel.getInstance().broadcastFullScreenMode(RoomWndState.LayoutMode.LAYOUT_MODE_DATA, MeetingModel.FullType.DATA_FULL_SCREEN);
                }
            }
        }, 1000L);
    }


    private void requestSendVnc(String event) {
        successfulShareEvent = event;
        // When the service is already bound and sharing, only the statistics event and the home
        // jump are repeated.
        if (myBinder != null && VncSendModel.getInstance().isVnc()) {
            toHome();
        } else {
            // Binding continues asynchronously in the connection callbacks, which lead to the
            // permission request.
            Intent intent = new Intent(((Fragment) shareVncSendView).getActivity(), VncSendService.class);
            (((Fragment) shareVncSendView).getActivity()).bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    // 停止共享屏幕之后进入自由布局
    private void broadcastLayoutAfterStopVnc() {
        // Clears the full-area ID set before choosing the layout to broadcast.
        MeetingModel.getInstance().getCurrentRoomWndState().fullArea.idSet = new byte[0];
        // A video layout stays video; any other layout falls back to normal mode.
        if (MeetingModel.getInstance().getLayoutType() == MeetingModel.LayoutType.VIDEO_LAYOUT) {
            MeetingModel.getInstance().broadcastLayoutMode(RoomWndState.LayoutMode.LAYOUT_MODE_VIDEO);
        } else {
            MeetingModel.getInstance().broadcastLayoutMode(RoomWndState.LayoutMode.LAYOUT_MODE_NORMAL);
        }
    }

    private void cancelSendVnc() {
        // Without an activity nothing is unbound and no toast appears.
        if (((Fragment) shareVncSendView).getActivity() != null) {
            (((Fragment) shareVncSendView).getActivity()).unbindService(connection);
            ToastUtils.shortToast(AppUtils.getAppName() +
                    HstApplication.getContext().getString(R.string.has_no_share_permission));
        }
    }

    private void startSendVnc(int resultCode, Intent data) {
        // If the service is not connected, the permission result is dropped and nothing is sent.
        if (myBinder != null) {
            myBinder.setVncSharpness(MeetingUtils.getVncShareResolution(1));
            String content = HstApplication.getContext().getString(R.string.swith_share_desk);
            String tickerText = AppUtils.getAppName() + HstApplication.getContext().getString(R.string.share_screen_notification);
            String notifyContent = HstApplication.getContext().getString(R.string.sharing_screen_if_stop) + AppUtils.getAppName();
            myBinder.startVnc(resultCode, data, content,
                    ServiceNotificationUtils.buildNotify(((Fragment) shareVncSendView).getActivity(),
                    R.mipmap.icon_launcher, R.mipmap.launcher_notification, tickerText, notifyContent));
            // 屏幕共享的时候,如果存在打开摄像头的状态，就需要关闭自己的摄像头.
            VncSendModel.getInstance().notifyStartSendVnc();
            // The camera is always disabled while sending; stopSendVnc() re-enables it only when
            // video receiving is allowed.
            CameraDeviceController.getInstance().disableCameraAffectedByVnc(true);
            toHome();
        }
    }

    private void stopSendVnc() {
        // Only a bound, running share is stopped, so repeated calls from the button, events and
        // listeners are no-ops.
        if (myBinder != null && VncSendModel.getInstance().isVnc()) {
            myBinder.stopVnc();
            // The camera stays disabled only when video receiving is switched off.
            boolean closeCamera = !ReceiveDataRules.isReceiveVideoEnable();
            CameraDeviceController.getInstance().disableCameraAffectedByVnc(closeCamera);
            if (((Fragment) shareVncSendView).getActivity() != null) {
                (((Fragment) shareVncSendView).getActivity()).unbindService(connection);
            }
            // Once sending ends, peers receive the video or normal layout.
            broadcastLayoutAfterStopVnc();
        }
    }

    private void toHome() {
        // 发送VNC共享成功统计事件
        UmsAgent.onEvent(HstApplication.getContext(), successfulShareEvent);
        // 延时跳转到桌面
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A missing home activity is only logged.
                try {
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.addCategory(Intent.CATEGORY_HOME);
                    shareVncSendView.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }, 1000L);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BaseDto baseDto) {
        // Type 109 carries the statistics event name in its string value; 111 always stops; 108
        // stops only when its bool value is false and the app is in the foreground.
        if (baseDto.getType() == 109) {
            requestSendVnc(baseDto.getStringValue());
        } else if (baseDto.getType() == 111) {
            stopSendVnc();
        } else if (baseDto.getType() == 108) {
            // 应用在前台且视频接收被关闭时停止发送屏幕共享
            if (!baseDto.getBoolValue() && ReceiveDataRules.isAppForeground()) {
                stopSendVnc();
            }
        }
    }

    private class MeetingModelObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // Layout changes matter only while sharing: a video layout or any active data other
            // than screen share stops sending, each with its own toast.
            if (VncSendModel.getInstance().isVnc()) {
                MeetingInfo meetingInfo = (MeetingInfo) data;
                if (meetingInfo.layoutType == MeetingModel.LayoutType.VIDEO_LAYOUT) {
                    ToastUtils.shortToast(HstApplication.getContext().
                            getString(R.string.share_screen_has_stopped));
                    stopSendVnc();
                } else if (meetingInfo.dataActive != MeetingModel.DataActive.DATA_SHARE_SCREEN) {
                    // 当前是只有SCREEN共享的时候才允许发送共享屏幕
                    ToastUtils.shortToast(HstApplication.getContext().
                            getString(R.string.share_screen_has_stopped_dv));
                    stopSendVnc();
                }
            }

        }
    }

    private class MySimpleUserStateChangedListener extends UserModel.SimpleUserStateChangedListener {
        @Override
        public void onUserMainSpeakerChanged(BaseUser baseUser) {
            // 本地用户失去主讲人时停止屏幕共享
            if (!UserModel.getInstance().getLocalUser().isMainSpeakerDone() &&
                    VncSendModel.getInstance().isVnc()) {
                stopSendVnc();
                // Returns to the meeting activity only when ScreenDeskUtil.isBackDesk is set and
                // the fragment still has an activity.
                if (ScreenDeskUtil.isBackDesk && ((Fragment) shareVncSendView).getActivity() != null)
                    ScreenDeskUtil.returnApp(((Fragment) shareVncSendView).getActivity(),
                            "com.drabefen.fastmeetingcloud.activity.MeetingActivity");
            }
        }

        @Override
        public void onUserVncStateChanged(BaseUser baseUser) {
            /*
             * 环境: 本地用户开启屏幕共享,且为主讲人.
             * 情况: PC虚拟共享用户开启屏幕共享的时候,关闭Android屏幕共享,切换到白板界面
             */
            BaseUser mainSpeaker = UserModel.getInstance().getMainSpeakerUser();
            BaseUser localUser = UserModel.getInstance().getLocalUser();
            // The main speaker is compared to the local user by reference, so both must be the
            // same object from UserModel.
            if (VncSendModel.getInstance().isVnc()
                    && baseUser.isVirtualShareScreen()
                    && baseUser.isVncDone()
                    && mainSpeaker == localUser
                    && localUser.isVncNone()) {
                stopSendVnc();
                // In the back-desk case the app returns to the meeting activity first; the
                // whiteboard switch and toast happen only when an activity exists.
                if (ScreenDeskUtil.isBackDesk) {
                    try {
                        if (((Fragment) shareVncSendView).getActivity() != null) {
                            ScreenDeskUtil.returnApp(((Fragment) shareVncSendView).getActivity(),
                                    "com.drabefen.fastmeetingcloud.activity.MeetingActivity");
                            turnToWhiteboardFragmentAndNotifyUser();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    turnToWhiteboardFragmentAndNotifyUser();
                }
            }
        }

        private void turnToWhiteboardFragmentAndNotifyUser() {
            // Posts event 210 and shows a long toast saying the virtual PC share is not accepted
            // here.
            EventBus.getDefault().post(new BaseDto(210));
            ToastUtils.longToast(R.string.do_not_accept_pc_virtual_vnc);
        }
    }
}
